/*
 * Lists EntityFoodMetarial items on the item_lv_home row layout with an image, the fName and the
 * remark text. addAll appends and clearAll empties, and both refresh the list.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFoodMetarial;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FoodMetarialAdapter extends BambooBaseAdapter<EntityFoodMetarial> {

private BitmapUtils mBitmapUtils;
	
	public FoodMetarialAdapter(Context context, List<EntityFoodMetarial> data) {
		super(context, data);
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	public void addAll(List<EntityFoodMetarial> lists){
		mListData.addAll(lists);
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike the clear methods in ArrangeShareAdapter and DevAdapter, this one refreshes the list
	 * right away.
	 */
	public void clearAll(){
		mListData.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_lv_home;
	}

	@Override
	public View getItemView(int position, View convertView) {
		EntityFoodMetarial metarial = mListData.get(position);
		ImageView iv = ViewHolder.get(convertView, R.id.item_iv_pic_home);
		TextView tvTitle = ViewHolder.get(convertView, R.id.item_tv_title_home);
		TextView tvContext = ViewHolder.get(convertView, R.id.item_tv_content_home);
		// The image is requested from the BitmapUtils that BitmapHelp.getBitmapUtils supplied,
		// using imgUrl as is.
		mBitmapUtils.display(iv, metarial.imgUrl);
		tvTitle.setText(metarial.fName);
		tvContext.setText(metarial.remark);
		return convertView;
	}

}
