/*
 * Static helpers that add, show or hide a fragment in a single transaction, plus the bottom tab
 * switch. showTab maps a bottom button id to its index in TAB_IDS. In one transaction it then
 * shows or creates the fragment stored under the matching TAGS entry and hides every other tab
 * fragment that is visible. Tab fragments are therefore kept alive and reused, not replaced. Every
 * commit allows state loss, so a switch made after the state is saved is not guaranteed to survive
 * a restore, but it does not throw.
 */
package com.weldato.shanshice.frgt;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.weldato.shanshice.R;

/**
 * Fragment的添加、显示、隐藏，以及底部五个标签页的切换
 * @note 标签页碎片以TAG存在FragmentManager中，切换时按TAG取回，没有才新建
 */
public class FrgtManager {

	/** 底部按钮id，与TAGS一一对应 */
	private static final int[] TAB_IDS = { R.id.rbtn_bottom_home, R.id.rbtn_bottom_arrange,
			R.id.rbtn_bottom_info, R.id.rbtn_bottom_find, R.id.rbtn_bottom_mine };
	/**
	 * Index i here is the tag for the tab whose button is TAB_IDS[i]. Reordering one array without
	 * the other pairs the wrong tab with a button.
	 */
	private static final String[] TAGS = { HomeFrgt.TAG, ArrangeFrgt.TAG, InfoFrgt.TAG,
			FindFrgt.TAG, MineFrgt.TAG };

	/** 把fragment加入containerId容器 */
	public static void addFragment(Activity activity, Fragment fragment, String tag, int containerId) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.add(containerId, fragment, tag);
		ft.commitAllowingStateLoss();
	}

	public static void showFragment(Activity activity, Fragment fragment) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

	public static void hideFragment(Activity activity, Fragment fragment) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.hide(fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 在containerId中显示底部按钮checkedId对应的标签页，其余标签页隐藏
	 * @return 是否为底部按钮id
	 */
	public static boolean showTab(Activity activity, int checkedId, int containerId) {
		int index = indexOf(checkedId);
		// An id that is not a bottom button leaves every fragment as it was.
		if (index < 0) {
			return false;
		}
		FragmentManager fm = activity.getFragmentManager();
		// 先执行未完成的事务，以免同一标签页被加两次
		fm.executePendingTransactions();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					ft.add(containerId, newTab(checkedId), TAGS[i]);
				} else {
					ft.show(fragment);
				}
			} else if (fragment != null && !fragment.isHidden()) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		return true;
	}

	private static int indexOf(int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Any id without its own case, including the home button, builds the home tab.
	 */
	private static Fragment newTab(int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_bottom_arrange:
			return ArrangeFrgt.newInstance();
		case R.id.rbtn_bottom_info:
			return InfoFrgt.newInstance();
		case R.id.rbtn_bottom_find:
			return FindFrgt.newInstance();
		case R.id.rbtn_bottom_mine:
			return MineFrgt.newInstance();
		default:
			return HomeFrgt.newInstance();
		}
	}
}
