/*
 * Hosts four child fragments in the R.id.fragment_arrange container and switches between them with
 * a top RadioGroup. Each child is built lazily the first time its button is chosen. It is passed
 * to FrgtManager.addFragment once with a fixed tag, and after that only to showFragment or
 * hideFragment, so a child keeps its state across switches. onActivityCreated shows the "mine"
 * child first and then wires the listener. From then on, every check change hides all children
 * created so far before showing the selected one.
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
import com.weldato.shanshice.frgt.arrange.ArrangeDevelopFrgt;
import com.weldato.shanshice.frgt.arrange.ArrangeMineFrgt;
import com.weldato.shanshice.frgt.arrange.ArrangeSharedFrgt;
import com.weldato.shanshice.frgt.arrange.ArrangeStandardFrgt;
import com.weldato.shanshice.ui.MainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**    
 * “安排”中的Fragment
 */
public class ArrangeFrgt extends BaseFragment {

	public static final String TAG = "ArrangeFrgt";
	
	@ViewInject(R.id.rgroup_top_arrange)
	public RadioGroup mRgTop;
	
	/**
	 * Set in onAttach and handed to every FrgtManager call, so no show or hide may run before
	 * attach; a host that is not a MainActivity fails the cast.
	 */
	private MainActivity mActivity;
	/**
	 * Each child field stays null until its button is first chosen, which is why hideAll checks
	 * every one for null.
	 */
	private ArrangeMineFrgt mFrgtMine;
	private ArrangeDevelopFrgt mFrgtDev;
	private ArrangeSharedFrgt mFrgtShared;
	private ArrangeStandardFrgt mFrgtStandard;

	public static ArrangeFrgt newInstance(){
		return new ArrangeFrgt();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout's own root layout_* attributes are not applied against the
		// container, which is left unused.
		View view = inflater.inflate(R.layout.frgt_arrange, null);
		// Fills the @ViewInject fields such as mRgTop; this must happen before initFrgt touches
		// mRgTop in onActivityCreated.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first visible child is chosen here, not by the RadioGroup's check state, and no
		// check-change event is needed for it.
		showMine();
		initFrgt();
	}

	/**
	 *	初始化RadioGroup按钮
	 * */
	private void initFrgt() {
		mRgTop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Hiding first keeps only one child visible. For example, going from mine to dev
				// hides mine, then builds, adds and shows dev. An unmatched id leaves every child
				// hidden.
				hideAll();
				switch (checkedId) {
					case R.id.rbtn_mine_arrange:
						showMine();
						break;
						
					case R.id.rbtn_dev_arrange:
						showDev();
						break;
						
					case R.id.rbtn_standard_arrange:
						showStandard();
						break;
						
					case R.id.rbtn_share_arrange:
						showShared();
						break;
						
					default:
						break;
				}
			}

		});

	}

	/**
	 *	展示“我的安排”Fragment
	 * */
	private void showMine() {
		// The null check means the child is created and added only once per ArrangeFrgt; later
		// calls only pass it to showFragment.
		if (mFrgtMine == null) {
			mFrgtMine = ArrangeMineFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtMine, "ArrangeMineFrgt", R.id.fragment_arrange);
		}
		FrgtManager.showFragment(mActivity, mFrgtMine);
	}

	/**
	 *	展示“开发”Fragment
	 * */
	private void showDev() {
		if (mFrgtDev == null) {
			mFrgtDev = ArrangeDevelopFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtDev, "ArrangeDevelopFrgt", R.id.fragment_arrange);
		}
		FrgtManager.showFragment(mActivity, mFrgtDev);
	}

	/**
	 *	展示“分享”Fragment
	 * */
	private void showShared() {
		if (mFrgtShared == null) {
			mFrgtShared = ArrangeSharedFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtShared, "ArrangeSharedFrgt", R.id.fragment_arrange);
		}
		FrgtManager.showFragment(mActivity, mFrgtShared);
	}

	/**
	 *	展示“标准安排”Fragment
	 * */
	private void showStandard() {
		if (mFrgtStandard == null) {
			mFrgtStandard = ArrangeStandardFrgt.newInstance();
			FrgtManager.addFragment(mActivity, mFrgtStandard, "ArrangeStandardFrgt", R.id.fragment_arrange);
		}
		FrgtManager.showFragment(mActivity, mFrgtStandard);
	}
	
	/**
	 *	隐藏所有Fragment
	 * */
	private void hideAll() {
		// Only children that already exist are hidden; the ones never selected have nothing to
		// hide.
		if (mFrgtMine != null) {
			FrgtManager.hideFragment(mActivity, mFrgtMine);
		}
		if (mFrgtDev != null) {
			FrgtManager.hideFragment(mActivity, mFrgtDev);
		}
		if (mFrgtShared != null) {
			FrgtManager.hideFragment(mActivity, mFrgtShared);
		}
		if (mFrgtStandard != null) {
			FrgtManager.hideFragment(mActivity, mFrgtStandard);
		}
	}
	
	
}
