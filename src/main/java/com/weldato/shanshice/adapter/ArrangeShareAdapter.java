/*
 * Binds EntityFood items into shared-dish rows showing an image, the name, geographyName, a day
 * string built from createTime and the score. Items are appended with addAll, which refreshes the
 * list.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.utils.SSCtools;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ArrangeShareAdapter extends BambooBaseAdapter<EntityFood> {

	private BitmapUtils mBitmapUtils;
	
	public ArrangeShareAdapter(Context context, List<EntityFood> data) {
		super(context, data);
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	/**
	 * Empties the data without notifying the list, so the view keeps its old rows until a later
	 * call such as addAll triggers a refresh.
	 */
	public void clearAll(){
		mListData.clear();
	}
	
	
	public void addAll(List<EntityFood> lists){
		mListData.addAll(lists);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getItemResource() {
		return R.layout.item_lv_arrange_share;
	}

	
	
	@Override
	public View getItemView(int position, View convertView) {
		ImageView iv = ViewHolder.get(convertView, R.id.item_iv_pic_share);
		TextView tvName = ViewHolder.get(convertView, R.id.item_tv_title_share);
		TextView tvLocation = ViewHolder.get(convertView, R.id.item_tv_content_share);
		TextView tvTime = ViewHolder.get(convertView, R.id.item_tv_time_share);
		TextView tvScore = ViewHolder.get(convertView, R.id.item_tv_score_share);
		EntityFood food = mListData.get(position);
		
		mBitmapUtils.display(iv, food.imgUrl);
		tvName.setText(food.dName);
		tvLocation.setText(food.geographyName);
		// SSCtools.transformDateToDayString turns the raw createTime into the day text shown here.
		tvTime.setText(SSCtools.transformDateToDayString(food.createTime));
		// Concatenation makes the score text, since setText with a bare int would look up a
		// resource id.
		tvScore.setText(food.pTPoint+"");
		return convertView;
	}
}
