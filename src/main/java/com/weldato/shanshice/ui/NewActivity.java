/*
 * Shows a paged news list fetched from a web API, with pull-to-refresh and load-more. The first
 * page is fetched on create, onRefresh resets the page index to 1 and fetches again, and
 * onLoadMore fetches the next page. miIndex is the state shared between these calls. A successful
 * response replaces the list on page 1 and appends on later pages, and load-more is allowed only
 * after a full page. Tapping an item opens NewsDetailActivity with that item's page URL.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.NewAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityNew;
import com.weldato.shanshice.entity.body.BodyNews;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.views.listview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Random;

/**
 * 文件描述 - 新闻界面
 */
public class NewActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	/******新闻列表*****/
	@ViewInject(R.id.lv_new)
	private XListView mLvNew;
	private NewAdapter mAdapterNew;
	/**
	 * Page to request next. It goes back to 1 on refresh and advances only after a page returns
	 * data.
	 */
	private int miIndex = 1;
	/**
	 * Sent to the server, and compared with the returned count to decide whether more pages exist.
	 */
	private int miPageSize = 10;
	@Override
	public int getLayoutId() {
		return R.layout.activity_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, since the annotated view fields are null until injected.
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}
	@Override
	public void initDatas() {
		super.initDatas();
		getNewsList();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.str_new);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		//新闻列表初始化
		mAdapterNew = new NewAdapter(this, null);
		mLvNew.setAdapter(mAdapterNew);
		// Load-more stays off until a full page has arrived.
		mLvNew.setPullLoadEnable(false);
		mLvNew.setPullRefreshEnable(true);
		mLvNew.setXListViewListener(this);
		mLvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions run one ahead of adapter indexes, so list position 1 reads
				// adapter item 0.
				EntityNew newItem = mAdapterNew.getItem(position-1);
				Bundle bundle = new Bundle();
				// No "type" extra is passed, so the detail screen opens in its default mode 0
				// (fixed news title, no sharing).
				bundle.putString("string", newItem.pageUrl);
				toActivity(NewsDetailActivity.class, bundle);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v.equals(mImgBtnBack)){
			finish();
		}
		
	}
	/**获取新闻列表*/
	private void getNewsList(){
		if(isNetWork()){
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("NTID", "0");
			params.addQueryStringParameter("PageIndex", miIndex + "");
			params.addQueryStringParameter("PageSize", miPageSize + "");
			params.addQueryStringParameter("SearchTxt", "");
			// A new random number on each call makes every request URL differ.
			params.addQueryStringParameter("t", new Random().nextInt() + "");
			http.send(HttpRequest.HttpMethod.GET,"http://203.0.113.10/WebServer/webserverapi.ashx/GetNewsList" , params,
					new BambooCallBackAdapter(){
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							String result = responseInfo.result;
							LogUtils.d("newsList:"+result);
							if(!TextUtils.isEmpty(result)){
								BodyNews bodyNews = (BodyNews)GsonQuick.fromJsontoBean(result,BodyNews.class);
								// Only errCode "2002" counts as success. Any other code leaves the
								// list and the load-more state unchanged.
								if("2002".equals(bodyNews.errCode)){//接口访问成功
									if(bodyNews.data!=null){
										// Page 1 means an initial load or a refresh, so the old
										// items are dropped before the new ones are added.
										if(miIndex<=1){//如果是第一页
											mAdapterNew.clearAll();
										}
										mAdapterNew.addAll(bodyNews.data);
										// Advanced only when data arrived, so a failed or empty
										// response asks for the same page again next time.
										miIndex++;
										//如果服务器返回的结果集合小于所需的集合大小，表示最后一页，隐藏加载更多
										if(bodyNews.data.size()<miPageSize){
											mLvNew.setPullLoadEnable(false);
										}else{
											//不是最后一页，显示加载更多
											mLvNew.setPullLoadEnable(true);
										}
									}else{
										//没有数据 
										mLvNew.setPullLoadEnable(false);
									}
								}
							}
							// Stops both indicators, whichever gesture started the request.
							stopLoad();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							stopLoad();
						}
			});
		}else{
			// Without a network no request is sent, but the indicators are still stopped so they
			// don't keep spinning.
			stopLoad();
		}
		
	}
	/**刷新*/
	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response replace the list rather than append to it.
		miIndex = 1;
		getNewsList();
	}
	/**加载更多 */
	@Override
	public void onLoadMore() {
		getNewsList();
	}
	/**停止刷新与加载*/
	private void stopLoad(){
		mLvNew.stopLoadMore();
		mLvNew.stopRefresh();
	}

}
