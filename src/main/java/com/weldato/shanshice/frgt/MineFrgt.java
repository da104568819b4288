/*
 * Shows the signed-in user's account screen inside MainActivity and sends taps on its rows to
 * other activities. ViewUtils binds the views in onCreateView, then onActivityCreated makes this
 * fragment the one click listener for all nine of them, and onClick tells them apart by comparing
 * the clicked view. The logout button clears login state held in AppContext and in
 * SharePreferenceUtil, stops the push and chat sessions, empties the local user table and opens
 * LoginActivity.
 */
package com.weldato.shanshice.frgt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.UserDao;
import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.FeedBackActivity;
import com.weldato.shanshice.ui.FoodActivity;
import com.weldato.shanshice.ui.LoginActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.weldato.shanshice.ui.PersonCenterActivity;
import com.weldato.shanshice.ui.RegisterCommitActivity;
import com.weldato.shanshice.ui.UpdatePwdActivity;
import com.weldato.shanshice.utils.camera.SharePreferenceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MineFrgt extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "MineFragment";

	// define var
	private AppContext mAppContext;
	private MainActivity mActivity;
	/**
	 * Built in onCreateView from the host activity; logout blanks the stored user, password and
	 * user name through it.
	 */
	private SharePreferenceUtil mSharePreference;
	@ViewInject(R.id.linear_account)
	private LinearLayout mLlayoutAccount;
	@ViewInject(R.id.linear_nickname)
	private LinearLayout mLlayoutNickName;
	@ViewInject(R.id.linear_set)
	private LinearLayout mLlayoutSet;
	@ViewInject(R.id.linear_pwd)
	private LinearLayout mLlayoutPwd;
	@ViewInject(R.id.linear_feedback)
	private LinearLayout mLlayoutFeedback;
	@ViewInject(R.id.linear_record)
	private LinearLayout mLlayoutRecord;
	@ViewInject(R.id.linear_link)
	private LinearLayout mLlayoutLink;
	@ViewInject(R.id.linear_food)
	private LinearLayout mLlayoutFood;
	@ViewInject(R.id.btn_loginout)
	private Button mBtnLoginOut;

	@ViewInject(R.id.tv_phone)
	private TextView mTvPhone;

	// initial fragment
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, since toActivity is called on it; any other host makes
		// this cast throw ClassCastException. onAttach runs before onCreateView, so mActivity is
		// already set when SharePreferenceUtil is built there.
		mActivity = (MainActivity) activity;
	}

	public static MineFrgt newInstance() {
		return new MineFrgt();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAppContext = AppContext.getInstance();
		mSharePreference = new SharePreferenceUtil(mActivity);
		View view = inflater.inflate(R.layout.frgt_mine, null);
		// Fills every @ViewInject field from the inflated view; initViews, called from
		// onActivityCreated, depends on these fields being set.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the label always shows the current mStrUeName
		// held in AppContext.
		mTvPhone.setText(mAppContext.mStrUeName);
	}

	private void initViews() {
		mLlayoutAccount.setOnClickListener(this);
		mLlayoutNickName.setOnClickListener(this);
		mLlayoutRecord.setOnClickListener(this);
		mLlayoutFood.setOnClickListener(this);
		mLlayoutLink.setOnClickListener(this);
		mLlayoutFeedback.setOnClickListener(this);
		mLlayoutPwd.setOnClickListener(this);
		mLlayoutSet.setOnClickListener(this);
		mBtnLoginOut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched with equals; the account, daily record and user agreement rows fall
		// through with no action.
		if (v.equals(mLlayoutAccount)) {
			// 我的账户
		} else if (v.equals(mLlayoutNickName)) {
			// 昵称设置
			Bundle bundle = new Bundle();
			// PersonCenterActivity gets the current uid under the key "string".
			bundle.putString("string", mAppContext.mStrUid);
			mActivity.toActivity(PersonCenterActivity.class, bundle);
		} else if (v.equals(mLlayoutRecord)) {
			// 当日记录
		} else if (v.equals(mLlayoutFood)) {
			// 食物数据库
			mActivity.toActivity(FoodActivity.class);
		} else if (v.equals(mLlayoutLink)) {
			// 用户协议
		} else if (v.equals(mLlayoutFeedback)) {
			// 用户反馈
			mActivity.toActivity(FeedBackActivity.class);
		} else if (v.equals(mLlayoutPwd)) {
			// 修改密码
			mActivity.toActivity(UpdatePwdActivity.class);
		} else if (v.equals(mLlayoutSet)) {
			// 设置界面
			Bundle bundle = new Bundle();
			// The settings row opens RegisterCommitActivity, passing type 1 in the bundle.
			bundle.putInt("type", 1);
			mActivity.toActivity(RegisterCommitActivity.class, bundle);

		} else if (v.equals(mBtnLoginOut)) {
			// 退出登录状态
			mAppContext.mbIsLogin = false;
			// Along with the login flag above, the in-memory name and uid are blanked, and the
			// saved user, password and user name are emptied too.
			mAppContext.mStrLoginName = "";
			mAppContext.mStrUid = "";
			mSharePreference.setUser("");
			mSharePreference.setPassword("");
			mSharePreference.setUserName("");
			// The bottom tab selection goes back to the home button. Then the JPush and chat
			// sessions are stopped and the local user table is emptied, and LoginActivity opens
			// only after all of that.
			mAppContext.miCheckId = R.id.rbtn_bottom_home;
			JPushInterface.stopPush(mAppContext);
			EMChatManager.getInstance().logout();
			UserDao usedao = new UserDao(mActivity);
			usedao.deleteUsers();
			mActivity.toActivity(LoginActivity.class);
		}
	}
}
