/*
 * Fills a calendar grid with EntityDate cells, each showing its day and its score followed by the
 * 分 character. The update method replaces the whole data set at once.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityDate;
import com.weldato.shanshice.utils.bzy.LogUtils;

import java.util.List;

public class CalandarAdapter extends BambooBaseAdapter<EntityDate> {

	public CalandarAdapter(Context context, List<EntityDate> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_gv_calandar;
	}

	/**
	 * Logs the old size, then clears and refills the backing list before a single refresh, so the
	 * grid redraws once with only the new dates.
	 */
	public void update(List<EntityDate> datas){
		LogUtils.d("u:"+mListData.size());
		mListData.clear();
		mListData.addAll(datas);
		notifyDataSetChanged();
	}
	
	@Override
	public View getItemView(int position, View convertView) {
		TextView tvDay = ViewHolder.get(convertView, R.id.item_tv_day);
		TextView tvScore = ViewHolder.get(convertView, R.id.item_tv_score);
		EntityDate ca = mListData.get(position);
		tvDay.setText(ca.day);
		tvScore.setText(ca.score+"分");
		return convertView;
	}

}
