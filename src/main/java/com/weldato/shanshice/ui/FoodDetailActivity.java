/*
 * Shows the detail screen for one food item. onCreate reads an ID from the launching intent's
 * "string" extra and injects the annotated views. It then wires the title bar and fetches the item
 * with a GET. The response fills the two images, the name and the description, so the request is
 * started only after initViews has prepared the views the callback writes to.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.body.BodyMetarialDetail;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 功能：食材详情
 */
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_imgBtn_right)
	private ImageButton mImgBtnRight;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.tv_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_content)
	private TextView mTvContent;
	@ViewInject(R.id.iv_big)
	private ImageView mIvBig;
	@ViewInject(R.id.iv_small_fooddetail)
	private ImageView mIvSmall;
	/**
	 * Food ID taken from the "string" extra; sent unchanged as the FID query parameter.
	 */
	private String mStrFid;
	/**
	 * Image loader obtained from BitmapHelp; the same imgUrl is loaded into both the large and the
	 * small image view.
	 */
	private BitmapUtils mBitmapUtils;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_food_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before injection. getExtras() must be non-null here, so this screen has to be
		// started with a bundle carrying "string".
		mStrFid=getIntent().getExtras().getString("string");
		// Injection has to come before initViews and initDatas, because both touch the @ViewInject
		// fields.
		ViewUtils.inject(this);
		mBitmapUtils=BitmapHelp.getBitmapUtils(this);
		initViews();
		initDatas();
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		getFoodInfo();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.str_food_detail);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		mImgBtnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mImgBtnBack)){
			finish();
		}else if(v.equals(mImgBtnRight)){
			
		}
	}
	
	/**
	 * Sends FID as a query string. Only a non-empty body whose errCode is "2002" fills the screen,
	 * using imgUrl for both images, fName for the title text and remark for the content. Any other
	 * errCode shows errMsg through BaseActivity.show, and an empty body changes nothing.
	 */
	private void getFoodInfo(){
		HttpTools http=HttpTools.getInstance();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("FID", mStrFid);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetFoodInfo", params, new BambooCallBackAdapter(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result=responseInfo.result;
				LogUtils.d("foodInfo:"+result);
				if(!TextUtils.isEmpty(result)){
					BodyMetarialDetail body=(BodyMetarialDetail)GsonQuick.fromJsontoBean(result,BodyMetarialDetail.class);
					// The literal comes first in equals, so a null errCode takes the else branch
					// instead of throwing.
					if("2002".equals(body.errCode)){
						mBitmapUtils.display(mIvBig,body.data.imgUrl);
						mBitmapUtils.display(mIvSmall,body.data.imgUrl);
						mTvName.setText(body.data.fName);
						mTvContent.setText(body.data.remark);
					}else{
						show(body.errMsg);
					}
				}
			}
		});
	}

}
