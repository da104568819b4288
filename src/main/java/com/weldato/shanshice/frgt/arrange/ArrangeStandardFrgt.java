/*
 * Shows the standard dish library as two lists: dish types on one side and a paged, searchable
 * dish list on the other. The dish list comes from GetMyDishList, queried with DState 2, UID 0 and
 * the selected type id. onActivityCreated builds the views, then sends getDishType and
 * getDish(true) without waiting for one another. The type list starts with a local entry of id 0,
 * and the server's types are appended when they arrive. Picking a type, pressing search and
 * loading more all go through getDish and share two fields: miIndex, the next page (reset to 1 for
 * a new query), and miDtid, the current type filter.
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
import android.widget.ListView;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ArrangeMineAdapter;
import com.weldato.shanshice.adapter.ArrangeTypeAdapter;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.entity.EntityDishType;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.entity.body.BodyDishType;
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

import java.util.ArrayList;
import java.util.List;

public class ArrangeStandardFrgt extends BaseFragment implements
		XListView.IXListViewListener
{
	public final static String TAG = "ArrangeStandardFrgt";
	@ViewInject(R.id.lv_arrange_standard)
	private XListView mLvFood;
	private ArrangeMineAdapter mAdapterFood;
	private ArrangeTypeAdapter mAdapterType;
	@ViewInject(R.id.lv_arrange_type)
	private ListView mLvType;
	@ViewInject(R.id.et_search)
	private EditText mEtSearch;
	@ViewInject(R.id.btn_search)
	private Button mBtnSearch;

	@ViewInject(R.id.imgBtn_delete)
	private ImageButton mImgBtnDelete;
	/**
	 * Next 1-based page to request. It is incremented only after a non-empty successful page, and
	 * a value of 1 makes the response replace the list.
	 */
	private int miIndex = 1;
	private int miPageSize = 10;
	private int miDtid = 0;// 饭菜类型ID，0表示查询全部

	private MainActivity mActivity;
	private AppContext mAppContext;
	private ProgressDialog mDialog;

	public static ArrangeStandardFrgt newInstance()
	{
		return new ArrangeStandardFrgt();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mAppContext = AppContext.getInstance();
		View view = inflater.inflate(R.layout.frgt_arrange_standard, null);
		// Fills the @ViewInject fields from the inflated view; initViews relies on them, so it
		// must run after this.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The dialog needs mActivity from onAttach and must exist before getDish(true) shows it.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("正在获取中...");
		initViews();
		// The two requests run independently; the dish query uses miDtid 0 and does not wait for
		// the types to load.
		getDishType();
		getDish(true);
	}

	private void initViews()
	{
		mLvFood.setPullLoadEnable(false);
		// Only load-more can be triggered by gestures. It starts off, and getDish turns it on
		// after a full page.
		mLvFood.setPullRefreshEnable(false);
		mLvFood.setXListViewListener(this);
		mLvFood.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The adapter index is the position minus one, so list position 1 opens dish 0.
				EntityFood food = mAdapterFood
						.getItem(position - 1);
				Bundle bundle = new Bundle();
				// The detail URL carries the user's uid, even though the list query sends UID 0.
				bundle.putString("string",food.pageUrl+"&uid="+mAppContext.mStrUid);
				bundle.putString("name", food.dName);
				bundle.putString("ID", food.did + "");
				bundle.putString("type", "2");// 2-标准库饭菜，3-分享过来的饭菜
				bundle.putBoolean("self", false);
				mActivity.toActivity(ArrangeDetailActivity.class, bundle);
			}
		});
		mBtnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new search restarts at page 1 under the current type filter, so its results
				// replace the list.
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

		// The adapter starts with null data; rows arrive only through addAll in getDish.
		mAdapterFood = new ArrangeMineAdapter(mActivity, null);
		mLvFood.setAdapter(mAdapterFood);

		// This entry is seeded locally so that id 0 can be picked even if the type request fails;
		// server types are appended after it.
		List<EntityDishType> datas = new ArrayList<EntityDishType>();
		EntityDishType dishType = new EntityDishType();
		dishType.dTid = 0;
		dishType.dTname = "全部";
		datas.add(dishType);
		mAdapterType = new ArrangeTypeAdapter(mActivity, datas);
		mLvType.setAdapter(mAdapterType);
		mLvType.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The type list uses no offset, so the position maps straight to the adapter
				// index, unlike in the dish list.
				EntityDishType dish = mAdapterType
						.getItem(position);
				miDtid = dish.dTid;
				// Changing the filter restarts paging, so the first page of the new type replaces
				// the old list.
				miIndex = 1;
				getDish(true);
			}
		});
	}

	/**
	 * Fetches dish types once. On a failure, an empty body, a null parse result or another errCode
	 * nothing is added, and only the local entry remains.
	 */
	private void getDishType()
	{
		HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/WebServer/webserverapi.ashx/GetDishType", new BambooCallBackAdapter()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d("dishType:" + result);
				if (!TextUtils.isEmpty(result))
				{
					BodyDishType body = (BodyDishType) GsonQuick.fromJsontoBean(
							result, BodyDishType.class);
					if (body != null && "2002".equals(body.errCode))
					{
						mAdapterType.addAll(body.data);
					}
				}
			}
		});
	}

	private void getDish(final boolean isFirst)
	{
		if (isFirst)
			mDialog.show();
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		// UID is fixed at 0 here, not the user's id.
		params.addQueryStringParameter("UID", "0");
		params.addQueryStringParameter("PageIndex", miIndex + "");
		params.addQueryStringParameter("PageSize", miPageSize + "");
		params.addQueryStringParameter("SearchTxt", mEtSearch.getText()
				.toString());
		params.addQueryStringParameter("DState", "2");
		// The current type filter: 0 after startup or when the seeded entry is picked.
		params.addQueryStringParameter("DTID", miDtid + "");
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
						// A failure only ends load-more, since refresh is disabled in this list.
						mLvFood.stopLoadMore();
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
							// A null parse result leaves the list and paging state as they are.
							if (bodyFoods == null)
								return;
							if ("2002".equals(bodyFoods.errCode))// 成功
							{
								if (bodyFoods.data == null
										|| bodyFoods.data.size() == 0)
								{
									// An empty page 1 clears old results and shows a no-data
									// toast; an empty later page only disables load-more.
									if (mAdapterFood != null && miIndex <= 1)
										mAdapterFood.clearAll();
									mLvFood.setPullLoadEnable(false);
									if (miIndex <= 1)
										Toast.makeText(mActivity, "没有搜索到数据",
												Toast.LENGTH_SHORT).show();
								} else
								{
									LogUtils.d("size:" + bodyFoods.data.size());
									if (miIndex <= 1)
										mAdapterFood.clearAll();
									mAdapterFood.addAll(bodyFoods.data);
									miIndex++;
									// Here a short page turns load-more off: 4 items with a page
									// size of 10 mean no next page, while exactly 10 keep
									// load-more on, and that next request may come back empty.
									if (bodyFoods.data.size() < miPageSize)
										mLvFood.setPullLoadEnable(false);
									else
										mLvFood.setPullLoadEnable(true);
								}
							} else
							{
								// Any other errCode shows errMsg and leaves the list, miIndex and
								// load-more unchanged.
								Toast.makeText(mActivity, bodyFoods.errMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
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
		// Load-more reuses miIndex, which the last successful page has already advanced, together
		// with the current filter and search text.
		getDish(false);
	}
}
