/*
 * Lists dish types by their dTname, with one text view per row; addAll appends more types and
 * refreshes the list.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityDishType;

import java.util.List;

public class ArrangeTypeAdapter extends BambooBaseAdapter<EntityDishType> {

	public ArrangeTypeAdapter(Context context, List<EntityDishType> data) {
		super(context, data);
	}
	
	/**
	 * Appends to the end, so existing rows keep their positions.
	 */
	public void addAll(List<EntityDishType> types){
		mListData.addAll(types);
		notifyDataSetChanged();
	}

	@Override
	public int getItemResource() {
		return R.layout.item_lv_type_arrange;
	}

	@Override
	public View getItemView(int position, View convertView) {
		// Each row shows only the type name, taken from the current position.
		EntityDishType type = mListData.get(position);
		TextView tv = ViewHolder.get(convertView, R.id.item_tv_type);
		tv.setText(type.dTname);
		return convertView;
	}
	
}
