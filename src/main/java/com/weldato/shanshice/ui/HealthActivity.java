/*
 * Fetches the list of health needs with a GET, shows it in a list and lets the user tick entries.
 * onCreate injects the views, wires the back and confirm controls, then starts the request. The
 * adapter exists only after a response whose errCode is "2002". Confirm passes the checked entries
 * to RegisterCommitActivity under "result", together with "type" set to 2.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.HealthAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityHealth;
import com.weldato.shanshice.entity.body.BodyHealth;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：健康需求
 */
public class HealthActivity extends BaseActivity {
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.common_tv_right)
	private TextView mTvRight;
	@ViewInject(R.id.listview)
	private ListView mLvHealth;
	/**
	 * Null until a successful response arrives. The confirm handler returns early while it is
	 * null, so tapping before the data loads does nothing.
	 */
	private HealthAdapter mAdapterHealth;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_health;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		getHealth();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.title_health);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mTvRight.setText("确定");
		mTvRight.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLvHealth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mTvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mAdapterHealth==null){
					return;
				}
				List<EntityHealth> lists=mAdapterHealth.getCheckedData();
				Bundle bundle=new Bundle();
				// Stored as Serializable, so the runtime class of the list from getCheckedData
				// must implement Serializable or this cast throws ClassCastException.
				bundle.putSerializable("result", (Serializable)lists);
				bundle.putInt("type", 2);
				toActivity(RegisterCommitActivity.class,bundle);
			}
		});
	}
	
	/**
	 * Uses the send overload without RequestParams, since this request has no parameters.
	 */
	private void getHealth(){
		HttpTools http=HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetHealthNeed", new BambooCallBackAdapter(){
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result=responseInfo.result;
				LogUtils.d("heath:"+result);
				if(!TextUtils.isEmpty(result)){
					BodyHealth body=(BodyHealth)GsonQuick.fromJsontoBean(result, BodyHealth.class);
					if("2002".equals(body.errCode)){
						// A new adapter replaces any earlier one, so check state held by a
						// previous adapter is lost.
						mAdapterHealth=new HealthAdapter(HealthActivity.this, body.data);
						mLvHealth.setAdapter(mAdapterHealth);
					}else{
						// Any errCode other than "2002" leaves the list empty and mAdapterHealth
						// null, so confirm stays inert.
						Toast.makeText(HealthActivity.this, body.errMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

}
