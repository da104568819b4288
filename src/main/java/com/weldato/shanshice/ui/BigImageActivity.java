/*
 * Shows one image full size: onCreate takes its URL from the "string" extra, injects the
 * ImageView, and passes both to the BitmapUtils instance supplied by BitmapHelp for display.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BigImageActivity extends BaseActivity {
	@ViewInject(R.id.iv_big)
	private ImageView mIvBig;

	private String mStrUrl;
	private BitmapUtils mBitmapUtils;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bigimg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStrUrl = getIntent().getExtras().getString("string");
		ViewUtils.inject(this);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		mBitmapUtils.display(mIvBig, mStrUrl);
	}

	/**
	 * Left empty because onCreate already sets up the only view.
	 */
	@Override
	public void initViews() {

	}

}
