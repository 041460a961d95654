/*
 * Backs a list of treatment items, each a JSONObject keyed by row index, that the user can tick
 * and give a quantity. Ticked rows are kept in one shared list of MethodMedicinal entries, which
 * getChecked_medicinal exposes. The first getView call seeds that list from the Intent's
 * "isChecked" extra. Each row is rebuilt, restored from the list, and then wired to a checkbox
 * listener and a text watcher that keep the list in step with what the user edits.
 */
package com.example.healthandbeautydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.bean.MethodMedicinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始治疗适配器
 */
public class MethodListAdapter extends BaseAdapter {
	private HashMap<Integer,JSONObject> content;
	private String name;
	private String hospital;
	private String price;
	private Context context;
	/**
	 * Shared by getView, the checkbox listener and MyTextWatch; entries match rows by
	 * getPosition() when they change, and by getID() when a row is restored.
	 */
	private List<MethodMedicinal> checked_medicinal;
	private final Intent intent;
	/**
	 * Stays true until the Intent's preselected items have been copied in once, so later getView
	 * calls do not add them again.
	 */
	private  boolean flag = true; 
	/**
	 * 构造方法
	 * @param content 显示数据
	 * @param context 主活动上下文
	 */
	public MethodListAdapter(HashMap<Integer,JSONObject> content,Context context, Intent intent) {
		this.content=content;
		this.context=context;
		checked_medicinal = new ArrayList<MethodMedicinal>();
		this.intent = intent;
	}

	public List<MethodMedicinal> getChecked_medicinal() {
		return checked_medicinal;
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
	public View getView(final int  position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		//每次都重新创建item视图
		if(true){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.method_medicinal_item, null, false);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.ck_medicinal_method);
			holder.name=(TextView) convertView.findViewById(R.id.name_medicinal_method);
			holder.hospital=(TextView) convertView.findViewById(R.id.tv_hospital_method);
			holder.price=(TextView) convertView.findViewById(R.id.tv_price_method);
			holder.number=(EditText) convertView.findViewById(R.id.et_number_method);
			convertView.setTag(holder);
			
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Lets MyTextWatch find the row index for this EditText.
		holder.number.setTag(position);
		
		try {
			 name=content.get(position).getString("title");
			 hospital=content.get(position).getString("hospital_name");
			 price=content.get(position).getString("currentprice");
			 // Read on every call, but its items are merged only while flag is true.
			 List<MethodMedicinal> ischecked = (List) intent.getSerializableExtra("isChecked");
			 if(ischecked != null) {
				 if(flag) {
					 checked_medicinal.addAll(ischecked);
					 flag = false;
				 }
			 }
			 
			 //遍历勾选的列表，一旦找到了，就勾选上和设置数据
			 for(int i = 0; i < checked_medicinal.size(); i ++) {
				 // Appending "" turns getID() into a String so it can be compared with the JSON
				 // "id" string.
				 if((checked_medicinal.get(i).getID() + "").equals(content.get(position).getString("id"))) {
					 //勾上选过的勾选item
					 holder.checkBox.setChecked(true);
					 //填上输入的数据
					 holder.number.setText(checked_medicinal.get(i).getNumber());
				 }
			 }
			 
			 
			holder.name.setText(name);
			holder.hospital.setText(hospital);
			holder.price.setText(price);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/**
		 * 复选框状态改变监听
		 */
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// A new tick stores the row's fields with a starting quantity of "1"; if a
					// JSON field is missing, the entry is still added with the fields set so far.
					MethodMedicinal checked_m = new MethodMedicinal();
					checked_m.setPosition(position);
					try {
						checked_m.setName(MethodListAdapter.this.content.get(position).getString("title"));
						checked_m.setHospital(MethodListAdapter.this.content.get(position).getString("hospital_name"));
						checked_m.setPrice(MethodListAdapter.this.content.get(position).getString("currentprice"));
						checked_m.setID(MethodListAdapter.this.content.get(position).getString("id"));
						checked_m.setNumber("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					checked_medicinal.add(checked_m);
				}else{
					// Unticking removes only the first entry whose position equals this row.
					if(checked_medicinal.size()==0){
						return;
					}
					for (int i = 0; i < checked_medicinal.size(); i++) {
						if(checked_medicinal.get(i).getPosition()==position){
							checked_medicinal.remove(i);
							break;
						}
					}
				}
			}
		});
		/**
		 * 数量框内容改变监听
		 */
		holder.number.addTextChangedListener(new MyTextWatch(holder));
		return convertView;
	}
	
	/**
	 * 自定义文本框监听
	 */
	private class MyTextWatch implements TextWatcher {

		ViewHolder viewHolder;
		public MyTextWatch(ViewHolder viewHolder) {
			this.viewHolder=viewHolder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Resets the ticked row's quantity to "1" before each non-empty edit. afterTextChanged
			// then overwrites it, but if the box is cleared (e.g. "5" to "") the quantity stays
			// "1".
			if(viewHolder.checkBox.isChecked()){
				if(s!=null&&!"".equals(s.toString())){
					int position = (Integer) viewHolder.number.getTag();
					for (int i = 0; i < checked_medicinal.size(); i++) {
						if(checked_medicinal.get(i).getPosition()==position){
							checked_medicinal.get(i).setNumber("1");
							break;
						}
					}
				}
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Copies the new non-empty text into the matching entry; it is ignored while the row
			// is unticked.
			if(viewHolder.checkBox.isChecked()){
				if(s!=null&&!"".equals(s.toString())){
					int position = (Integer) viewHolder.number.getTag();
					for (int i = 0; i < checked_medicinal.size(); i++) {
						if(checked_medicinal.get(i).getPosition()==position){
							checked_medicinal.get(i).setNumber(s.toString());
							break;
						}
					}
				}
			}
		}

	}

	static class ViewHolder{
		CheckBox checkBox;
		TextView name;
		TextView hospital;
		TextView price;
		EditText number;
	}
	

}
