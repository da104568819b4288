/*
 * Lists EntityCity names using the shared item_lv row layout and hides that layout's checkbox, so
 * each row shows only cname.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityCity;

import java.util.List;

public class CityAdapter extends BambooBaseAdapter<EntityCity> {

	public CityAdapter(Context context, List<EntityCity> data) {
		super(context, data);
	}
	@Override
	public int getItemResource() {
		return R.layout.item_lv;
	}

	@Override
	public View getItemView(int position, View convertView) {
		TextView tv = ViewHolder.get(convertView, R.id.item_tv_name);
		CheckBox cbo = ViewHolder.get(convertView, R.id.item_cbo);
		tv.setText(mListData.get(position).cname);
		// The checkbox is hidden here rather than left out because the same layout serves the
		// checkable FlavorAdapter and HealthAdapter rows.
		cbo.setVisibility(View.GONE);
		return convertView;
	}

}
