/*
 * Hosts three sub-screens in R.id.fragment_info and switches between them with a top radio group.
 * The record screen is shown first, from onActivityCreated, before the listener is attached. Each
 * child fragment is created and handed to FrgtManager with a tag on its first selection. It is
 * then kept in a field, so later selections reuse that instance.
 */
package com.weldato.shanshice.frgt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.frgt.info.FoodFriendFrgt;
import com.weldato.shanshice.frgt.info.GroupFrgt;
import com.weldato.shanshice.frgt.info.RecordInfoFrgt;
import com.weldato.shanshice.ui.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class InfoFrgt extends BaseFragment{
	public static final String TAG="InfoFrgt";
	
	@ViewInject(R.id.rgroup_top_info)
	private RadioGroup mRgTopInfo;
	private RecordInfoFrgt mFrgtRecord;
	private FoodFriendFrgt mFrgtFoodFriend;
	private GroupFrgt mFrgtGroup;
	private MainActivity mActivity;


	public static InfoFrgt newInstance(){
		return new InfoFrgt();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException; FrgtManager
		// gets it for every add, show and hide.
		this.mActivity = (MainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frgt_info, null);
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the record screen before the listener exists, so this first display does not go
		// through hideAll.
		showRecord();
		initFrgt();
	}
	
	private void initFrgt() {
		mRgTopInfo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Hides every child created so far, so only the chosen one stays visible; an id
				// not in the switch leaves all of them hidden.
				hideAll();
				switch (checkedId) {
				case R.id.rbtn_info:
					showRecord();
					break;
					
				case R.id.rbtn_friend_info:
					showFriend();
					break;
					
				case R.id.rbtn_group_info:
					showGroup();
					break;
				}
			}
		});
	}
	
	private void showRecord(){
		// Created and added only once; later calls just show the instance kept in the field.
		if (mFrgtRecord==null) {
			mFrgtRecord=RecordInfoFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtRecord, "RecordInfoFrgt", R.id.fragment_info);
		}
		FrgtManager.showFragment(mActivity, mFrgtRecord);
	}
	
	private void showFriend(){
		if (mFrgtFoodFriend==null) {
			mFrgtFoodFriend=FoodFriendFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtFoodFriend, "FoodFriendFrgt", R.id.fragment_info);
		}
		FrgtManager.showFragment(mActivity, mFrgtFoodFriend);
	}
	
	private void showGroup(){
		if (mFrgtGroup==null) {
			mFrgtGroup=GroupFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtGroup, "GroupFrgt", R.id.fragment_info);
		}
		FrgtManager.showFragment(mActivity, mFrgtGroup);
	}
	
	/**
	 * Children still null were never added, so they are skipped.
	 */
	private void hideAll(){
		if (mFrgtRecord!=null) {
			FrgtManager.hideFragment(mActivity, mFrgtRecord);
		}
		if (mFrgtFoodFriend!=null) {
			FrgtManager.hideFragment(mActivity, mFrgtFoodFriend);
		}
		if (mFrgtGroup!=null) {
			FrgtManager.hideFragment(mActivity, mFrgtGroup);
		}
	}
}
