/*
 * Shows the fragment for whichever bottom tab is checked, with FrgtManager putting it in
 * R.id.fragment, and remembers that tab in the shared AppContext.miCheckId. The checked-change
 * listener records the tab only when FrgtManager.showTab reports success. checkTab restores the
 * remembered tab on creation and whenever the activity is reused through onNewIntent.
 */
package com.weldato.shanshice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.frgt.FrgtManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**主界面：首页、安排、消息、发现、我的 五个标签页*/
public class MainActivity extends BaseActivity {

	/**底部标签栏，碎片里也用它切换标签*/
	@ViewInject(R.id.rgroup_bottom)
	public RadioGroup mRgBottom;

	private AppContext mAppContext;

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppContext must be fetched before initViews, because checkTab reads miCheckId from it.
		mAppContext = AppContext.getInstance();
		ViewUtils.inject(this);
		initViews();
	}

	/**
	 * 其他界面回到主界面(登录、退出登录、分享完成)时，显示AppContext中记下的标签页
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this newer one.
		setIntent(intent);
		checkTab();
	}

	@Override
	public void initViews() {
		mRgBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (FrgtManager.showTab(MainActivity.this, checkedId, R.id.fragment)) {
					mAppContext.miCheckId = checkedId;
				}
			}
		});
		checkTab();
	}

	/**选中AppContext.miCheckId对应的标签，没有时选首页*/
	private void checkTab() {
		int checkId = mAppContext.miCheckId;
		if (checkId == 0) {
			checkId = R.id.rbtn_bottom_home;
		}
		// When the wanted button is already checked, RadioGroup.check fires no change event, so
		// the fragment is shown directly instead.
		if (mRgBottom.getCheckedRadioButtonId() == checkId) {
			FrgtManager.showTab(this, checkId, R.id.fragment);
		} else {
			mRgBottom.check(checkId);
		}
	}
}
