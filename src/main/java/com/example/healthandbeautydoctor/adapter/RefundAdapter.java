package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.common.DomainName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class RefundAdapter extends BaseAdapter{

	private Context context;
	private HashMap<Integer, JSONObject> content;
	private String doc_id;
	private DomainName domainName=new DomainName();
	
	
	public RefundAdapter(Context context,HashMap<Integer, JSONObject> content,String doc_id) {
		this.context = context;
		this.content  = content;
		this.doc_id  = doc_id;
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
		ViewHolder viewHolder = null;
		// a new item view is inflated on every call; the recycling branch is never taken
		if (0 == 0) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sendmedical_item, null, false);
			viewHolder.id = (TextView) convertView.findViewById(R.id.send_id);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_send_name);
			viewHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.cost = (TextView) convertView.findViewById(R.id.tv_cost);
			viewHolder.isfahuo = (TextView) convertView.findViewById(R.id.isfahuo);
			viewHolder.fahuo = (TextView) convertView.findViewById(R.id.tv_f);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			String style = content.get(position).getString("style");
			String opstyle = content.get(position).getString("opstyle");
			if ("0".equals(style)) {//等待审核
				if ("0".equals(opstyle)) {//同意退货
					viewHolder.isfahuo.setText("等待审核");
					viewHolder.fahuo.setText("同意退货");
				}else if ("1".equals(opstyle)) {//收到货
					viewHolder.isfahuo.setText("等待审核");
					viewHolder.fahuo.setText("收到退货");
				}
				viewHolder.fahuo.setVisibility(View.VISIBLE);
			}else if ("1".equals(style)) {
				if ("0".equals(opstyle)) {//同意退货
					viewHolder.isfahuo.setText("您已同意，等待后台审核");
				}else if ("1".equals(opstyle)) {//收到货
					viewHolder.isfahuo.setText("您已同意，等待后台审核");
				}
				viewHolder.fahuo.setVisibility(View.GONE);
			}else if ("2".equals(style)) {
				if ("0".equals(opstyle)) {//同意退货
					viewHolder.isfahuo.setText("正在退款");
				}else if ("1".equals(opstyle)) {//收到货
					viewHolder.isfahuo.setText("正在退款");
				}
				viewHolder.fahuo.setVisibility(View.GONE);
			}else if ("3".equals(style)) {
				if ("0".equals(opstyle)) {//同意退货
					viewHolder.isfahuo.setText("管理员拒绝");
				}else if ("1".equals(opstyle)) {//收到货
					viewHolder.isfahuo.setText("管理员拒绝");
				}
				viewHolder.fahuo.setVisibility(View.GONE);
			}else if ("4".equals(style)) {
				viewHolder.fahuo.setVisibility(View.GONE);
				viewHolder.isfahuo.setText("退货已成功");
			}
			viewHolder.id.setText("订单编号："+content.get(position).getString("order_num"));
			viewHolder.name.setText(content.get(position).getString("username"));
			viewHolder.num.setText("× "+content.get(position).getString("num"));
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date d = new Date(Long.parseLong(content.get(position).getString("addtime")) * 1000);
			viewHolder.time.setText(format.format(d));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ViewHolder finalViewHolder = viewHolder;
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String status = (String) msg.obj;
				if ("1".equals(status.trim())) {
					Toast.makeText(context, "确认退货成功", Toast.LENGTH_SHORT).show();
					finalViewHolder.isfahuo.setText("已同意退货，等待后台审核");
					finalViewHolder.isfahuo.setVisibility(View.VISIBLE);
					finalViewHolder.fahuo.setVisibility(View.GONE);
				}else {
					Toast.makeText(context, "确认退货失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			};
		};
		viewHolder.fahuo.setOnClickListener(new View.OnClickListener() {//收货

			@Override
			public void onClick(View v) {
				new Thread(){
					public void run() {
						HttpClient httpClient = new DefaultHttpClient();
						String url = DomainName.domainName+DomainName.controller+"&a=user_refund_pass";
						HttpPost httpPost = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("doc_id", doc_id));
						try {
							String raId = content.get(position).getString("id");
							params.add(new BasicNameValuePair("ra_id", raId));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
							HttpResponse response = httpClient.execute(httpPost);
							if (response.getStatusLine().getStatusCode()==200) {
								String resultStr = EntityUtils.toString(response.getEntity());
								String status = "";
								try {
									JSONObject jsonObject = new JSONObject(resultStr);
									status = jsonObject.getString("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.obj = status;
								handler.sendMessage(msg);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
		return convertView;
	}
	private static class ViewHolder{
		TextView id,name,num,cost,fahuo,isfahuo,time;
	}

}
