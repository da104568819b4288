/*
 * Lists the user's dishes for a single date and opens a dish's detail page on tap. The date comes
 * in as the "string" extra, and onCreate reads it before the views are injected. initViews
 * installs an empty adapter and the item-click handler. initDatas then requests the dishes for the
 * UID and that date and appends any results to the adapter.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ArrangeShareAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.entity.body.BodyFoods;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**今日等点*/
public class ToDayActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.lv_today)
	private ListView mLvToday;
	
	private String mStrDate;
	private ArrangeShareAdapter mAdapterToday;
	
	private AppContext mAppContext;

	@Override
	public int getLayoutId() {
		return R.layout.activity_today;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
		// The launching intent must carry extras; this value is sent later as the Date query
		// parameter.
		mStrDate = getIntent().getExtras().getString("string");
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}
	@Override
	public void initDatas() {
		super.initDatas();
		getMyDishByDay();
	}
	
	@Override
	public void initViews() {
		mTvTitle.setText(R.string.str_today);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		
		// The adapter starts empty and is filled only when the request succeeds.
		mAdapterToday = new ArrangeShareAdapter(this, null);
		mLvToday.setAdapter(mAdapterToday);
		mLvToday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EntityFood entity = mAdapterToday.getItem(position);
				Bundle bundle = new Bundle();
				// "&uid=" plus the UID is appended to the dish page URL, which assumes pageUrl
				// already has a query string.
				bundle.putString("string", entity.pageUrl+"&uid="+mAppContext.mStrUid);
				bundle.putString("name", entity.dName);
				// The numeric dish id is passed as a string by appending "".
				bundle.putString("ID", entity.did+"");
				bundle.putString("type", "1");
				// type "1" and self=true go to ArrangeDetailActivity along with the URL, name and
				// ID.
				bundle.putBoolean("self", true);
				toActivity(ArrangeDetailActivity.class, bundle);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnBack)) {
			finish();
		}
	}
	
	/**获取今日等点*/
	public void getMyDishByDay(){
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID", mAppContext.mStrUid);
		params.addQueryStringParameter("Date", mStrDate);
		
		// Only success is overridden here, so a failed request leaves the list empty with no
		// message from this class.
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetMyDishByDay", params,new BambooCallBackAdapter(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d(result);
				if (!TextUtils.isEmpty(result)) {
					BodyFoods body = (BodyFoods) GsonQuick.fromJsontoBean(result, BodyFoods.class);
					if ("2002".equals(body.errCode)) {
						List<EntityFood> lists = body.data;
						// A null or empty list leaves the adapter as it is; otherwise the items
						// are appended after any already shown.
						if(lists != null && lists.size() > 0){
							  mAdapterToday.addAll(lists);
						}
					}
				}
			}
		});
	}
}
