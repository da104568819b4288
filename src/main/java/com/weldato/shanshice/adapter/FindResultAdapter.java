/*
 * Lists EntityFriend search results with an avatar, name, remark, distance plus time, and a label
 * chosen by type. The first miEat entries, set through setEatPerson, form a kept block: addAll
 * inserts at a given index, and clear trims everything after that block.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFriend;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FindResultAdapter extends BambooBaseAdapter<EntityFriend> {

	/**
	 * Count of leading entries that clear keeps.
	 */
	private int miEat;
	private BitmapUtils mBitmapUtils;
	
	public FindResultAdapter(Context context, List<EntityFriend> data) {
		super(context, data);
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	public void setEatPerson(int person){
		this.miEat = person;
	}
	
	public void addAll(int index,List<EntityFriend> lists){
		mListData.addAll(index,lists);
		notifyDataSetChanged();
	}
	
	// drops every entry after the first miEat ones
	public void clear(){
		// Removing at i shifts the rest left, so i-- retries the same index. For example, with
		// size 5 and miEat 2, index 2 is removed three times, leaving 2 items. No refresh is sent.
		for (int i=miEat;i<mListData.size();i++) {
			mListData.remove(i);
			i--;
		}
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_lv_find;
	}

	@Override
	public View getItemView(int position, View convertView) {
		ImageView iv = ViewHolder.get(convertView, R.id.item_iv_pic_find);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
		TextView tvRemark = ViewHolder.get(convertView, R.id.tv_remark);
		TextView tvInfo = ViewHolder.get(convertView, R.id.tv_info);
		TextView tvPerson = ViewHolder.get(convertView, R.id.tv_person);
		EntityFriend entity = mListData.get(position);
		mBitmapUtils.display(iv, entity.headImg);
		tvName.setText(entity.uNeName);
		tvRemark.setText(entity.remark);
		tvInfo.setText(entity.distance+" | "+entity.showTime);
		// Types 1 and 3 show their label and type 2 hides it; any other value leaves the label as
		// the recycled row had it.
		if(entity.type==1){
			tvPerson.setText("吃过的人");
			tvPerson.setVisibility(View.VISIBLE);
		}else if(entity.type==2){
			tvPerson.setVisibility(View.GONE);
		}else if(entity.type==3){
			tvPerson.setText("附近的人");
			tvPerson.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
