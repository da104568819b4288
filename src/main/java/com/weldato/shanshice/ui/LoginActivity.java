/*
 * Signs a user in. The name, password and push registration ID are POSTed to the app server. On
 * errCode "2002" the raw response, password and name are saved to shared preferences, the chat SDK
 * login is started, AppContext is marked logged in and MainActivity opens. The chat login reports
 * through one shared callback: success stops PPTimer and syncs contacts, blacklist and groups into
 * local storage, and failure starts PPTimer. Each contact's nickname and avatar come from a
 * separate GET, and its index letter is derived from that nickname. onNewIntent refills the name
 * field when another screen returns here with a "string" extra.
 */
package com.weldato.shanshice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.body.BodyUser;
import com.weldato.shanshice.entity.body.BodyUserDetail;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.EMCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.bzy.PPTimer;
import com.weldato.shanshice.utils.camera.SharePreferenceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.tv_register_login)
	private TextView mTvRegister;
	@ViewInject(R.id.tv_forget_login)
	private TextView mTvForget;
	@ViewInject(R.id.et_name_login)
	private EditText mEtName;
	@ViewInject(R.id.et_pwd_login)
	private EditText mEtPwd;
	@ViewInject(R.id.btn_login)
	private Button mBtnLogin;
	@ViewInject(R.id.imgBtn_delete)
	private ImageButton mImgBtnDelete;
	/**
	 * Login name handed back through onNewIntent; it is only copied into the name field.
	 */
	private String mStrPhone;
	private ProgressDialog mDialog;
	/**
	 * After a successful server login, holds the raw response body, the password and the user
	 * name.
	 */
	private SharePreferenceUtil mSharePreference;
	private AppContext mAppContext;
	/**
	 * Credentials of the last successful server login, kept so the Handler can repeat the chat
	 * login with them.
	 */
	private String mStrUsername;
	private String mStrPwd;
	/**
	 * Local contact store. It receives the placeholder entry and each contact whose info lookup
	 * succeeds.
	 */
	UserDao userDao;
	/**
	 * Login name to User map, replaced by a new HashMap on each contact sync and filled later by
	 * the info callbacks.
	 */
	Map<String, User> userlist;

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
		mSharePreference = new SharePreferenceUtil(this);
		userDao = new UserDao(this);
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return these extras instead of the ones the
		// activity was first created with.
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mStrPhone = bundle.getString("string");
			mEtName.setText(mStrPhone);
			mImgBtnDelete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.str_login);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mBtnLogin.setOnClickListener(this);
		mTvRegister.setOnClickListener(this);
		mTvForget.setOnClickListener(this);
		mImgBtnBack.setOnClickListener(this);
		mDialog = new ProgressDialog(this);
		// Keeps the clear button visible only while the name field contains text.
		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mImgBtnDelete.setVisibility(View.GONE);
				} else {
					mImgBtnDelete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mImgBtnDelete.setOnClickListener(this);
		mDialog.setMessage("请等待...");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnLogin)) {
			// The keyboard is hidden before validation, so any toast below is not covered by it.
			hideKeyboard();
			String name = mEtName.getText().toString();
			String pwd = mEtPwd.getText().toString();
			// Only emptiness is checked here; there is no length rule like the one on the password
			// reset screen.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, R.string.str_username_empty,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.str_pwd_empty, Toast.LENGTH_SHORT)
						.show();
			} else {
				login(name, pwd);
			}
		} else if (v.equals(mTvRegister)) {
			// Register and forgot password both open RegisterVerifyActivity; the only difference
			// is the "type" 2 extra on the forgot path.
			toActivity(RegisterVerifyActivity.class);
		} else if (v.equals(mTvForget)) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			toActivity(RegisterVerifyActivity.class, bundle);
		} else if (v.equals(mImgBtnBack)) {
			finish();
		} else if (v.equals(mImgBtnDelete)) {
			// Clearing the name makes the watcher hide this button again.
			mEtName.setText("");
			mEtPwd.setText("");
		}
	}
	/**
	 * Created with the activity, so it is bound to the main thread's looper. Each handled message
	 * that finds the chat SDK logged out posts another, and the chain ends only once isLoggedIn
	 * returns true. The retry relies on mStrUsername and mStrPwd, which are set only after a
	 * successful server login.
	 */
	private Handler handle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 未登录时重试登录，并在35秒后再次检查
			if(!EMChat.getInstance().isLoggedIn()){
				EMChatManager.getInstance().login(mStrUsername, mStrPwd, myAdapter);
				handle.sendEmptyMessageDelayed(0, 35*1000);
			}
		}
	};

	/**
	 * 功能：登录
	 */
	private void login(final String name, final String pwd) {
		// When isNetWork returns false the method does nothing further; no dialog appears and
		// nothing is sent.
		if (isNetWork()) {
			mDialog.show();
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			params.addBodyParameter("UserUDID", JPushInterface.getRegistrationID(this));
			params.addBodyParameter("ULoginName", name);
			params.addBodyParameter("ULoginPwd", pwd);
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/Login", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							mDialog.dismiss();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							mDialog.dismiss();
							String result = responseInfo.result;
							LogUtils.d("login-result:" + result);
							if (!TextUtils.isEmpty(result)) {
								BodyUser user = (BodyUser) GsonQuick.fromJsontoBean(
										result, BodyUser.class);
								if ("2002".equals(user.errCode)) {
									// Order matters here. Credentials are persisted and copied to
									// the retry fields before the chat login starts. That login is
									// asynchronous, so the context update and MainActivity launch
									// happen without waiting for its result.
									JPushInterface.resumePush(mAppContext);
									mSharePreference.setUser(result);
									mSharePreference.setPassword(pwd);
									mSharePreference.setUserName(name);
									mStrUsername=name;
									mStrPwd=pwd;
									EMChatManager.getInstance().login(name, pwd, myAdapter);
									mAppContext.mbIsLogin = true;
									mAppContext.setUserName(name);
									// On errCode "2002", user.data must be present; its fields are
									// copied into the shared AppContext.
									mAppContext.mStrUid = user.data.uid;
									mAppContext.mStrLoginName = user.data.uLoginName;
									mAppContext.mStrUeName = user.data.uNeName;
									toActivity(MainActivity.class);
								} else {
									show(user.errMsg);
								}
							}
						}
					});
		}
	}
	/**
	 * A single instance, shared by the first chat login and every Handler retry.
	 */
	private MyEMCallBackAdapter myAdapter=new MyEMCallBackAdapter();
	private class MyEMCallBackAdapter extends EMCallBackAdapter{

		@Override
		public void onSuccess() {
			super.onSuccess();
			// PPTimer is stopped on chat success and started on each failure; what it runs is
			// defined in PPTimer.
			PPTimer.getInstance().stop();
			LogUtils.d("hx:login success");
			try {
				// A failed sync is only printed, and the chat login still counts as successful.
				processContactsAndGroups();
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(int code, String message) {
			super.onError(code, message);
			LogUtils.d("hx:login fail");
			PPTimer.getInstance().start();
		}
	}
	

	/**
	 * Runs inside the chat success callback. A placeholder contact "item_new_friends" is saved
	 * with a localized nickname, then one info GET is started per contact name. Those requests
	 * finish later, so userlist is still empty when this method returns. The blacklist is then
	 * fetched and saved, and groups are fetched. Any of these SDK calls may throw
	 * EaseMobException.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);
		
		userDao.saveContact(newFriends);
		// 获取好友列表，并且保存到本地db
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		EMLog.d("roster", "contacts size: " + usernames.size());
		userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			getUserInfoByULoginName(username, user);
		}
		
	
		// 获取黑名单列表,并且保存到本地db
		List<String> blackList = EMContactManager.getInstance().getBlackListUsernamesFromServer();
		EMContactManager.getInstance().saveBlackList(blackList);
		
		// 获取群聊列表，并且保存到本地db
		EMGroupManager.getInstance().getGroupsFromServer();
	
	}
	
	/**
	 * Copies uNeName and headImg into the given User and computes its header. Only then is the
	 * user added to userlist and saved. A response that fails to parse or has another errCode
	 * leaves the contact out of both.
	 */
	private void getUserInfoByULoginName(final String ULoginName,final User user){
		HttpTools http=HttpTools.getInstance();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("ULoginName", ULoginName);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetUserInfoByULoginName", params, new BambooCallBackAdapter(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result=responseInfo.result;
				LogUtils.d("getUserInfoByULoginName"+result);
				if(!TextUtils.isEmpty(result)){
					BodyUserDetail body=(BodyUserDetail)GsonQuick.fromJsontoBean(result, BodyUserDetail.class);
					// The null check covers a parse that yields no object.
					if(body != null && "2002".equals(body.errCode)){
						user.setNick(body.data.uNeName);
						user.setAvatar(body.data.headImg);
						setUserHeader(ULoginName, user);
						userlist.put(ULoginName, user);
						userDao.saveContact(user);
					}
				}
			}
			
		});
	}
	
	/**
	 * The index letter comes from the nickname if it is non-empty, otherwise from the username.
	 * The placeholder entry gets "" and a leading digit gives "#". Otherwise it is the first
	 * letter of the first character's converted target, uppercased, and any result outside a–z
	 * after lowercasing becomes "#". Examples: nick "8ball" gives "#"; a first character whose
	 * target starts with "w" gives "W"; one whose target starts with "_" gives "#".
	 */
	protected void setUserHeader(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}

		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			// Lowercased only for the range test; the stored header stays uppercase.
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

}
