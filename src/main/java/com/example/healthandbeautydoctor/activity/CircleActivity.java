/*
 * Shows the logged-in doctor's circle posts in a list and lets a tap add a like to a post.
 * onCreate reads the doctor id from the "user" preferences and creates the one list of Circle rows
 * that the adapter, the handler and the like click all use. It then starts a worker thread that
 * posts the id, parses the reply's "data" array with each post's appraisals, and hands the rows to
 * the main-thread handler to append. A like tap raises the row's count on screen at once, stores
 * the row index in po, and starts a second worker that sends that row's ulc_id and shows the
 * server's verdict as a toast.
 */
package com.example.healthandbeautydoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.CircleAdapter;
import com.example.healthandbeautydoctor.bean.Appraise;
import com.example.healthandbeautydoctor.bean.Circle;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLinearLayout;//返回
	private ListView mineListview;//全部圈子动态
	private List<Circle> content;
	private CircleAdapter circleAdapter;
	/**
	 * Index of the row whose like was tapped last; the click sets it on the UI thread and
	 * runnable2 reads it to pick the ulc_id it sends.
	 */
	private int po;
	/*
	 *共享参数
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String doc_id;// 医生id
	/*
	 * 所有圈子动态
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The rows the loader read are added here, on the main thread. An empty list shows
				// a toast and skips the refresh. After a JSON error this also holds whatever rows
				// were added before parsing stopped.
				content.addAll((List<Circle>) msg.obj);
				if(content.size() == 0){
				Toast.makeText(CircleActivity.this, "您的圈子还没有动态", Toast.LENGTH_SHORT).show();	 
				}else{
					circleAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	/*
	 * 圈子信息访问
	 */
	DomainName domainName = new DomainName();
	/**
	 * Started once from onCreate on a new thread. It posts doc_id as a UTF-8 form field and reads
	 * the reply only on status 200. It builds one Circle per entry of the "data" array and passes
	 * the list to the handler as message 0.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpPost hp = new HttpPost(domainName.domainName + domainName.controller + "&a=my_ulc_list&doc_id=");
				List<NameValuePair> listname = new ArrayList<NameValuePair>();
				listname.add(new BasicNameValuePair("doc_id", doc_id));
				hp.setEntity(new UrlEncodedFormEntity(listname,HTTP.UTF_8));
				HttpResponse hr = hc.execute(hp);
				// Any other status sends no message, so the list stays empty and no toast appears.
				if (hr.getStatusLine().getStatusCode() == 200) {// 联网成功
					String msg = EntityUtils.toString(hr.getEntity());
					List<Circle> circles = new ArrayList<Circle>();
					try {
						JSONObject object = new JSONObject(msg);
						// A reply without a "data" array throws here, and the still-empty list is
						// sent anyway, which ends in the empty-list toast.
						JSONArray array = object.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							Circle circle = new Circle();
							JSONObject ob = array.getJSONObject(i);
							// Each key below is read with getString, which throws on a missing
							// key, and the throw ends the whole loop. So one bad entry drops
							// itself and every entry after it: with 5 entries and no "hits" in the
							// third, 2 rows reach the list.
							circle.setUlc_id(ob.getString("ulc_id"));
							circle.setUser(ob.getString("user"));
							circle.setPic(ob.getString("pic"));
							circle.setUid(ob.getString("uid"));
							circle.setTitle(ob.getString("title"));
							circle.setContent(ob.getString("content"));
							circle.setPhotolist(ob.getString("photolist"));
							circle.setContent1(ob.getString("content1"));
							circle.setPhotolist1(ob.getString("photolist1"));
							circle.setContent2(ob.getString("content2"));
							circle.setPhotolist2(ob.getString("photolist2"));
							circle.setTime(ob.getString("time"));
							circle.setIspass(ob.getString("ispass"));
							circle.setJubao(ob.getString("jubao"));
							circle.setIsdel(ob.getString("isdel"));
							circle.setHits(ob.getString("hits"));
							// Each entry also needs an "appraise" array, even an empty one, or the
							// same throw applies.
							JSONArray ar = ob.getJSONArray("appraise");
							List<Appraise> app = new ArrayList<Appraise>();
							if(ar.length() == 0){
								circle.setAppraises(null);
							}else{
								for(int j=0;j<ar.length();j++){
									Appraise appraise = new Appraise();
									JSONObject o = ar.getJSONObject(j);
									appraise.setId(o.getString("id"));
									appraise.setContent2(o.getString("content2"));
									appraise.setTime(o.getString("time"));
									appraise.setIs_del(o.getString("is_del"));
									appraise.setUid(o.getString("uid"));
									appraise.setUmodel(o.getString("umodel"));
									appraise.setUname(o.getString("uname"));
									appraise.setUpic(o.getString("upic"));
									app.add(appraise);
								}
							}
							// This runs for every entry, so a post with no appraisals ends up
							// holding an empty list rather than null.
							circle.setAppraises(app);
							// Rows are handed to the handler, which adds them to the list the
							// adapter holds and calls notifyDataSetChanged.
							circles.add(circle);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					handler.obtainMessage(0, circles).sendToTarget();
				} else {
					hr.getStatusLine().getStatusCode();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	//点赞
	Runnable runnable2 = new Runnable() {
		
		@Override   
		public void run() {
			// Runs on a new thread for each like tap. It sends the ulc_id of the row at index po
			// and turns the reply's "status" into a toast. The count on screen was already raised
			// by the click and stays raised when the server reports failure.
			HttpClient hc = new DefaultHttpClient();
			HttpPost hp = new HttpPost(domainName.domainName + domainName.controller + "&a=ulc_hits");
			List<NameValuePair> listname = new ArrayList<NameValuePair>();
			listname.add(new BasicNameValuePair("ulc_id",content.get(po).getUlc_id()));
			try {
				hp.setEntity(new UrlEncodedFormEntity(listname,HTTP.UTF_8));
				HttpResponse hr = hc.execute(hp);
				if (hr.getStatusLine().getStatusCode() == 200) {// 联网成功
					String msg = EntityUtils.toString(hr.getEntity());
					JSONObject object = null;
					// Starting from an empty string means a reply that fails to parse, or has no
					// "status", ends in the failure toast instead of a null dereference.
					String judge = "";
					try {
						object = new JSONObject(msg);
						judge = object.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Looper.prepare lets this worker thread show a toast. Looper.loop then runs this
					// thread's queue while the toast shows and quits 10 s later, so the message after
					// this block is then sent.
					Looper.prepare();
					// trim lets a value such as " 1" count as success; any other value, such as
					// "0", gives the failure toast.
					if("1".equals(judge.trim())){
						Toast.makeText(CircleActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(CircleActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
					}
					new Handler().postDelayed(Looper.myLooper()::quit, 10000);
					Looper.loop();
				}
				handler.sendEmptyMessage(1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView adds content, or Android throws, so
		// it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle);
		// 取得共享参数
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		// 取值
		doc_id = preferences.getString("userid", null);
		// The order matters: initView creates content, initEvents hands that list to the adapter,
		// and only then does the loader start. This way the handler never finds content or
		// circleAdapter unset.
		initView();
		initEvents();
		new Thread(runnable).start();
	}
	private void initView() {
		backLinearLayout=(LinearLayout) findViewById(R.id.back_layout);
		mineListview=(ListView) findViewById(R.id.lv_circle);
		content=new ArrayList<Circle>();
	}
	private void initEvents() {
		backLinearLayout.setOnClickListener(this);
		circleAdapter = new CircleAdapter(content,CircleActivity.this, doc_id);
		mineListview.setAdapter(circleAdapter);
		// thumbsUp receives a row's holder and position. It stores the position as the tag of the
		// row's like view and count view, and wires the like click.
		circleAdapter.setUpdate(new CircleAdapter.Update() {
			@Override
			public void thumbsUp(final CircleAdapter.ViewHolder viewHolder, View view, final int position) {
				viewHolder.dian.setTag(position);
				viewHolder.point.setTag(position);
				viewHolder.dian.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row index comes back from the tag, so it is whatever thumbsUp last
						// stored on this view.
						po = (Integer) v.getTag();
						// hits is a decimal string, and parseInt throws NumberFormatException on
						// the UI thread if it is not one, such as an empty string. Example: "4"
						// becomes 5, is stored back as "5", and the label reads 点赞5次.
						int newHits = Integer.parseInt(content.get(po).getHits()) + 1;
						content.get(po).setHits(newHits + "");
						viewHolder.point.setText("点赞" + content.get(po).getHits() + "次");
						// Each tap starts its own thread running runnable2, which finds the row
						// through po.
						new Thread(runnable2).start();
					}
				});
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout://返回
			finish();
			break;
		}
	}
}
