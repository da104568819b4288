/*
 * Lets the signed-in user change their password. Tapping the right-hand title text checks the
 * fields in order, original first and then new, and shows a toast for the first one left empty.
 * updatePwd then checks connectivity, shows a progress dialog and POSTs the UID, old password and
 * new password as form fields. A "2002" errCode shows errMsg and closes the screen; any other code
 * toasts errMsg, and a network failure only dismisses the dialog.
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

/**修改密码*/
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	
	@ViewInject(R.id.common_tv_right)
	private TextView mTvRight;
	
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.et_original)
	private EditText mEtOriginal;//原始密码
	@ViewInject(R.id.et_new)
	private EditText mEtNew;//新密码
	
	private ProgressDialog mDialog;
	
	private AppContext mAppContext;
	@Override
	public int getLayoutId() {
		return R.layout.activity_update_pwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
		ViewUtils.inject(this);
		initViews();
	}
	
	@Override
	public void initViews() {
		mTvTitle.setText(R.string.set_updatepwd);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(R.string.str_commit);
		
		mImgBtnBack.setOnClickListener(this);
	    mTvRight.setOnClickListener(this);
	    
	    // The dialog is built once here and reused for every submit.
	    mDialog = new ProgressDialog(this);
	    mDialog.setMessage("请等待...");
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnBack)) {
			finish();
		}else if (v.equals(mTvRight)){//提交修改
			String oriPwd = mEtOriginal.getText().toString();
			String newPwd = mEtNew.getText().toString();
			// Only emptiness is checked; whitespace or an unchanged password still reaches
			// updatePwd.
			if (TextUtils.isEmpty(oriPwd)) {
				Toast.makeText(this, R.string.str_pwd_ori_empty, Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(this, R.string.str_pwd_new_empty, Toast.LENGTH_SHORT).show();
			}else{
				updatePwd(oriPwd, newPwd);
			}
		}
	}
	
	
	/**更新密码*/
	private void updatePwd(String oriPwd,String newPwd){
		// With no network, a toast is shown and no dialog or request is started.
		if (!NetworkUtils.checkNetState(this)) {
			Toast.makeText(this, R.string.str_check_network, Toast.LENGTH_SHORT).show();
		}else {
			mDialog.show();
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			// Body parameters put the passwords in the POST body rather than the query string.
			params.addBodyParameter("UID", mAppContext.mStrUid);
			params.addBodyParameter("ULoginPwd", oriPwd);
			params.addBodyParameter("NewULoginPwd", newPwd);
			
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/UpdateUserPwd", params, new BambooCallBackAdapter(){
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					mDialog.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					// The dialog is dismissed before parsing, so it closes even when the result is
					// empty.
					mDialog.dismiss();
					String result = responseInfo.result;
					LogUtils.d("update:"+result);
					if (!TextUtils.isEmpty(result)) {
						EntityBase body = (EntityBase) GsonQuick.fromJsontoBean(result, EntityBase.class);
						if ("2002".equals(body.errCode)) {
							show(body.errMsg);
							// The activity closes right after showing the message, so the user
							// returns to the previous screen.
							finish();
						}else {
							Toast.makeText(UpdatePwdActivity.this, body.errMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
}
