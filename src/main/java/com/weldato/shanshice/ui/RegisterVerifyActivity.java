/*
 * Runs the phone-number SMS check used for both registration and password recovery. The verify
 * button asks SMSSDK to send a code. The right-hand "next" label validates the phone and the code
 * before moving on. The "type" extra read in onCreate picks the title and the next screen: 2 leads
 * to ForgetPwdActivity and any other value to RegisterCommitActivity. Both receive the phone under
 * the key "string", and this screen then finishes.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**手机号短信验证：注册第一步，也用于忘记密码
 * @note 没有"type"为注册，type为2是忘记密码
 * */
public class RegisterVerifyActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.common_tv_right)
	private TextView mTvRight;
	@ViewInject(R.id.phone_et)
	private EditText mEtPhone;
	@ViewInject(R.id.num_et)
	private EditText mEtCode;
	@ViewInject(R.id.btn_verify)
	private Button mBtnVerify;

	/**0 注册, 2 忘记密码*/
	private int miType = 0;

	@Override
	public int getLayoutId() {
		return R.layout.activity_register_verify;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing extras or a missing key leave miType at 0, which is the registration flow.
			miType = bundle.getInt("type", 0);
		}
		ViewUtils.inject(this);
		initViews();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(miType == 2 ? R.string.title_forget : R.string.str_photo_verify);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(R.string.str_next);
		mImgBtnBack.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mBtnVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnBack)) {
			finish();
		} else if (v.equals(mBtnVerify)) { // 获取验证码
			String phone = mEtPhone.getText().toString().trim();
			// Only emptiness after trimming is checked here, not the number's format.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.str_phone_empty, Toast.LENGTH_SHORT).show();
			} else {
				SMSSDK.sendCode(phone);
				show(R.string.smssdk_virificaition_code_sent);
			}
		} else if (v.equals(mTvRight)) { // 下一步
			hideKeyboard();
			String phone = mEtPhone.getText().toString().trim();
			String code = mEtCode.getText().toString().trim();
			// Checks run in order phone, code, then SMSSDK.checkCode, so only the first failing
			// one is reported.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.str_phone_empty, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, R.string.str_code_empty, Toast.LENGTH_SHORT).show();
			} else if (!SMSSDK.checkCode(phone, code)) {
				show(R.string.smssdk_virificaition_code_wrong);
			} else {
				Bundle bundle = new Bundle();
				// The next screen reads the verified phone from the key "string".
				bundle.putString("string", phone);
				if (miType == 2) {
					toActivity(ForgetPwdActivity.class, bundle);
				} else {
					toActivity(RegisterCommitActivity.class, bundle);
				}
				// Finishing removes this screen from the back stack, so pressing back on the next
				// screen does not return here.
				finish();
			}
		}
	}
}
