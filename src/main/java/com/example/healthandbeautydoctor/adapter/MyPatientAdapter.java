/*
 * Shows the doctor's patients as rows with avatar, name, age, sex and a short disease history,
 * built from a List of MyPatient. The "flag" extra of the Intent passed in decides what tapping a
 * row does. It can send the patient's details back as a result and close the host Activity, or it
 * can open PatientDetailsActivity. A delete link asks for confirmation, removes the patient from
 * the list at once, and then posts the deletion to the server on a background thread, with a Toast
 * reporting the server's status.
 */
package com.example.healthandbeautydoctor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.PatientDetailsActivity;
import com.example.healthandbeautydoctor.bean.MyPatient;
import com.example.healthandbeautydoctor.common.DomainName;
import com.shitou.circleImageView.CircleImageView;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPatientAdapter extends BaseAdapter {
	LayoutInflater inflater;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Filled in only when a deletion is confirmed, from the "user" preferences entry "userid".
	 */
	String docId;
	private List<MyPatient> content;
	Context context;
	Intent flagintent;
	/**
	 * Result code handed to setResult when a patient is picked for a referral.
	 */
	private static final int BACK_CODE = 2;
	public MyPatientAdapter (Intent intent, Context context, List<MyPatient> content){
		//getSystemService 获得系统服务（在磁盘或其他地方获得系统服务）
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.flagintent = intent;
		this.content = content;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		//每次都重新创建item视图
		if(true) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_patient_item, null, false);
			
			holder.head = (CircleImageView) convertView.findViewById(R.id.patient_head_image);
			holder.name_ma = (TextView) convertView.findViewById(R.id.patient_name_text);
			holder.age = (TextView) convertView.findViewById(R.id.patient_age_text);
			holder.sex = (TextView) convertView.findViewById(R.id.patient_sex_text);
			holder.mark = (TextView) convertView.findViewById(R.id.patient_disease_history_text);
			holder.deletePatient = (TextView) convertView.findViewById(R.id.patient_delete_text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_ma.setText(content.get(position).getUser());
		holder.age.setText(content.get(position).getAge());
		String sex = content.get(position).getSex();
		// "0" shows 女 and "1" shows 男; any other value leaves the field as inflated.
		if("0".equals(sex)) {
			holder.sex.setText("女");
		}else if("1".equals(sex)) {
			holder.sex.setText("男");
		}
		
		//网络头像
		if(content.get(position).getPic() != null && !content.get(position).getPic().equals("") && content.get(position).getPic().startsWith("./")) {
			//Glide也是加载网络图片
			Glide.with(context).load(DomainName.domainName + content.get(position).getPic().substring(1)).into(holder.head);
		}
		
		//加载疾病史
		String mark = content.get(position).getU_mark();
		if(mark != null) {
			// Splits on the literal "|-|" and joins at most the first three parts with "、"; e.g.
			// "a|-|b|-|c|-|d" shows "a、b、c", and "a" shows "a".
			String[] mark1 = mark.split("\\|-\\|");
			if(mark1 != null && mark1.length != 0) {
				if(mark1.length >= 3) {
					mark = mark1[0] + "、" + mark1[1] + "、" + mark1[2];
				}else if(mark1.length == 2) {
					mark = mark1[0] + "、" + mark1[1];
				} else {
					mark = mark1[0];
				}
				holder.mark.setText(mark);
			}
		}
		
		final DomainName domainName = new DomainName();
		//item点击监听，参数是注册监听器
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three flag values pick the mode; for any other value the tap does nothing.
				if(flagintent.getStringExtra("flag").equals("referralToDoctor")) {
					//上下文，在这里指的是当前的主活动
					Activity activity = (Activity)context;
					//Intent(意图)
					Intent intent = new Intent();
					intent.putExtra("patientId", content.get(position).getId());
					System.out.println("111111111111111111111111111" + content.get(position).getId());
					intent.putExtra("patientName", content.get(position).getUser());
					intent.putExtra("patientSex", content.get(position).getSex());
					intent.putExtra("patientAge", content.get(position).getAge());
					//回传结果
					activity.setResult(BACK_CODE, intent);
					activity.finish();
				}else if(flagintent.getStringExtra("flag").equals("MyPatient")) {
					Intent intent = new Intent(context, PatientDetailsActivity.class);
					intent.putExtra("referralPatient", "mypatient");
					intent.putExtra("patientId", content.get(position).getId());
					intent.putExtra("patientName", content.get(position).getUser());
					intent.putExtra("patientAge", content.get(position).getAge());
					intent.putExtra("patientSex", content.get(position).getSex());
					intent.putExtra("patientPhone", content.get(position).getPhone());
					intent.putExtra("patientAddress", content.get(position).getAddress());
					intent.putExtra("patientMark", content.get(position).getU_mark());
					intent.putExtra("patientImg", content.get(position).getPic());
					intent.putExtra("patientHX", content.get(position).getHx_id());
					context.startActivity(intent);
				}else if(flagintent.getStringExtra("flag").equals("referralToHospital")) {
					Activity activity = (Activity)context;
					Intent intent = new Intent();
					intent.putExtra("patientId", content.get(position).getId());
					intent.putExtra("patientName", content.get(position).getUser());
					intent.putExtra("patientSex", content.get(position).getSex());
					intent.putExtra("patientAge", content.get(position).getAge());
					//回传结果
					activity.setResult(BACK_CODE, intent);
					activity.finish();
				}
			}
		});
		// One builder per row; each tap on delete creates and shows a new dialog from it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		holder.deletePatient.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.setMessage("确定删除病人吗?").
					//setPositiveButton：放置确定按钮
					setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						//设置"是"按钮的点击事件
						public void onClick(DialogInterface dialog, int which) {
							preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
							editor = preferences.edit();
							docId = preferences.getString("userid", null);
							// The id is captured before the removal, because position then points
							// at a different patient.
							final String id = content.get(position).getId();
							content.remove(position);
							// The list changes before the server answers, so the row is gone even
							// if the request fails.
							MyPatientAdapter.this.notifyDataSetChanged();//最后刷新试图		
							new Thread() {
								@Override
								public void run() {
									HttpClient client = new DefaultHttpClient();
									// The ids are sent as form fields in the body as well as being
									// named, empty, in the query string.
									HttpPost post = new HttpPost(domainName.domainName + domainName.controller+ "&a=my_patient_del&uid=&doc_id=");
									List<NameValuePair> list = new ArrayList<NameValuePair>();
									list.add(new BasicNameValuePair("doc_id",docId));
									list.add(new BasicNameValuePair("uid",id));
									try {
										post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
										HttpResponse response = client.execute(post);
										// Only HTTP 200 leads to a Toast; other status codes and
										// I/O errors are silent apart from a stack trace.
										if(response.getStatusLine().getStatusCode() == 200){
											String msg =  EntityUtils.toString(response.getEntity());
											Log.d("devlog", "服务器返回字符串："+msg);
											// Stays empty if the reply is not JSON or lacks
											// "status", which gives the failure Toast.
											String judge = "";//定义一个变量用来返回判断json数据中的结果
											//解析返回的字符串
											try {
												JSONObject jsonObject = new JSONObject(msg);
												//判断是否删除病人
												judge = jsonObject.getString("status");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											//Looper用在非Main线程中，用于在接收消息前需要预先调用Looper.prepare()与Looper.loop(),用来创建一个消息队列；在Main线程中系统会自动创建Looper，因此不需要调用这两个方法
											Looper.prepare();
											if("1".equals(judge.trim())) {
												Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
											}else {
												Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
											}
											// Quits the loop after 10000 ms so that Looper.loop()
											// returns and the thread can end; without it the
											// thread would block forever.
											new Handler().postDelayed(Looper.myLooper()::quit, 10000);
											Looper.loop();//使消息循环起来
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}.start();
							
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						//对话框上 点击"否"按钮
						public void onClick(DialogInterface dialog, int which) {
								
						}
					});
				AlertDialog ad = builder.create();
				//show(): 在布局上显示对话框
				ad.show();
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		TextView age;//年龄
		CircleImageView head;//头像
		TextView name_ma;//名字
		TextView sex;//性别
		TextView mark;//现有病
		TextView deletePatient;//删除
	}
	
}
