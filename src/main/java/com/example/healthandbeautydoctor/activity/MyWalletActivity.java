/*
 * Sends a withdrawal request for the doctor. onCreate loads phone and user id from the "user"
 * preferences, shows the withdrawable amount, and may prefill a bank card from the launching
 * intent's extras. Both bank rows start BankCardActivity for a result, and onActivityResult
 * replaces the card fields when it answers. The withdraw button starts a worker thread that posts
 * the doctor id, card, amount and phone to the takemoney action. The withdrawing flag keeps a
 * second request from starting while one runs. On status "1" the screen opens
 * TransactionRecordActivity and closes; otherwise the server's message is toasted.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.ECApplication;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//我的钱包
public class MyWalletActivity extends Activity implements
		android.view.View.OnClickListener {

	private LinearLayout backLinearLayout;
	private Button withdrawButton;

	private LinearLayout ll_bank;
	private TextView tv_banksum;
	private TextView bankCardCodeTextView;
	private TextView balanceTextView;
	private LinearLayout wallet_bank_card_layout;
	private EditText withdrawMoneyEditText;

	private TextView bankCardTextView;
	private TextView bankNameTextView;
	private int type;
	/**
	 * Id of the chosen card; set to an empty string when the launch extras carry no card.
	 */
	private String bid;
	/**
	 * Shown in the card code text and sent as the "bankid" parameter.
	 */
	private String bankId;
	private String bankName;
	private String phone;
	private String userid;
	// True from a withdraw tap until its reply, so a second tap meanwhile sends nothing.
	private volatile boolean withdrawing;
	private static final int REQUEST_BANK = 1;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet);

		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);

		editor = preferences.edit();

		phone = preferences.getString("phone", null);
		userid = preferences.getString("userid", null);
		initView();
		initEvents();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The launching intent must carry extras with an int "type"; only 2 means the extras also
		// hold bid, bankId and bankName for a preselected card.
		int type = b.getInt("type");
		if (type == 2) {
			this.bid = getIntent().getStringExtra("bid");
			this.bankId = getIntent().getStringExtra("bankId");
			this.bankName = getIntent().getStringExtra("bankName");
			bankCardCodeTextView.setText(bankId);
			bankNameTextView.setText(bankName);
		} else {
			this.bid = "";
		}
	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.back_layout);
		balanceTextView = (TextView) findViewById(R.id.wallet_balance_text);
		bankCardCodeTextView = (TextView) findViewById(R.id.wallet_bank_card_code_text);
		wallet_bank_card_layout = (LinearLayout) findViewById(R.id.wallet_bank_card_layout);
		withdrawMoneyEditText = (EditText) findViewById(R.id.wallet_withdraw_money_edit);
		withdrawButton = (Button) findViewById(R.id.wallet_withdraw_btn);
		bankNameTextView = (TextView) findViewById(R.id.wallet_bank_name_text);
		ll_bank = (LinearLayout) findViewById(R.id.ll_bank);
	}

	// 控件的监听
	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
		wallet_bank_card_layout.setOnClickListener(this);
		ll_bank.setOnClickListener(this);
		// Appends the yuan sign to ECApplication.canBeTake as it stands, so a value of 100 is
		// shown as "100元".
		balanceTextView.setText(ECApplication.canBeTake + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:// 返回
			finish();
			break;
		// Both the ll_bank row and the card layout open the same picker with REQUEST_BANK.
		case R.id.ll_bank:
			Intent intent1 = new Intent(this, BankCardActivity.class);
				startActivityForResult(intent1, REQUEST_BANK);
			break;
		case R.id.wallet_bank_card_layout:
			Intent intent = new Intent(this, BankCardActivity.class);
			startActivityForResult(intent, REQUEST_BANK);
			break;
		case R.id.wallet_withdraw_btn:// 提现
			// The flag is set on the main thread before the thread starts, so a tap that lands
			// while a request runs is ignored.
			if (!withdrawing) {
				withdrawing = true;
				new Thread(runnable).start();
			}
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 2 is handled and requestCode is not checked; other results, such as a
		// cancelled picker, leave the current card in place.
		if (resultCode == 2) {
			int type = data.getIntExtra("type", -1);
			// Within such a result, type 2 carries the chosen card's bid, bankId and bankName; any
			// other type shows a load-error toast.
			if (type == 2) {
				bid = data.getStringExtra("bid");
				bankId = data.getStringExtra("bankId");
				bankName = data.getStringExtra("bankName");
				int banksum = data.getIntExtra("banksum", 0);
				bankNameTextView.setText(bankName);
				bankCardCodeTextView.setText(bankId);
			} else {
				Toast.makeText(this, "加载出错", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	DomainName domainName = new DomainName();
	String message;
	String judge;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(domainName.domainName
						+ domainName.controller + "&a=takemoney");
				List<NameValuePair> parameter = new ArrayList<NameValuePair>();
				parameter.add(new BasicNameValuePair("doc_id", userid));
				Log.e("医生id", userid);
				parameter.add(new BasicNameValuePair("bankid", bankId));
				// The amount is sent as typed, read from the EditText on this worker thread; an
				// empty field is sent as an empty string.
				parameter.add(new BasicNameValuePair("money", withdrawMoneyEditText.getText().toString()));
				Log.e("提现的金额", withdrawMoneyEditText.getText().toString());
				parameter.add(new BasicNameValuePair("tel", phone));

				post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));
				HttpResponse httpResponse = client.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					String msg = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(msg);

						Log.d("gxy", "jsonObject:" + jsonObject);

						// judge and message are fields, so if parsing fails here they keep the
						// values an earlier reply set, or null on the first attempt.
						judge = jsonObject.getString("status");
						message = jsonObject.getString("message");
						Log.e("gxy", "jsozkehktgjreokg;lrektyer;yk;e5k;ykr6ul6tlui7nObject:" + judge);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Cleared before the looper runs, because the thread then stays alive for up
					// to ten seconds to show the toast and should not block a new tap.
					withdrawing = false;
					// A Toast needs a Looper on the thread that shows it; each tap runs on a new
					// Thread, so prepare is called only once per thread.
					Looper.prepare();
					// removeBOM strips a leading U+FEFF, so a reply whose status starts with a
					// byte-order mark still compares as "1"; a null judge fails the check.
					if ("1".equals(removeBOM(judge))) {
						Toast.makeText(MyWalletActivity.this, "操作成功，预计48小时内到账！", Toast.LENGTH_SHORT).show();;
						startActivity(new Intent(MyWalletActivity.this, TransactionRecordActivity.class));
						finish();
					}else {
						Toast.makeText(MyWalletActivity.this, message, Toast.LENGTH_SHORT).show();
					}

					// Looper.loop blocks until quit, so this delayed quit ends the thread 10000 ms
					// later, after the toast has had time to display.
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Also reached after network errors, a non-200 status or the looper quitting, so
				// every path lets the button work again.
				withdrawing = false;
			}
		}
	};
	
	 public String removeBOM(String string) {
		    if (TextUtils.isEmpty(string)) {
		        return string;
		    }
		    if(string.startsWith("\ufeff")){
		        string = string.substring(1);
		    }
		    return string;
		  }

}
