/*
 * Resets the password for the login name passed in the "string" extra. The title bar's right-hand
 * text is the submit button, and the two password fields are checked locally before a POST is
 * sent. A progress dialog covers the request and is dismissed in both the success and failure
 * callbacks. When errCode is "2002" the server message is shown and LoginActivity is opened with
 * the same login name under "string". LoginActivity's onNewIntent reads that extra to fill its
 * name field.
 */
package com.weldato.shanshice.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.NetworkUtils;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 功能：忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.common_tv_right)
	private TextView mTvRight;
	@ViewInject(R.id.et_original)
	private EditText mEtOriginal;
	@ViewInject(R.id.et_new)
	private EditText mEtNew;
	/**
	 * Login name (phone) from the launching intent, sent as ULoginName in the reset request.
	 */
	private String mStrPhone;
	private AppContext mAppContext;
	/**
	 * Created in initViews and shared by both callbacks of updatePwd, which must each dismiss it.
	 */
	private ProgressDialog mDialog;
	@Override
	public int getLayoutId() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null here, so callers have to supply a bundle with "string".
		mStrPhone=getIntent().getExtras().getString("string");
		mAppContext=AppContext.getInstance();
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.title_forget);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(R.string.str_commit);
		mImgBtnBack.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mDialog=new ProgressDialog(this);
		mDialog.setMessage("请等待...");
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mImgBtnBack)){
			finish();
		}else if(v.equals(mTvRight)){
			// The two fields act as password and confirmation. The checks below require equal
			// text, and only newPwd is sent.
			String oriPwd=mEtOriginal.getText().toString();
			String newPwd=mEtNew.getText().toString();
			// Checks stop at the first failure: empty first field, then a length outside 5..12
			// inclusive (4 or 13 characters fail, 5 and 12 pass), then an empty or different
			// second field. The length is checked on one field only, but the equality check makes
			// it hold for both.
			if(TextUtils.isEmpty(oriPwd)){
				Toast.makeText(this,R.string.str_pwd_empty, Toast.LENGTH_SHORT).show();
			}else if(oriPwd.length()<5||oriPwd.length()>12){
				Toast.makeText(this,R.string.str_pwd_length, Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(newPwd)||!oriPwd.equals(newPwd)){
				Toast.makeText(this,R.string.str_repwd_empty, Toast.LENGTH_SHORT).show();
			}else{
				updatePwd(newPwd);
			}
		}
	}
	
	
	/**
	 * With no network it only shows a toast; the dialog is not shown and nothing is sent.
	 */
	private void updatePwd(String newPwd){
		if(!NetworkUtils.checkNetState(this)){
			Toast.makeText(this,R.string.str_check_network, Toast.LENGTH_SHORT).show();
		}else{
			mDialog.show();
			HttpTools http=HttpTools.getInstance();
			RequestParams params=new RequestParams();
			// Both values go as form body parameters of the POST, not as a query string.
			params.addBodyParameter("ULoginName", mStrPhone);
			params.addBodyParameter("NewULoginPwd", newPwd);
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/ResetPwd", params,new BambooCallBackAdapter(){
				
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// Without this the dialog would stay on screen after a failed request.
					mDialog.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					// Dismissed before parsing so the dialog also closes when the body is empty.
					mDialog.dismiss();
					String result=responseInfo.result;
					LogUtils.d("update:"+result);
					if(!TextUtils.isEmpty(result)){
						EntityBase base=(EntityBase)GsonQuick.fromJsontoBean(result, EntityBase.class);
						if("2002".equals(base.errCode)){
							show(base.errMsg);
							Bundle bundle=new Bundle();
							bundle.putString("string", mStrPhone);
							// toActivity is BaseActivity's helper; the bundle carries the login
							// name so the login screen can prefill it.
							toActivity(LoginActivity.class,bundle);
						}else{
							Toast.makeText(ForgetPwdActivity.this, base.errMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

}
