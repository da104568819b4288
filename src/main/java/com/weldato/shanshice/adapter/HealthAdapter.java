/*
 * Shows EntityHealth items as checkable rows on the shared item_lv layout and mirrors each
 * checkbox into the item's isChecked. getCheckedData can then collect the ticked entries in list
 * order.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityHealth;

import java.util.ArrayList;
import java.util.List;

public class HealthAdapter extends BambooBaseAdapter<EntityHealth> {

	public HealthAdapter(Context context, List<EntityHealth> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_lv;
	}

	/**
	 * Returns a fresh list each call; it is empty if nothing is ticked.
	 */
	public List<EntityHealth> getCheckedData(){
		List<EntityHealth> lists = new ArrayList<EntityHealth>();
		for (EntityHealth health : mListData) {
			if(health.isChecked){
				lists.add(health);
			}
		}
		return lists;
	}
	
	@Override
	public View getItemView(int position, View convertView) {
		TextView tv = ViewHolder.get(convertView, R.id.item_tv_name);
		CheckBox cbo = ViewHolder.get(convertView, R.id.item_cbo);
		// The position tag is set before the listener and setChecked, so the event that setChecked
		// raises updates this position rather than the row the recycled view showed before.
		cbo.setTag(position);
		cbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int pos = (Integer) buttonView.getTag();
				mListData.get(pos).isChecked = isChecked;
			}
		});
		cbo.setChecked(mListData.get(position).isChecked);
		tv.setText(mListData.get(position).name);
		return convertView;
	}

}
