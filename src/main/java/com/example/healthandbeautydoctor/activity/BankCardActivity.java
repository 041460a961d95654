/*
 * Shows the signed-in user's bank cards, lets the user pick one to hand back to the calling
 * screen, and lets a long press delete one. Each onResume empties the list and starts
 * loadBanksRunnable on a new thread; it posts the fetched cards to handler, which fills the shared
 * content list and attaches a new adapter. A long press stores the card's position and bid, then
 * opens a confirm dialog whose confirm button starts deleteBankRunnable and removes that row
 * locally. Both requests send the user id read from the "user" preferences in onCreate.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.BankCardAdapter;
import com.example.healthandbeautydoctor.bean.Wallet;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends Activity
implements OnClickListener, OnItemClickListener, OnItemLongClickListener{
	private LinearLayout backLinearLayout;
	private ListView bankCardListView;
	private RelativeLayout addBankCardRelativeLayout;
	/**
	 * Rows shown in the list, in adapter order, so a list position is also an index here; changed
	 * only on the main thread (onResume, handler, delete confirm).
	 */
	private List<Wallet> content;
	private BankCardAdapter bankCardAdapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * User id stored under "userid", or null if none is saved; sent as doc_id in both the list and
	 * delete requests.
	 */
	private String id;
	/**
	 * Index of the long-pressed card, read later by the dialog's confirm button to remove that
	 * row.
	 */
	private int position;
	/**
	 * Result code returned to the caller when a card is picked.
	 */
	private static final int RESULTCODE=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card);
		content=new ArrayList<Wallet>();
		preferences=getSharedPreferences("user", Context.MODE_PRIVATE);
		editor=preferences.edit();
		id=preferences.getString("userid", null);
		initView();
		initEvents();
	}
	private void initView(){
		backLinearLayout=(LinearLayout)findViewById(R.id.ll_bank_back);
		bankCardListView=(ListView)findViewById(R.id.bank_card_listView);
		addBankCardRelativeLayout=(RelativeLayout)findViewById(R.id.add_bank_card_layout);
	}
	private void initEvents(){
		backLinearLayout.setOnClickListener(this);
		bankCardListView.setOnItemClickListener(this);
		bankCardListView.setOnItemLongClickListener(this);
		addBankCardRelativeLayout.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Each return to this screen, such as back from AddBankCardActivity, empties the list and
		// refetches it all; notifying at once hides the old rows while the load runs.
		content.clear();
		if(bankCardAdapter!=null){
			bankCardAdapter.notifyDataSetChanged();
		}
		new Thread(loadBanksRunnable).start();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_bank_back:
			finish();
			break;
		case R.id.add_bank_card_layout:
			Intent intent=new Intent(BankCardActivity.this,AddBankCardActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns the tapped card to the caller under result code 2, with its ids, bank name, a
		// type of 2 and the current number of cards, then closes.
		bid=content.get(position).getId();
		bankName=content.get(position).getBankname();
		bankId=content.get(position).getBankid();
		Intent intent=new Intent();
		intent.putExtra("type",2);
		intent.putExtra("bid", bid);
		intent.putExtra("bankId", bankId);
		intent.putExtra("bankName", bankName);
		intent.putExtra("banksum", content.size());
		setResult(RESULTCODE, intent);
		finish();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire and close the
		// screen.
		this.position=position;
		bid=content.get(position).getId();
		startDialog();
		return true;
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A fresh adapter is built on each refresh, but it wraps the same content list, which
			// takes the cards the loader read here on the main thread, replacing any listed before.
			content.clear();
			content.addAll((List<Wallet>)msg.obj);
			bankCardAdapter=new BankCardAdapter(BankCardActivity.this, content);
			bankCardAdapter.notifyDataSetChanged();
			bankCardListView.setAdapter(bankCardAdapter);
		}
	};
	/**
	 * bid is set on the main thread by a tap or long press and read by deleteBankRunnable on its
	 * worker thread; judge and message are written and read only inside that runnable.
	 */
	String bid;
	String bankId;
	String bankName;
	String judge;
	String message;
	DomainName domainName=new DomainName();
	Runnable loadBanksRunnable=new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient=new DefaultHttpClient();
				// The action name "banklist" is appended to the base address and controller from
				// DomainName.
				String url=domainName.domainName+domainName.controller+"&a=banklist";
				HttpPost httpPost=new HttpPost(url);
				List<NameValuePair> params=new ArrayList<>();
				params.add(new BasicNameValuePair("doc_id", id));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				// Only a 200 reply reaches the handler; any other status or an I/O failure posts
				// nothing, so the list stays empty after onResume cleared it.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String msg= EntityUtils.toString(httpResponse.getEntity());
					List<Wallet> cards=new ArrayList<Wallet>();
					try {
						JSONObject jsonObject=new JSONObject(msg);
						Log.d("hbd","jsonObject:"+jsonObject);
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						// Each entry needs all seven keys as strings; a missing one throws out of
						// the loop, and the cards read before it are still posted.
						for(int i=0;i<jsonArray.length();i++){
							String id=jsonArray.getJSONObject(i).getString("id");
							String bankid=jsonArray.getJSONObject(i).getString("bankid");
							String bankname=jsonArray.getJSONObject(i).getString("bankname");
							String username=jsonArray.getJSONObject(i).getString("username");
							String uid=jsonArray.getJSONObject(i).getString("uid");
							String tel=jsonArray.getJSONObject(i).getString("tel");
							String addtime=jsonArray.getJSONObject(i).getString("addtime");
							Wallet wallet=new Wallet(id, bankid, bankname, username, uid, tel, addtime);
							cards.add(wallet);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					// Posted even when parsing failed, so the handler then shows an empty or
					// partial list.
					handler.obtainMessage(0, cards).sendToTarget();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	Runnable deleteBankRunnable=new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient httpClient=new DefaultHttpClient();
				// Same endpoint as the list request, with the "delbank" action and the card's bid
				// added.
				HttpPost httpPost=new HttpPost(domainName.domainName+domainName.controller+"&a=delbank");
				List<NameValuePair> params=new ArrayList<>();
				params.add(new BasicNameValuePair("doc_id", id));
				params.add(new BasicNameValuePair("bid", bid));
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse=httpClient.execute(httpPost);
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String msg= EntityUtils.toString(httpResponse.getEntity());
					// Reset for each reply, so one that does not parse is shown as a failure.
					judge="";
					message="";
					try {
						JSONObject jsonObject=new JSONObject(msg);
						Log.d("hbd","jsonObject:"+jsonObject);
						judge=jsonObject.getString("status");
						message=jsonObject.getString("message");
						jsonObject.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// Looper.prepare lets this worker thread create and show a Toast. Looper.loop
					// then runs the thread's own queue while the toast shows, and quits 10 s later.
					Looper.prepare();
					// A status of "1" shows the success toast; anything else shows the server's
					// message, which is empty when the reply did not parse.
					if("1".equals(judge.trim())){
						Toast.makeText(BankCardActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(BankCardActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	private void startDialog(){
		// The dialog uses its own layout, so its two TextViews act as the cancel and confirm
		// buttons; builder.show both creates and displays the dialog used by their listeners.
		LinearLayout linearLayout=(LinearLayout)getLayoutInflater().inflate(R.layout.dialog_delete_bank_card, null);
		TextView cancelTextView=(TextView)linearLayout.findViewById(R.id.dialog_cancel_text);
		TextView insureTextView=(TextView)linearLayout.findViewById(R.id.dialog_insure_text);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(linearLayout);
		builder.create();
		final AlertDialog dialog=builder.show();
		cancelTextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		insureTextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The row at the saved position is removed right away, before the server replies;
				// the adapter exists here because a long press needs rows the handler has already
				// loaded.
				new Thread(deleteBankRunnable).start();
				dialog.dismiss();
				content.remove(position);
				bankCardAdapter.notifyDataSetChanged();
			}
		});
	}
}
