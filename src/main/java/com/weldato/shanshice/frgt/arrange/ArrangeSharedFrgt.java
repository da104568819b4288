/*
 * Shows a paged, searchable list of dishes from the GetMyDishList endpoint, queried with DState 3
 * and the current user's UID, and opens a detail screen when a row is tapped. onActivityCreated
 * wires the views and then calls getDish(true). The search button, pull-to-refresh and load-more
 * all go through the same getDish; they differ only in whether miIndex is reset to 1 and whether
 * the progress dialog is shown. miIndex is shared state: it is the next page to request, and
 * whenever it is 1 a response replaces the list instead of appending to it.
 */
package com.weldato.shanshice.frgt.arrange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ArrangeShareAdapter;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.entity.body.BodyFoods;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.ArrangeDetailActivity;
import com.weldato.shanshice.ui.MainActivity;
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

public class ArrangeSharedFrgt extends BaseFragment implements XListView.IXListViewListener
{
	public final static String TAG = "ArrangeSharedFrgt";
	@ViewInject(R.id.lv_arrange_share)
	private XListView mLvShared;
	private ArrangeShareAdapter mAdapterShare;
	@ViewInject(R.id.et_search)
	private EditText mEtSearch;
	@ViewInject(R.id.btn_search)
	private Button mBtnSearch;
	@ViewInject(R.id.imgBtn_delete)
	private ImageButton mImgBtnDelete;

	/**
	 * Next 1-based page to request. getDish sends it and increments it after each non-empty
	 * successful page, so after two full pages it is 3.
	 */
	private int miIndex = 1;
	/**
	 * Sent as the page size and also used as the threshold for deciding whether another page may
	 * exist.
	 */
	private int miPageSize = 10;
	private MainActivity mActivity;
	private AppContext mAppContext;
	private ProgressDialog mDialog;

	public static ArrangeSharedFrgt newInstance()
	{
		return new ArrangeSharedFrgt();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment; the
		// reference is used for the dialog, adapter, toasts and navigation.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mAppContext = AppContext.getInstance();
		View view = inflater.inflate(R.layout.frgt_arrange_share, null);
		// Fills the @ViewInject fields from the inflated view; they stay null until this runs, so
		// initViews must come later.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The dialog needs mActivity from onAttach, and getDish shows it, so it must be created
		// before the first getDish call.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("正在获取中...");
		initViews();
		getDish(true);
	}

	private void initViews()
	{
		mAdapterShare = new ArrangeShareAdapter(mActivity, null);
		mLvShared.setAdapter(mAdapterShare);
		// Load-more stays off until a response returns a full page.
		mLvShared.setPullLoadEnable(false);
		mLvShared.setPullRefreshEnable(true);
		mLvShared.setXListViewListener(this);
		mLvShared.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position is offset by one, so tapping list position 1 opens adapter item 0.
				EntityFood food = mAdapterShare
						.getItem(position - 1);
				Bundle bundle = new Bundle();
				// The detail screen gets the dish page URL with the user's uid appended, the dish
				// name and id, type 3 and self false.
				bundle.putString("string",food.pageUrl+"&uid="+mAppContext.mStrUid);
				bundle.putString("name", food.dName);
				bundle.putString("ID", "" + food.did);
				bundle.putString("type", "3");
				bundle.putBoolean("self", false);
				mActivity.toActivity(ArrangeDetailActivity.class, bundle);
			}
		});
		mBtnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new search restarts at page 1 so its results replace the list instead of being
				// appended.
				miIndex = 1;
				getDish(true);
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				LogUtils.d(s + "," + start + "," + before + "," + count);
				// The clear button is visible only while the field has text.
				if (s.length() == 0)
					mImgBtnDelete.setVisibility(View.GONE);
				else
					mImgBtnDelete.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		mImgBtnDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mEtSearch.setText("");
			}
		});
	}

	/**
	 * Requests page miIndex with the current search text. isFirst only decides whether the
	 * blocking progress dialog is shown and dismissed; explicit searches and the first load pass
	 * true, pull gestures pass false.
	 */
	private void getDish(final boolean isFirst)
	{
		if (isFirst)
			mDialog.show();
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID", mAppContext.mStrUid);
		params.addQueryStringParameter("PageIndex", miIndex + "");
		params.addQueryStringParameter("PageSize", miPageSize + "");
		// The text is read when the request is sent, so a load-more uses whatever the field holds
		// at that moment.
		params.addQueryStringParameter("SearchTxt", mEtSearch.getText().toString());
		params.addQueryStringParameter("DState", "3");
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/WebServer/webserverapi.ashx/GetMyDishList", params,
				new BambooCallBackAdapter()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						super.onFailure(error, msg);
						if (isFirst)
							mDialog.dismiss();
						stopLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						super.onSuccess(responseInfo);
						if (isFirst)
							mDialog.dismiss();
						String result = responseInfo.result;
						LogUtils.d("dish:" + result);
						if (!TextUtils.isEmpty(result))
						{
							BodyFoods bodyFoods = (BodyFoods) GsonQuick
									.fromJsontoBean(result, BodyFoods.class);
							// A null parse result ends the list indicators and leaves the current
							// items and miIndex untouched.
							if (bodyFoods == null)
							{
								stopLoad();
								return;
							}
							if ("2002".equals(bodyFoods.errCode))// 成功
							{
								if (bodyFoods.data == null
										|| bodyFoods.data.size() == 0)
								{
									// An empty page 1 clears stale results and shows a no-data
									// toast; an empty later page only disables load-more and keeps
									// what is shown.
									if (mAdapterShare != null && miIndex <= 1)
										mAdapterShare.clearAll();
									mLvShared.setPullLoadEnable(false);
									if (miIndex <= 1)
										Toast.makeText(mActivity, "没有搜索到数据",
												Toast.LENGTH_SHORT).show();
								} else
								{
									if (miIndex <= 1)
										mAdapterShare.clearAll();
									mAdapterShare.addAll(bodyFoods.data);
									miIndex++;
									// A short page means no more data. For example, 7 items with a
									// page size of 10 turn load-more off, while exactly 10 leave
									// it on, so the next request may come back empty.
									if (bodyFoods.data.size() < miPageSize)
										mLvShared.setPullLoadEnable(false);
									else
										mLvShared.setPullLoadEnable(true);
								}
							} else
							{
								// Any other errCode shows the server's errMsg and leaves the list
								// and miIndex unchanged.
								Toast.makeText(mActivity, bodyFoods.errMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
						// Runs for empty and non-empty bodies alike and ends both pull indicators.
						stopLoad();
					}
				});
	}

	@Override
	public void onRefresh()
	{
		// Resets to page 1 so the reply replaces the list.
		miIndex = 1;
		getDish(false);
	}

	@Override
	public void onLoadMore()
	{
		// Load-more reuses miIndex, which the previous successful page has already advanced.
		getDish(false);
	}

	private void stopLoad()
	{
		mLvShared.stopLoadMore();
		mLvShared.stopRefresh();
	}
}
