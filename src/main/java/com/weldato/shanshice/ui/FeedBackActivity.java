/*
 * Sends user feedback: text plus an optional photo. Choosing a photo through CameraFacade uploads
 * it at once and keeps the returned URL in mStrImg; the commit button then posts UID, that URL and
 * the text. mStrImg starts as "", so feedback without a photo sends an empty ImgUrl, and each new
 * upload replaces the previous URL.
 */
package com.weldato.shanshice.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFile;
import com.weldato.shanshice.entity.body.BodyFile;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.camera.CameraFacade;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.iv_add)
	private ImageView mIvAdd;
	@ViewInject(R.id.et_content)
	private EditText mEtContent;
	@ViewInject(R.id.btn_commit)
	private Button mBtnCommit;
	private CameraFacade mCameraFacade;
	private ProgressDialog mDialog;
	private AppContext mAppContext;
	/**
	 * Holds the URL from the latest successful upload; the empty default is what gets sent when no
	 * photo was added.
	 */
	private String mStrImg = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mAppContext = AppContext.getInstance();
		mCameraFacade = CameraFacade.getInstance();
		mCameraFacade.init(this);
		mDialog = new ProgressDialog(this);
		initViews();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.set_feedback);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mImgBtnBack)){
			finish();
		}else if (v.equals(mIvAdd)) {
			mCameraFacade.show();
		}else if (v.equals(mBtnCommit)) {
			// Sends the text as typed, with no empty check here.
			addViewBox(mEtContent.getText().toString());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mCameraFacade!=null){
			// The facade receives mIvAdd along with the result and handles it before any upload
			// begins.
			mCameraFacade.onActivityResult(requestCode, resultCode, data, mIvAdd);
			// Uploads on any OK result, whatever the request code.
			if(resultCode==RESULT_OK){
				upload();
			}
		}
	}

	/**
	 * 提交反馈数据
	 */
	private void addViewBox(String content) {
		mDialog.setMessage("正在提交数据...");
		mDialog.show();
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", mAppContext.mStrUid);
		// Sends the URL of the latest finished upload, or "" if there is none.
		params.addBodyParameter("ImgUrl", mStrImg);
		params.addBodyParameter("Context", content);
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/AddViewBox", params, new BambooCallBackAdapter(){

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d(result);
				if(!TextUtils.isEmpty(result)){
					EntityBase b=(EntityBase) GsonQuick.fromJsontoBean(result, EntityBase.class);
					// Only errCode "2002" closes the screen; any other reply shows the server's
					// errMsg and keeps the form.
					if("2002".equals(b.errCode)){
						show("反馈成功");
						finish();
					}else{
						show(b.errMsg);
					}
				}
				
			}});
	}
	/**
	 * 图片上传
	 */
	private void upload() {
		// 上传完成前不能提交，否则反馈里没有图片地址
		mDialog.setMessage("正在上传...");
		mDialog.show();
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		// Reads the path the facade stored while handling the result, so this must run after
		// onActivityResult has passed the result on.
		params.addBodyParameter("file", new File(mCameraFacade.getCurrentPicture()));
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/UplodFile", params, new BambooCallBackAdapter(){

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				mDialog.dismiss();
				String result = responseInfo.result;
				LogUtils.d(result);
				if(!TextUtils.isEmpty(result)){
					BodyFile b=(BodyFile) GsonQuick.fromJsontoBean(result, BodyFile.class);
					if("2002".equals(b.errCode)){
						// Only the first returned file is used; if the reply has no data, mStrImg
						// keeps its earlier value.
						if(b.data!=null){
							EntityFile d = b.data.get(0);
							mStrImg=d.fileUrl;
						}
					}
				}
			}
			
			
		});
	}
}
