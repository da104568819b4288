/*
 * Shows the signed-in user's profile in the register layout, with the password row hidden, so it
 * can be viewed and edited. On creation it injects the views, wires the click listeners and sets
 * up the camera helper for the header image. It then fetches the profile for the app-wide UID and
 * fills the form. Health, flavor and city are picked in other activities. When an intent carrying
 * a "result" extra reaches the running activity, onNewIntent passes it to handleIntent, which
 * updates the field and label that match the result's runtime type. Sex is picked in place from a
 * two-item dialog.
 */
package com.weldato.shanshice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityCity;
import com.weldato.shanshice.entity.EntityFlavor;
import com.weldato.shanshice.entity.EntityHealth;
import com.weldato.shanshice.entity.EntityUserDetail;
import com.weldato.shanshice.entity.body.BodyUserDetail;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.camera.CameraFacade;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	
	@ViewInject(R.id.common_tv_right)
	private TextView mTvRight;
	
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.et_nickname)
	private EditText mEtNickName;
	@ViewInject(R.id.iv_header)
	private ImageView mIvHeader;
	@ViewInject(R.id.et_intro)
	private EditText mEtIntro;
	@ViewInject(R.id.tv_sex)
	private TextView mTvSex;
	@ViewInject(R.id.et_age)
	private EditText mEtAge;
	@ViewInject(R.id.et_height)
	private EditText mEtHeight;
	@ViewInject(R.id.et_weight)
	private EditText mEtWeight;
	@ViewInject(R.id.tv_city)
	private TextView mTvCity;
	@ViewInject(R.id.et_job)
	private EditText mEtJob;
	@ViewInject(R.id.tv_health)
	private TextView mTvHealth;
	@ViewInject(R.id.tv_flavor)
	private TextView mTvFlavor;
	
	@ViewInject(R.id.linear_pwd)
	private LinearLayout mLlPwd;
	@ViewInject(R.id.rl_header)
	private RelativeLayout mRlHeader;
	
	private AppContext mAppContext;
	/**
	 * Starts as the first dialog item, which is also the item the sex dialog preselects.
	 */
	private String mStrSex = "男";
	private BitmapUtils mBitmapUtils;
	private String mStrPhone="";
	private String mStrImg="";
	
	private ProgressDialog mDialog;
	/**
	 * Set only when an EntityCity result is delivered; the fetched profile writes the city label
	 * but not this field.
	 */
	private String mStrCity;
	
	private CameraFacade mCameraFacade;
	
	/**
	 * Each of these three holds the last result delivered for its picker and stays null until one
	 * arrives.
	 */
	private EntityHealth mEntityHealth;
	private EntityFlavor mEntityFlavor;
	private EntityCity mEntityCity;
	
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_register_commit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAppContext = AppContext.getInstance();
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		// Injection must come before initViews, which dereferences the injected fields.
		ViewUtils.inject(this);
		
		initViews();
		// Runs after initViews because getUserInfoByUID shows mDialog, which initViews creates.
		initDatas();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent() in handleIntent return the new extras
		// instead of those that first started the activity.
		setIntent(intent);
		handleIntent();
	}
	private void handleIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key yields null, which fails every instanceof test below, so nothing
			// changes.
			Serializable serializable = bundle.getSerializable("result");
			if (serializable instanceof EntityHealth) {
				mEntityHealth = (EntityHealth) serializable;
				mTvHealth.setText(mEntityHealth.name);
			} else if (serializable instanceof EntityFlavor) {
				mEntityFlavor = (EntityFlavor) serializable;
				mTvFlavor.setText(mEntityFlavor.tName);
			}else if (serializable instanceof EntityCity) {
				mEntityCity = (EntityCity) serializable;
				mStrCity = mEntityCity.cname;
				// The city label takes the picked city's cname, overwriting the city loaded from
				// the server.
				mTvCity.setText(mStrCity);
			}
		}
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		
		getUserInfoByUID();
	}
	
	
	@Override
	public void initViews() {
		mDialog = new ProgressDialog(this);
		
		mTvTitle.setText(R.string.set_set);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(R.string.str_commit);
		mLlPwd.setVisibility(View.GONE);
		mImgBtnBack.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mImgBtnBack.setOnClickListener(this);
		mTvHealth.setOnClickListener(this);
		mTvFlavor.setOnClickListener(this);
		mTvSex.setOnClickListener(this);
		mRlHeader.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		
		mCameraFacade = CameraFacade.getInstance();
		// The camera helper is a shared instance bound to this activity here, and onClick later
		// asks it to show when the header row is tapped.
		mCameraFacade.init(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view with an injected field, so only those views react.
		if (v.equals(mImgBtnBack)) {
			finish();
		}else if (v.equals(mTvRight)){
		}else if (v.equals(mTvHealth)){
			toActivity(HealthActivity.class);
		}else if (v.equals(mTvFlavor)){
			toActivity(FlavorActivity.class);
		}else if (v.equals(mTvSex)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String[] items = new String []{"男", "女"};
			// Index 0 is always preselected, whatever the current sex is; the picked index selects
			// from items, so tapping the second entry sets "女".
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mStrSex = items[which];
					mTvSex.setText(mStrSex);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else if (v.equals(mRlHeader)) {
			mCameraFacade.show();
		}else if (v.equals(mTvCity)) {
			toActivity(CityActivity.class);
		}
	}
	
	
	/**获取用户信息*/
	private void getUserInfoByUID(){
		mDialog.setMessage("正在获取用户信息...");
		// The dialog is shown before the request, and both callbacks dismiss it.
		mDialog.show();
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID", mAppContext.mStrUid);
		
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetUserInfoByUID", params, new BambooCallBackAdapter(){
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// The dialog is dismissed only if it is still up; an empty result then leaves the
				// form unchanged.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				String result = responseInfo.result;
				LogUtils.d("userInfo:"+result);
				if (!TextUtils.isEmpty(result)) {
					BodyUserDetail body = (BodyUserDetail) GsonQuick.fromJsontoBean(result, BodyUserDetail.class);
					// Only errCode "2002" fills the form from data; any other code shows errMsg
					// instead.
					if ("2002".equals(body.errCode)) {
						EntityUserDetail user = body.data;

						mEtNickName.setText(user.uNeName);
						mEtIntro.setText(user.remark);
						// Appending "" turns each number into text, so an age of 25 becomes "25".
						mEtAge.setText(user.age+"");
						mTvSex.setText(user.sex);
						mEtHeight.setText(user.high+"");
						mEtWeight.setText(user.weight+"");
						mTvCity.setText(user.city);
						mEtJob.setText(user.job);
						// The flavor label shows the numeric tid here, while a flavor picked later
						// shows its tName.
						mTvFlavor.setText(user.tid+"");
						// The header image is loaded only when a URL is present; otherwise the
						// layout's default image stays.
						if (!TextUtils.isEmpty(user.headImg)) {
							mBitmapUtils.display(mIvHeader, user.headImg);
						}
						
					}else{
						show(body.errMsg);
					}
					
				}
			}
		});
	}
	
}
