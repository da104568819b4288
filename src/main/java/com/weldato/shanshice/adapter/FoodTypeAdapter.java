/*
 * Lists EntityFoodType entries by fTname, with one text view per row in item_lv_type. The list is
 * filled at construction and has no add or remove methods of its own.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFoodType;

import java.util.List;

public class FoodTypeAdapter extends BambooBaseAdapter<EntityFoodType> {

	public FoodTypeAdapter(Context context, List<EntityFoodType> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_lv_type;
	}

	@Override
	public View getItemView(int position, View convertView) {
		TextView tv = ViewHolder.get(convertView, R.id.text1);
		tv.setText(mListData.get(position).fTname);
		return convertView;
	}

}
