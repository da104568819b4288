/*
 * Serves the last step of registration when the "type" extra is 0, and profile editing when it is
 * greater than 0. Registration checks the passwords and posts the form to the Registered endpoint.
 * Editing first loads the account with GetUserInfoByUID into `user`, then posts the edited `user`
 * to UpdateUserInfo. Health, flavor and city come back from picker screens through onNewIntent and
 * are kept in the lists, `mStrCity` and `user`. A camera or gallery result is uploaded, and the
 * returned file URL is stored in `mStrImg` and `user.headImg`.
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
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityCity;
import com.weldato.shanshice.entity.EntityFile;
import com.weldato.shanshice.entity.EntityFlavor;
import com.weldato.shanshice.entity.EntityHealth;
import com.weldato.shanshice.entity.EntityUserDetail;
import com.weldato.shanshice.entity.body.BodyFile;
import com.weldato.shanshice.entity.body.BodyUserDetail;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.NetworkUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**注册最后一步
 * @note 有可能是 完善个人信息
 * */
public class RegisterCommitActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.common_tv_title)
	private TextView 			mTvTitle ;
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton 		mImgBtnBack ;
	@ViewInject(R.id.common_tv_right)
	private TextView 			mTvRight ;
	@ViewInject(R.id.et_nickname)
	private EditText 			mEtNickName ;
	
	@ViewInject(R.id.linear_pwd)
	private LinearLayout 		mLlPwd ;
	@ViewInject(R.id.et_pwd)
	private EditText 			mEtPwd ;
	@ViewInject(R.id.et_re_pwd)
	private EditText 			mEtRePwd ;
	@ViewInject(R.id.rl_header)
	private RelativeLayout 		mRlHeader ;
	@ViewInject(R.id.et_height)
	private EditText 			mEtHeight ;
	@ViewInject(R.id.et_weight)
	private EditText 			mEtWeight ;
	@ViewInject(R.id.et_age)
	private EditText 			mEtAge ;
	@ViewInject(R.id.et_intro)
	private EditText 			mEtIntro ;
	@ViewInject(R.id.et_job)
	private EditText 			mEtJob ;
	
	@ViewInject(R.id.iv_header)
	private ImageView 			mIvHeader ;
	@ViewInject(R.id.tv_sex)
	private TextView 			mTvSex ;
	@ViewInject(R.id.tv_health)
	private TextView 			mTvHealth ;
	@ViewInject(R.id.tv_flavor)
	private TextView 			mTvFlavor ;
	@ViewInject(R.id.tv_city)
	private TextView 			mTvCity ;
	
	private BitmapUtils 		mBitmapUtils ;
	/**
	 * The sex defaults to the first of the two options, which is also the item the sex dialog
	 * preselects. `mStrCity` stays empty until a city is picked, and it is sent as City on
	 * registration.
	 */
	private String 				mStrSex = "男" , mStrCity = "" ;
	private List<EntityHealth> 	mListHealth ;
	private List<EntityFlavor> 	mListFlavor ;
	private EntityCity 			mEntityCity ;
	/**
	 * `mStrPhone` comes from the "string" extra; it is sent as the login name and passed on to the
	 * login screen. `mStrImg` stays empty until an upload succeeds and is sent as HeadImg.
	 */
	private String 				mStrPhone = "" , mStrImg = "" ;
	private ProgressDialog 		mDialog ;
	private AppContext 			mAppContext ;
	@Override
	public int getLayoutId() {
		return R.layout.activity_register_commit ;
	}
	/** 0 注册,  >0 修改 个人信息*/
	private int miType = 0 ;
	/**
	 * The extras are read before initViews because initViews hides the password row based on
	 * `miType`. Injection must run before initViews because the view fields stay null until then.
	 * initDatas runs last because it shows `mDialog`, which initViews creates. Starting the
	 * activity without extras makes `bundle` null here.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0) ;
		Bundle bundle = getIntent().getExtras() ;
		mStrPhone = bundle.getString("string") ;
		miType = bundle.getInt("type", 0) ;
		mBitmapUtils = BitmapHelp.getBitmapUtils(this) ;
		mAppContext = AppContext.getInstance() ;
		ViewUtils.inject(this) ;
		initViews() ;
		initDatas() ;
	}
	@Override
	public void initDatas() {
		super.initDatas() ;
		if( miType > 0 ) { // 完善 个人信息
			getUserInfoByUID();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent) ;
		handleIntent() ;
	}

	private void handleIntent() {
		Bundle bundle = getIntent().getExtras() ;
		if( null != bundle ) {
			// Here "type" names the picker that answered: 1 is flavor, 2 is health, 3 is city. A
			// missing key reads as 0 and matches no branch.
			int type = bundle.getInt("type");
			if( type == 1 ) { // 口味列表
				mListFlavor = (List<EntityFlavor>) bundle.getSerializable("result") ;
				StringBuilder builder = new StringBuilder() ;
				if( null != mListFlavor ) {
					for (EntityFlavor flavor : mListFlavor) {
						builder.append( flavor.tName + "," ) ;
					}
					String text = builder.toString() ;
					// Drops the trailing comma: flavors "A" and "B" build "A,B,", and the label
					// shows "A,B". An empty list gives "", so the label keeps its earlier text.
					if( text.length() > 1 ) {
						mTvFlavor.setText(text.substring(0,text.length()-1));
					}
					// Both commit and update send TID from the flavor label, not from `tid`.
					if( user != null )user.tid = text ;
				}
				
			} else if( type == 2 ) { // 健康列表
				mListHealth = (List<EntityHealth>) bundle.getSerializable("result");
				if( mListHealth != null ) {
					StringBuilder builder = new StringBuilder();
					for (EntityHealth health : mListHealth) {
						builder.append( health.name + ",") ;
					}
					String text = builder.toString() ;
					if( text.length() > 1 ) {
						mTvHealth.setText(text.substring(0,text.length()-1));
					}
					if( user != null ) {
						// The list is cleared and refilled, so repeated picks replace the earlier
						// choice instead of adding to it.
						if( user.hNid == null )user.hNid = new ArrayList<EntityHealth>() ;
						
						user.hNid.clear();
						user.hNid.addAll( mListHealth )  ;
					}
				}
			} else if( type == 3 ) { // 城市列表
				// `mStrCity` feeds City when registering; `user.city` feeds City when editing.
				mEntityCity = (EntityCity) bundle.getSerializable("result");
				mStrCity = mEntityCity.cname ;
				mTvCity.setText( mStrCity ) ;
				if( user != null ) {
					user.city = mEntityCity.cname ;
				}
			}
		}
	}
	@Override
	public void initViews() {
		mTvTitle.setText(R.string.str_register) ;
		mImgBtnBack.setVisibility( View.VISIBLE);
		mTvRight.setVisibility( View.VISIBLE );
		mTvRight.setText( R.string.str_commit );
		mTvRight.setOnClickListener(this);
		mImgBtnBack.setOnClickListener(this);
		mTvHealth.setOnClickListener(this);
		mTvFlavor.setOnClickListener(this);
		mTvSex.setOnClickListener(this);
		mRlHeader.setOnClickListener(this);
		mTvCity.setOnClickListener(this);
		mCameraFacade = CameraFacade.getInstance();
		mCameraFacade.init(this);
		mDialog = new ProgressDialog(this );
		mDialog.setMessage("请等待...");
		// The password row is hidden when editing, because onClick reads the password fields only
		// when `miType` is 0.
		if( miType > 0 )mLlPwd.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each branch is chosen by comparing the clicked view with a field, so every view
		// registered in initViews needs a branch here.
		if( v.equals( mTvRight )) { // 注册
			String name = mEtNickName.getText().toString() ;
			if( TextUtils.isEmpty( name)) 
				Toast.makeText(this, R.string.str_nickname_empty, Toast.LENGTH_SHORT).show();
			else {
				String h = mEtHeight.getText().toString() ;
				String w = mEtWeight.getText().toString() ;
				String a = mEtAge.getText().toString() ;
				String j = mEtJob.getText().toString() ;
				// The checks run in order: password empty, then length outside 5 to 12 inclusive,
				// then repeat empty or different. A 4-character password is rejected, and a
				// 12-character one passes. commit runs only when all three pass.
				if( miType == 0 ) {
					String pw = mEtPwd.getText().toString() ;
					String rp = mEtRePwd.getText().toString() ;
					if( TextUtils.isEmpty( pw) )
						 Toast.makeText(this, R.string.str_pwd_empty, Toast.LENGTH_SHORT).show();
					else if( pw.length() < 5 || pw.length() > 12 ) 
						Toast.makeText(this, R.string.str_pwd_length, Toast.LENGTH_SHORT).show();
					else if( TextUtils.isEmpty( rp) ||  !pw.equals(rp))
						Toast.makeText(this, R.string.str_repwd_empty, Toast.LENGTH_SHORT).show();
					else commit(name, pw, h, w, a, j, mEtIntro.getText().toString());
				} else if( user != null ) {
					user.uNeName = name ;
					user.sex = mStrSex ;
					// A blank height, weight or age is stored as 0; otherwise the text is parsed
					// as an integer.
					user.high = TextUtils.isEmpty(h) ? 0 : Integer.valueOf(h);
					user.weight = TextUtils.isEmpty(w) ? 0 : Integer.valueOf(w);
					user.age = TextUtils.isEmpty(a) ? 0 : Integer.valueOf(a);
					user.job = j ;
					user.remark = mEtIntro.getText().toString();
					update(user);
				}
			}
		} else if( v.equals( mImgBtnBack)) { // 返回
			finish();
		} else if( v.equals(mTvHealth)) { // 健康状况
			toActivity( HealthActivity.class );
		} else if( v.equals( mTvFlavor)) { // 口味
			toActivity( FlavorActivity.class );
		} else if( v.equals( mTvSex )) { // 性别
			AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
			final String items[] = new String[]{"男","女"} ;
			// Index 0 is preselected each time the dialog opens, whatever sex is currently set.
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mStrSex = items[which] ;
					mTvSex.setText( mStrSex );
					dialog.dismiss();
				}
			});
			builder.create().show() ;
		} else if( v.equals(mRlHeader)) { // 头像
			// The picture comes back through onActivityResult, which displays it and starts the
			// upload.
			mCameraFacade.show();
		} else if( v.equals(mTvCity)) { // city
			toActivity( CityActivity.class );
		}
	}
	/**提交注册*/
	private void commit(String name, String pw, String h, String w, String a, String j, String remark) {
		// Without a network connection only a toast appears and nothing is sent.
		if( !NetworkUtils.checkNetState(this) )Toast.makeText(this, R.string.str_check_network, Toast.LENGTH_SHORT).show();
		else {
			mDialog.show() ;
			HttpTools tools = HttpTools.getInstance() ;
			RequestParams params = new RequestParams(); 
			params.addBodyParameter("UNeName", name );
			params.addBodyParameter("ULoginName", mStrPhone );
			params.addBodyParameter("ULoginPwd", pw);
			params.addBodyParameter("HeadImg", mStrImg);
			params.addBodyParameter("Sex", mStrSex);
			// A blank height, weight or age is sent as "0"; the job is sent exactly as typed.
			params.addBodyParameter("High", TextUtils.isEmpty(h) ? "0" : h );
			params.addBodyParameter("Weight", TextUtils.isEmpty(w) ? "0" : w );
			params.addBodyParameter("Job", j );
			params.addBodyParameter("Age", TextUtils.isEmpty(a) ? "0" : a );
			
			params.addBodyParameter("City", mStrCity );
			
			StringBuilder builder = new StringBuilder() ;
			// Health ids are joined with a trailing comma, so ids 3 and 7 give "3,7,", and no
			// selection gives "".
			if( mListHealth != null ) {
				for (EntityHealth entityHealth : mListHealth) {
					builder.append( entityHealth.id + ",");
				}
			}
			String hnids = builder.toString() ;
			if( TextUtils.isEmpty(hnids))hnids = "" ;
			params.addBodyParameter("HNID", hnids );
			// TID is whatever the flavor label shows, meaning the trimmed names from the last
			// flavor pick.
			params.addBodyParameter("TID", mTvFlavor.getText().toString() );
			params.addBodyParameter("Remark", remark );
			// The push registration ID from JPushInterface is sent with the account.
			params.addBodyParameter("UserUDID", JPushInterface.getRegistrationID(this) );
			
			tools.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/Registered", params, new BambooCallBackAdapter() {
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					mDialog.dismiss();
				}
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					mDialog.dismiss();
					String text = responseInfo.result ;
					LogUtils.d("register:"+text);
					if( !TextUtils.isEmpty(text)) {
						EntityBase entityBase = (EntityBase) GsonQuick.fromJsontoBean(text, EntityBase.class );
						// Only an errCode of "2002" opens LoginActivity, with the phone under
						// "string"; any other code shows errMsg. An empty response only closes the
						// dialog.
						if( "2002".equals(entityBase.errCode) ) {
							Bundle bundle = new Bundle() ;
							bundle.putString("string", mStrPhone);
							toActivity( LoginActivity.class,bundle);
						} else 
							Toast.makeText(RegisterCommitActivity.this, entityBase.errMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Created and initialised in initViews, so it is non-null once the screen is built.
	 */
	private CameraFacade mCameraFacade ;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( mCameraFacade != null ) {
			// Every result, whatever its request code, goes to the facade together with
			// `mIvHeader`. The upload starts only on RESULT_OK.
			mCameraFacade.onActivityResult( requestCode, resultCode, data, mIvHeader );
			if( resultCode == RESULT_OK){
				upload();
			}
		}
	}
	/**
	 * Sends the facade's current picture file. On "2002" with data, the first entry's URL becomes
	 * `mStrImg` and, when editing, `user.headImg`. No dialog is shown, and a failure leaves the
	 * previous URL in place. commit reads `mStrImg` when it sends, so a registration sent before
	 * the upload finishes carries the old value.
	 */
	private void upload() {
		HttpTools tools = HttpTools.getInstance() ;
		RequestParams params = new RequestParams() ;
		params.addBodyParameter("file", new File( mCameraFacade.getCurrentPicture() ));
		tools.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/UplodFile", params, new BambooCallBackAdapter() {
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String text = responseInfo.result ;
				LogUtils.d("upload:"+text);
				if( !TextUtils.isEmpty(text)) {
					BodyFile body = (BodyFile) GsonQuick.fromJsontoBean(text, BodyFile.class) ;
					if( "2002".equals(body.errCode)) {
						if( body.data != null ) {
							EntityFile file = body.data.get(0) ;
							mStrImg = file.fileUrl ;
							if( user != null ) user.headImg = mStrImg ;
						}
					}
				}
			};
		});
	}
	// 获取用户详细资料
	private void getUserInfoByUID() {
		mDialog.setMessage("正在获取用户信息...");
		mDialog.show() ;
		HttpTools tools = HttpTools.getInstance() ;
		RequestParams params = new RequestParams() ;
		params.addQueryStringParameter("UID", mAppContext.mStrUid);
		// The Time value changes on every call, so each request URL is different.
		params.addQueryStringParameter("Time", System.currentTimeMillis()+"" );
		tools.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetUserInfoByUID", params, new BambooCallBackAdapter() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// The dialog is closed only if it is still showing.
				if( mDialog.isShowing() )mDialog.dismiss();
				String text = responseInfo.result ;
				LogUtils.d("userInfo:"+text);
				if( !TextUtils.isEmpty(text)) {
					BodyUserDetail body = (BodyUserDetail) GsonQuick.fromJsontoBean(text, BodyUserDetail.class);
					if( "2002".equals( body.errCode)) {
						// Assigning `user` enables edit-mode submission and lets later picker
						// results and uploads write into it.
						user = body.data ;
						mEtNickName.setText( user.uNeName );
						mEtIntro.setText( user.remark );
						mEtAge.setText( user.age +"");
						mTvSex.setText( user.sex );
						mStrSex = user.sex ;
						mEtHeight.setText( user.high + "" );
						mEtWeight.setText( user.weight + "" );
						mTvCity.setText( user.city );
						mEtJob.setText( user.job );
						StringBuilder builder = new StringBuilder() ;
						if( user.hNid != null ) {
							for (EntityHealth entityHealth : user.hNid) {
								builder.append( entityHealth.name + ",");
							}
							String health = builder.toString() ;
							if(!TextUtils.isEmpty(health)) {
								health = health.substring(0, health.length()-1) ;
								mTvHealth.setText(health);
							}
						}
						// Sets the flavor label from the loaded `tid`; update sends this label as
						// TID unless a new flavor pick replaces it.
						mTvFlavor.setText( user.tid+ "");
						if( !TextUtils.isEmpty(user.headImg)) {
							mBitmapUtils.display(mIvHeader, user.headImg );
						}
					} else 
						show(body.errMsg);
				}
			}
		});
	}
	/**
	 * Stays null in registration mode and is set only by getUserInfoByUID. onClick, handleIntent
	 * and upload then change its fields in place.
	 */
	EntityUserDetail user = null ;
	/**修改用户信息*/
	private void update(EntityUserDetail user) {
		LogUtils.d("user-img:"+user.headImg );
		HttpTools tools = HttpTools.getInstance() ;
		RequestParams params = new RequestParams() ;
		params.addBodyParameter("UID", user.uid+"");
		params.addBodyParameter("UNeName", user.uNeName);
		params.addBodyParameter("HeadImg", user.headImg);
		params.addBodyParameter("Sex", user.sex);
		params.addBodyParameter("High", user.high+"");
		params.addBodyParameter("Weight", user.weight+"");
		params.addBodyParameter("Job", user.job+"");
		params.addBodyParameter("Age", user.age+"");
		params.addBodyParameter("City", user.city+"");
		StringBuilder builder = new StringBuilder() ;
		if( user.hNid != null ) {
			for (EntityHealth entityHealth : user.hNid) {
				builder.append( entityHealth.id + ",");
			}
		}
		String hnids = builder.toString() ;
		if( TextUtils.isEmpty(hnids))hnids = "" ;
		params.addBodyParameter("HNID", hnids );
		params.addBodyParameter("TID", mTvFlavor.getText().toString() );
		params.addBodyParameter("Remark", user.remark+"");
		tools.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/UpdateUserInfo",params, new BambooCallBackAdapter() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String text = responseInfo.result ;
				LogUtils.d("update:"+text);
				if( !TextUtils.isEmpty(text)) {
					EntityBase base = (EntityBase) GsonQuick.fromJsontoBean(text, EntityBase.class) ;
					// On "2002" a confirmation is shown and the screen closes; any other code
					// shows errMsg and the screen stays open.
					if( "2002".equals(base.errCode)) {
						show("修改信息成功");
						finish();
					} else 
						show(base.errMsg);
				}
			};
		});
	}
}
