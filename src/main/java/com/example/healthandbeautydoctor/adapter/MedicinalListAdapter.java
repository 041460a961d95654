/*
 * Shows a checkable list of drugs from a position-keyed map and keeps checked_medicinal, the list
 * of picked Medicinal entries that callers read through its getter. On the first getView, picks
 * passed in the Intent's "isChecked" extra are merged in once. Each row's checkbox adds or removes
 * a pick matched by drug id. Two text watchers copy the dosage and quantity typed into a checked
 * row into that row's pick. Rows are inflated fresh on every call, and each EditText carries its
 * position as a tag so the watchers can find the row.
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
import com.example.healthandbeautydoctor.bean.Medicinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配新建消息的备注药物
 */
public class MedicinalListAdapter extends BaseAdapter {
	
	/**
	 * content is keyed by position. checked_medicinal links its entries to rows by the drug's id,
	 * so entries picked from another list (a search, or before) still find their rows.
	 */
	private HashMap<Integer,JSONObject> content;
	private Context context;
	/**
	 * Source of the "isChecked" extra, which is read again on every getView.
	 */
	private Intent intent;
	/**
	 * These are only scratch values for the row being drawn; each getView call overwrites them.
	 */
	private String name,guige,brand;
	private List<Medicinal> checked_medicinal;
	/**
	 * Stays true until the extra's picks are merged, so later getView calls do not add the same
	 * picks again.
	 */
	private boolean flag = true;
	
	/**
	 * Returns the live list, so the caller sees later check changes and typed values.
	 */
	public List<Medicinal> getChecked_medicinal() {
		return checked_medicinal;
	}

