/*
 * Inflates the dosage-input layout and looks up its field and two buttons once, in the
 * constructor, then hands them out through getters.
 */
package com.weldato.shanshice.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.weldato.shanshice.R;

/**
 * 输入食材用量的对话框
 * @note 确定、取消的点击由调用方设置，输入框内容由调用方读取和清空
 */
public class PrintDialog extends Dialog {

	private EditText mEtInput;
	private View mViewOk;
	private View mViewCancel;

	public PrintDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_dialog_edit);
		mEtInput = (EditText) findViewById(R.id.et_dosage);
		mViewOk = findViewById(R.id.tv_ok);
		mViewCancel = findViewById(R.id.tv_cancel);
	}

	/**
	 * Uses the app's dialog style; the public constructor with a theme allows other styles.
	 */
	public static PrintDialog createDialog(Context context) {
		return new PrintDialog(context, R.style.MyDialogStyle);
	}

	public EditText getEditText() {
		return mEtInput;
	}

	public View getOkView() {
		return mViewOk;
	}

	public View getCancelView() {
		return mViewCancel;
	}
}
