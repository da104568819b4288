/*
 * Shows EntityFlavor items as checkable rows and keeps each item's isChecked in step with its
 * checkbox. getCheckedData then returns the ticked flavors in list order.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFlavor;

import java.util.ArrayList;
import java.util.List;

public class FlavorAdapter extends BambooBaseAdapter<EntityFlavor> {

	public FlavorAdapter(Context context, List<EntityFlavor> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_lv;
	}

	/**
	 * Builds a new list each call; an empty result means nothing is ticked.
	 */
	public List<EntityFlavor> getCheckedData(){
		List<EntityFlavor> lists = new ArrayList<EntityFlavor>();
		for (EntityFlavor flavor : mListData) {
			if(flavor.isChecked){
				lists.add(flavor);
			}
		}
		return lists;
	}
	
	@Override
	public View getItemView(int position, View convertView) {
		TextView tv = ViewHolder.get(convertView, R.id.item_tv_name);
		CheckBox cbo = ViewHolder.get(convertView, R.id.item_cbo);
		// The tag and listener are replaced before setChecked, so the change event that setChecked
		// fires writes to this row's item and not to the item the recycled view showed before.
		cbo.setTag(position);
		cbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int pos = (Integer) buttonView.getTag();
				mListData.get(pos).isChecked = isChecked;
			}
		});
		cbo.setChecked(mListData.get(position).isChecked);
		tv.setText(mListData.get(position).tName);
		return convertView;
	}

}
