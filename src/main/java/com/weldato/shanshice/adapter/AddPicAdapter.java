/*
 * Backs a picture grid whose items are image URL strings, with the final cell always drawn as the
 * add-photo button instead of an image. Callers add, add in bulk or remove URLs, and each change
 * refreshes the grid. The real picture list is read back through getImgLists.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPicAdapter extends BambooBaseAdapter<String> {

private BitmapUtils mBitmapUtils;
	
	public AddPicAdapter(Context context, List<String> data) {
		super(context, data);
		mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_gv_addpic;
	}
	
	/**
	 * Inserts at the front, so whatever entry sits last stays last and keeps its button role.
	 */
	public void add(String url){
		mListData.add(0, url);
		notifyDataSetChanged();
	}
	
	/**
	 * Bulk insert also goes to the front, for the same reason as add.
	 */
	public void addAll(List<String> lists){
		mListData.addAll(0,lists);
		notifyDataSetChanged();
	}

	/**
	 * Copies out only non-null, non-empty URLs into a new list and leaves the backing list
	 * untouched.
	 */
	public List<String> getImgLists(){
		List<String> lists = new ArrayList<String>();
		for (String url : mListData) {
			if(url!=null&&!"".equals(url)){
				lists.add(url);
			}
		}
		return lists;
	}
	
	public void remove(int position){
		mListData.remove(position);
		notifyDataSetChanged();
	}
	
	public List<String> getAll(){
		return mListData;
	}
	
	@Override
	public View getItemView(int position, View convertView) {
		ImageView iv = ViewHolder.get(convertView, R.id.item_gv_pic);
		String url = mListData.get(position);
		// the last cell is the "add photo" button
		if(position==mListData.size()-1){
			iv.setImageResource(R.drawable.pic_add_photo);
		}else{
			mBitmapUtils.display(iv, url);
		}
		return convertView;
	}
}
