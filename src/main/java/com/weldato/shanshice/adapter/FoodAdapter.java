package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFood;

import java.util.List;

/**
 * Adapter for EntityFood items on the item_lv_home layout that binds no data; getItemView hands
 * back the row view unchanged.
 */
public class FoodAdapter extends BambooBaseAdapter<EntityFood> {

	public FoodAdapter(Context context, List<EntityFood> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_lv_home;
	}

	@Override
	public View getItemView(int position, View convertView) {
		return convertView;
	}

}
