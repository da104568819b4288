/*
 * Shared base for screens. onCreate sets the layout from getLayoutId, and each subclass then
 * injects its views and calls initViews and initDatas itself. The class also provides screen jumps
 * with optional extras, short toasts, hiding the soft keyboard, and a network check that shows a
 * toast when there is no connection.
 */
package com.weldato.shanshice.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.utils.NetworkUtils;

/**
 * 所有界面的基类：设置布局、跳转、提示、收起键盘、检查网络
 * @note 子类在自己的onCreate里注入控件并调用initViews()
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	/** 界面布局 */
	public abstract int getLayoutId();

	/** 初始化控件 */
	public abstract void initViews();

	/** 加载数据，子类按需覆盖 */
	public void initDatas() {
	}

	/** 跳转界面 */
	public void toActivity(Class<?> cls) {
		toActivity(cls, null);
	}

	/**
	 * 跳转界面，bundle作为extras
	 * @note 已在栈中的界面被提到前台，通过onNewIntent收到bundle
	 */
	public void toActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void show(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void show(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** 收起软键盘 */
	public void hideKeyboard() {
		// When nothing has focus, the decor view still supplies a window token, so the keyboard
		// can still be hidden.
		View view = getCurrentFocus();
		if (view == null) {
			view = getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 网络是否可用，不可用时提示 */
	public boolean isNetWork() {
		// Callers use a false result to skip a request, because the toast below has already told
		// the user.
		if (NetworkUtils.checkNetState(this)) {
			return true;
		}
		show(R.string.str_check_network);
		return false;
	}
}
