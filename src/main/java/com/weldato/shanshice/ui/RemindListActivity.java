/*
 * Lists the current user's reminders. onCreate first builds the views with an empty RemindAdapter,
 * then initDatas requests the list for AppContext's mStrUid by GET through HttpTools. On success
 * the parsed entries are appended to the adapter. Nothing is requested without a network, and any
 * server code other than "2002" shows the server's own message instead.
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.RemindAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityRemind;
import com.weldato.shanshice.entity.body.BodyRemind;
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

/**提醒列表：当前用户的提醒，时间和内容*/
public class RemindListActivity extends BaseActivity {

	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.lv_remind)
	private ListView mLvRemind;

	private RemindAdapter mAdapterRemind;
	private AppContext mAppContext;

	@Override
	public int getLayoutId() {
		return R.layout.activity_remind_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}

	@Override
	public void initDatas() {
		super.initDatas();
		getRemindList();
	}

	@Override
	public void initViews() {
		mTvTitle.setText(R.string.title_remind);
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter starts with null data and is filled only through addAll in the response
		// callback.
		mAdapterRemind = new RemindAdapter(this, null);
		mLvRemind.setAdapter(mAdapterRemind);
	}

	/**获取提醒列表*/
	private void getRemindList() {
		// Without a network the method returns silently, with no request and no message.
		if (!isNetWork()) {
			return;
		}
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID", mAppContext.mStrUid);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetRemindList", params, new BambooCallBackAdapter() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d("remind:" + result);
				// An empty response body is ignored without any message.
				if (!TextUtils.isEmpty(result)) {
					BodyRemind body = (BodyRemind) GsonQuick.fromJsontoBean(result, BodyRemind.class);
					// Only the code "2002" takes the branch that fills the list. New entries are
					// appended to whatever the adapter already holds.
					if ("2002".equals(body.errCode)) {
						// 加载完才设空列表提示，加载中不显示“暂无提醒”
						mLvRemind.setEmptyView(findViewById(android.R.id.empty));
						List<EntityRemind> lists = body.data;
						if (lists != null && lists.size() > 0) {
							mAdapterRemind.addAll(lists);
						}
					} else {
						show(body.errMsg);
					}
				}
			}
		});
	}
}
