/*
 * Base fragment that hides the soft keyboard through its host activity. It returns early when the
 * fragment is detached, and it falls back to the decor view's window token when nothing has focus.
 */
package com.weldato.shanshice.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 所有碎片的基类
 */
public class BaseFragment extends Fragment {

	/** 收起软键盘 */
	public void hideKeyboard() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