	/**
	 * The picks from the intent are merged on the first getView, not here, so before any row is
	 * drawn this list is empty.
	 */
	public MedicinalListAdapter(HashMap<Integer,JSONObject> content,Context context, Intent intent){
		
		this.content = content;
		this.context =context;
		checked_medicinal = new ArrayList<Medicinal>();
		this.intent = intent;
		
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
		
		ViewHolder holder =null;
		// 每次都重新填充布局，不复用convertView
		if(true){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.medicinal_item, null,false);
			
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.ck_medicinal);
			holder.name=(TextView) convertView.findViewById(R.id.name_medicinal);
			holder.standard=(TextView) convertView.findViewById(R.id.tv_standard);
			holder.brand=(TextView) convertView.findViewById(R.id.tv_brand);
			holder.dosage =(EditText) convertView.findViewById(R.id.et_dosage);
			holder.number = (EditText) convertView.findViewById(R.id.et_number);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The watchers read these tags when text changes, to find the row's entry in content.
		holder.dosage.setTag(position);
		holder.number.setTag(position);
		try{
		 name = content.get(position).getString("title");
		 guige = content.get(position).getString("guige");
		 brand = content.get(position).getString("brand");
		 
		 // If the extra is absent, flag stays true and the merge is attempted again on the next
		 // call.
		 List<Medicinal> ischecked = (List<Medicinal>) intent.getSerializableExtra("isChecked");
		 
		 if(ischecked!=null){
			 
			 if(flag){
				 checked_medicinal.addAll(ischecked);
				 flag=false;
				}
		 }

		 // The loop does not stop at the first match. If two entries share an id, the last one's
		 // dosage and number end up in the fields.
		 for(int i=0;i<checked_medicinal.size();i++){
			 // IDs are compared as strings. Rows that are checked show the dosage and number
			 // their entry holds, which is what the user last typed.
			 if((checked_medicinal.get(i).getID()+"").equals(content.get(position).getString("id"))){
				 // setChecked runs before the listener below is attached, so a checked row
				 // does not add a second entry here.
				 holder.checkBox.setChecked(true);
				 holder.dosage.setText(checked_medicinal.get(i).getDosage());
				 holder.number.setText(checked_medicinal.get(i).getNumber());
			 }
		 }
		 
		 holder.name.setText(name);
		 holder.standard.setText(guige);
		 holder.brand.setText(brand);
		}catch(JSONException e){e.printStackTrace();}
		
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking adds a new entry with quantity "1" and no dosage. Unchecking removes
				// only the first entry found with this row's id.
				if(isChecked){
					Medicinal medicinal = new Medicinal();
					// This is the row's position in this list, not an index into
					// checked_medicinal.
					medicinal.setPosition(position);
					try {
						medicinal.setName(content.get(position).getString("title"));
						medicinal.setStandard(content.get(position).getString("guige"));
						medicinal.setBrand(content.get(position).getString("brand"));
						medicinal.setID(content.get(position).getString("id"));
						medicinal.setPrice(content.get(position).getString("price"));
						medicinal.setNumber("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					checked_medicinal.add(medicinal);
				}else{
					if(checked_medicinal.size()!=0){
						for(int i=0;i<checked_medicinal.size();i++){
							// Example: checking a row adds {id, number "1"}, and unchecking it
							// removes that same entry because it is the first one with this id.
							if(content.get(position).optString("id").equals(checked_medicinal.get(i).getID())){
								checked_medicinal.remove(i);
								break;
							}
						}
					}
				}
			}
		});
		
		// The EditTexts were just inflated, so each gets exactly one watcher of each kind.
		holder.dosage.addTextChangedListener(new MyTextWatch(holder));
		holder.number.addTextChangedListener(new MyTextWatch1(holder));
		
		return convertView;
	}
	
	
	
	static class ViewHolder{
		TextView name;
		TextView brand;
		TextView standard;
		EditText dosage;
		EditText number;
		CheckBox checkBox;
	}
	
	/**
	 * Writes a checked row's dosage into the pick with the same id. beforeTextChanged stores the
	 * old text and afterTextChanged the new one, so the stored value ends as the new text. Empty
	 * text is skipped in both, so clearing the field keeps the last non-empty dosage. Text typed
	 * while the row is unchecked is not stored.
	 */
	private class MyTextWatch implements TextWatcher{
		ViewHolder viewHolder;
		
		public MyTextWatch(ViewHolder viewHolder){
			this.viewHolder=viewHolder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(viewHolder.checkBox.isChecked()){
				if (s != null && !"".equals(s.toString())) {
					int position = (Integer) viewHolder.dosage.getTag();
					for(int i=0;i<checked_medicinal.size();i++){
						if(content.get(position).optString("id").equals(checked_medicinal.get(i).getID())){
							checked_medicinal.get(i).setDosage(s.toString());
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
			
			if(viewHolder.checkBox.isChecked()){
				if (s != null && !"".equals(s.toString())) {
					int position = (Integer) viewHolder.dosage.getTag();
					for(int i=0;i<checked_medicinal.size();i++){
						if(content.get(position).optString("id").equals(checked_medicinal.get(i).getID())){
							checked_medicinal.get(i).setDosage(s.toString());
							break;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Writes a checked row's quantity into the pick with the same id. beforeTextChanged first sets
	 * the number to "1", and afterTextChanged then stores the new text if it is not empty.
	 * Example: deleting "3" sets "1" first, then the empty text is skipped, so the number stays
	 * "1".
	 */
	private class MyTextWatch1 implements TextWatcher{
		ViewHolder viewHolder;
		
		public MyTextWatch1(ViewHolder viewHolder){
			this.viewHolder=viewHolder;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			if(viewHolder.checkBox.isChecked()){
				if (s != null && !"".equals(s.toString())) {
					int position = (Integer) viewHolder.number.getTag();
					for(int i=0;i<checked_medicinal.size();i++){
						if(content.get(position).optString("id").equals(checked_medicinal.get(i).getID())){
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
			if(viewHolder.checkBox.isChecked()){
				if (s != null && !"".equals(s.toString())) {
					int position = (Integer) viewHolder.number.getTag();
					for(int i=0;i<checked_medicinal.size();i++){
						if(content.get(position).optString("id").equals(checked_medicinal.get(i).getID())){
							checked_medicinal.get(i).setNumber(s.toString());
							break;
						}
					}
				}
			}
			
		}
		
	}
	
	

}
