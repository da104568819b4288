/*
 * Fragment with one image button that opens the dish development screen. It keeps its host as a
 * MainActivity from onAttach. Once the activity is created, it wires the button to that activity's
 * toActivity, so the jump brings an instance already in the stack to the front.
 */
package com.weldato.shanshice.frgt.arrange;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.ui.DevActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * “安排”中的“开发”：进入开发新菜品
 */
public class ArrangeDevelopFrgt extends BaseFragment {

	public static final String TAG = "ArrangeDevelopFrgt";

	@ViewInject(R.id.imgBtn_arrange_dev)
	private ImageButton mImgBtnDev;

	private MainActivity mActivity;

	public static ArrangeDevelopFrgt newInstance() {
		return new ArrangeDevelopFrgt();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast throws ClassCastException if the fragment is attached to any other kind of
		// activity.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgt_arrange_develop, null);
		// Injection fills mImgBtnDev from the inflated view, and onActivityCreated depends on that
		// field.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mImgBtnDev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.toActivity(DevActivity.class);
			}
		});
	}
}
