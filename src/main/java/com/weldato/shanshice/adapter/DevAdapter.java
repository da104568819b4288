/*
 * Lists FoodMaterial items with an image, a name and an add button. Tapping the button hands that
 * row's material to the OnAddFoodMaterialListener the caller set, if any. addAll appends and
 * refreshes, while clear empties the list without refreshing.
 */
package com.weldato.shanshice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.db.FoodMaterial;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.weldato.shanshice.utils.bzy.CustomBitmapLoadCallBack;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DevAdapter extends BambooBaseAdapter<FoodMaterial> {

	private BitmapUtils mBitmapUtils;
	private OnAddFoodMaterialListener mListener;
	
	public void setOnAddFoodMaterialListener(OnAddFoodMaterialListener listener){
		this.mListener = listener;
	}
	
	public DevAdapter(Context context, List<FoodMaterial> data) {
		super(context, data);
		this.mBitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	public void addAll(List<FoodMaterial> lists){
		mListData.addAll(lists);
		notifyDataSetChanged();
	}
	
	/**
	 * No notify is sent here, so the list refreshes only on a later addAll or another data change.
	 */
	public void clear(){
		mListData.clear();
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_lv_dev;
	}

	@Override
	public View getItemView(int position, View convertView) {
		FoodMaterial material = mListData.get(position);
		ImageView iv = ViewHolder.get(convertView, R.id.item_iv_food_material);
		TextView tv = ViewHolder.get(convertView, R.id.item_tv_name_material);
		ImageButton imgBtnAdd = ViewHolder.get(convertView, R.id.item_imgBtn_add);
		// The tag carries the material bound now, so a recycled row's button reports its current
		// item, not the one it first showed.
		imgBtnAdd.setTag(material);
		imgBtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FoodMaterial material = (FoodMaterial) v.getTag();
				// Clicks made before a listener is set are ignored.
				if(mListener!=null){
					mListener.add(material);
				}
			}
		});
		mBitmapUtils.display(iv, material.getImgUrl(), new CustomBitmapLoadCallBack());
		tv.setText(material.getfName());
		return convertView;
	}
	/**
	 * Callback the host implements to receive materials chosen with the add button.
	 */
	public interface OnAddFoodMaterialListener{
		public void add(FoodMaterial material);
	}
}
