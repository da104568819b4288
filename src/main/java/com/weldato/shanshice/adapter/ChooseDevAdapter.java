/*
 * Keeps a row of chosen FoodMaterial items, each with an image, a name and a "+" label on every
 * item except the last. Items can be added at the front, appended in bulk or removed by position.
 * isExist lets callers check whether a material with the same fid is already present.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.db.FoodMaterial;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.weldato.shanshice.utils.bzy.CustomBitmapLoadCallBack;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ChooseDevAdapter extends BambooBaseAdapter<FoodMaterial> {

	private BitmapUtils mBitmapUtils;
	
	public ChooseDevAdapter(Context context, List<FoodMaterial> data) {
		super(context, data);
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	/**
	 * Inserting at index 0 keeps the current last item last, so it keeps its empty label.
	 */
	public void add(FoodMaterial material){
		mListData.add(0,material);
		notifyDataSetChanged();
	}
	
	public void addAll(List<FoodMaterial> lists){
		mListData.addAll(lists);
		notifyDataSetChanged();
	}
	
	public void remove(int pos){
		mListData.remove(pos);
		notifyDataSetChanged();
	}
	
	/**
	 * Scans linearly and returns true at the first item whose getFid matches; an empty list gives
	 * false.
	 */
	public boolean isExist(FoodMaterial material){
		boolean flag = false;
		for (FoodMaterial f : mListData) {
			if(f.getFid()==material.getFid()){
				flag = true;
				return flag;
			}
		}
		return flag;
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_hlv_dev;
	}

	@Override
	public View getItemView(int position, View convertView) {
		ImageView iv = ViewHolder.get(convertView, R.id.item_iv_choose);
		TextView tv = ViewHolder.get(convertView, R.id.item_tv_choose);
		TextView tvAdd = ViewHolder.get(convertView, R.id.item_tv_add);
		FoodMaterial material = mListData.get(position);
		mBitmapUtils.display(iv, material.getImgUrl(), new CustomBitmapLoadCallBack());
		tv.setText(material.getfName());
		// For example, with three items, positions 0 and 1 show "+" and position 2 shows nothing.
		if(position==mListData.size()-1){
			tvAdd.setText("");
		}else{
			tvAdd.setText("+");
		}
		return convertView;
	}

}
