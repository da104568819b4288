/*
 * Shows EntityFood rows with a loaded image, the dish name, the tid text and a score. addAll
 * appends, clearAll empties and remove drops one item, and each of them refreshes the list.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ArrangeMineAdapter extends BambooBaseAdapter<EntityFood> {

	private BitmapUtils mBitmapUtils;
	
	public ArrangeMineAdapter(Context context, List<EntityFood> data) {
		super(context, data);
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	public void addAll(List<EntityFood> foods){
		mListData.addAll(foods);
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_lv_arrange_mine;
	}

	public void clearAll(){
		mListData.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first element that equals food by its equals method; if none matches, nothing
	 * changes except the refresh.
	 */
	public void remove(EntityFood food){
		mListData.remove(food);
		notifyDataSetChanged();
	}
	
	@Override
	public View getItemView(int position, View convertView) {
		ImageView ivImg= ViewHolder.get(convertView, R.id.item_iv_pic_arrange);
		TextView tvTitle = ViewHolder.get(convertView, R.id.item_tv_title_arrange);
		TextView tvContent = ViewHolder.get(convertView, R.id.item_tv_content_arrange);
		TextView tvScore = ViewHolder.get(convertView, R.id.item_tv_score_arrange);
		EntityFood food = mListData.get(position);
		mBitmapUtils.display(ivImg, food.imgUrl);
		tvTitle.setText(food.dName);
		// The score is concatenated into a string so setText receives text; if it were passed as a
		// bare int, setText would read it as a resource id.
		tvScore.setText(food.pTPoint+"");
		tvContent.setText(food.tid);
		return convertView;
	}
}
