/*
 * Lists the current user's own dishes in a pull-to-refresh XListView, with a text search, paging
 * and a long-press menu. getDish builds one GET request from the uid, page index, page size and
 * search text. Its callback fills or extends ArrangeMineAdapter and decides whether load-more
 * stays on. miIndex is shared by the search button, onRefresh, onLoadMore and that callback, which
 * advances it after each non-empty page. A long press stores the chosen dish in
 * mEntityFoodCurrent, which the menu's add, edit and delete actions then read. A hint image shows
 * on early creations, counted in preferences.
 */
package com.weldato.shanshice.frgt.arrange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.ArrangeMineAdapter;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.entity.EntityBase;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.entity.body.BodyFoods;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.ArrangeDetailActivity;
import com.weldato.shanshice.ui.DevActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.utils.camera.SharePreferenceUtil;
import com.weldato.shanshice.views.listview.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ArrangeMineFrgt extends BaseFragment implements
		XListView.IXListViewListener {

	public static final String TAG = "ArrangeMineFrgt";
	// fragment var
	private MainActivity mActivity;
	@ViewInject(R.id.lv_arrange_mine)
	private XListView mLvMine;
	@ViewInject(R.id.btn_search)
	private Button mBtnSearch;
	@ViewInject(R.id.imgBtn_delete)
	private ImageButton mImgBtnDelete;
	@ViewInject(R.id.iv_splash_hint)
	private ImageView mIvSplash;
	private ArrangeMineAdapter mAdapterMine;
	private AlertDialog mDialogLong;

	// search
	private int miIndex = 1;
	/**
	 * miIndex, above, is the 1-based page the next getDish asks for; miPageSize is both the
	 * request's PageSize and the size below which a page counts as the last.
	 */
	private int miPageSize = 10;
	private ProgressDialog mDialog;
	@ViewInject(R.id.et_search)
	private EditText mEtSearch;

	private int miTime = 0;

	private AppContext mAppContext;
	private SharePreferenceUtil mSharePreferenceUtils;
	/**
	 * Set only by the long-click listener before the menu shows, so the three menu actions act on
	 * the row last long-pressed.
	 */
	private EntityFood mEntityFoodCurrent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cast to MainActivity for toActivity and show; a different host makes this throw.
		mActivity = (MainActivity) activity;
	}

	public static ArrangeMineFrgt newInstance() {
		return new ArrangeMineFrgt();
	}

	/**
	 * 初始化var优先于该方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSharePreferenceUtils = new SharePreferenceUtil(mActivity);
		View view = inflater.inflate(R.layout.frgt_arrange_mine, null);
		mAppContext = AppContext.getInstance();
		ViewUtils.inject(this, view);
		// Stored counts 0 and 1 show the hint and save count+1; from 2 on the hint stays hidden
		// and the count still grows. Starting from 0: shown and saved as 1, shown and saved as 2,
		// then hidden and saved as 3, and so on.
		miTime = mSharePreferenceUtils.getSplashTime();
		if (miTime < 2) {
			mIvSplash.setVisibility(View.VISIBLE);
			mSharePreferenceUtils.setSplashTime(miTime + 1);
		} else {
			miTime++;
			mSharePreferenceUtils.setSplashTime(miTime);
		}
		return view;
	}

	/**
	 * 该方法在oncreateview之后
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Dialogs are built here, after onCreateView, so mActivity and the injected views exist;
		// mDialog is the spinner shown only for the first load and for button searches.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("正在搜索中...");
		mDialogLong = new ProgressDialog(mActivity);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
		String[] sitems = { "添加为当日料理", "修改", "删除" };
		mBuilder.setItems(sitems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into sitems: 0 adds, 1 edits, 2 deletes.
				switch (which) {
				case 0:
					// 添加为当日料理
					AddEatLog();
					break;
				case 1:
					// 修改
					Bundle bundle = new Bundle();
					// DevActivity receives the whole pressed dish under "result".
					bundle.putSerializable("result", mEntityFoodCurrent);
					mActivity.toActivity(DevActivity.class, bundle);
					break;
				case 2:
					// 删除
					mAdapterMine.remove(mEntityFoodCurrent);
					deleteDish();
					break;
				default:
					break;
				}
			}
		});
		mDialogLong = mBuilder.create();

		initViews();
		// The first load runs with isFirst true, so the progress dialog covers it.
		getDish(true);

		mIvSplash.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the hint hides it, and returning true consumes the touch.
				mIvSplash.setVisibility(View.GONE);
				return true;
			}
		});
	}

	private void initViews() {

		mLvMine.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only by getDish once a full page of miPageSize
		// rows arrives.
		mLvMine.setPullLoadEnable(false);
		mLvMine.setXListViewListener(this);
		// Starts with no data; getDish fills it through clearAll and addAll.
		mAdapterMine = new ArrangeMineAdapter(mActivity, null);
		mLvMine.setAdapter(mAdapterMine);

		mLvMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is shifted down by one, so list position 1 reads adapter item 0.
				EntityFood mEntityFood = mAdapterMine
						.getItem(position - 1);

				Bundle bundle = new Bundle();
				// The detail screen gets the item's pageUrl with the current uid appended as a uid
				// parameter, plus its name, its id as text, type "1", the self flag and the
				// entity.
				bundle.putString("string", mEntityFood.pageUrl + "&uid="
						+ mAppContext.mStrUid);
				bundle.putString("name", mEntityFood.dName);
				bundle.putString("ID", "" + mEntityFood.did);
				bundle.putString("type", "1");
				bundle.putBoolean("self", true);
				bundle.putSerializable("result", mEntityFood);
				mActivity.toActivity(ArrangeDetailActivity.class, bundle);

			}
		});
		mLvMine.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mEntityFoodCurrent = mAdapterMine
						.getItem(position - 1);
				// A menu that is still open is dismissed before it is shown again.
				if (mDialogLong.isShowing()) {
					mDialogLong.dismiss();
				}
				mDialogLong.show();
				return true;
			}
		});

		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search starts over from page 1 with the dialog, so the callback clears old
				// rows before adding new ones.
				miIndex = 1;
				getDish(true);
				hideKeyboard();
			}
		});
		
		mEtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d(s+","+start+","+before+","+count);
				// The clear button is shown only while the field holds text; clearing through it
				// fires this again and hides it, without running a new search.
				if(s.length()==0){
					mImgBtnDelete.setVisibility(View.GONE);
				}else{
					mImgBtnDelete.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mImgBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
			}
		});
	}

	/** 获取自己的料理列表 */
	private void getDish(final boolean isFirst) {
		// Only the first load and searches pass true; refresh and load-more rely on the list's own
		// indicators, which stopLoad ends.
		if (isFirst) {
			mDialog.show();
		}
		LogUtils.d("key:" + mEtSearch.getText().toString());
		HttpTools mClient = HttpTools.getInstance();
		RequestParams mParams = new RequestParams();
		mParams.addQueryStringParameter("UID", mAppContext.mStrUid);
		mParams.addQueryStringParameter("PageIndex", "" + miIndex);
		mParams.addQueryStringParameter("PageSize", "" + miPageSize);
		mParams.addQueryStringParameter("SearchTxt", mEtSearch.getText()
				.toString());
		mParams.addQueryStringParameter("DState", "1");
		mParams.addQueryStringParameter("DTID", "0");
		// The current time in milliseconds makes every request's query string differ, even for the
		// same page and search.
		mParams.addQueryStringParameter("Time",
				System.currentTimeMillis() + "");
		mClient.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/WebServer/webserverapi.ashx/GetMyDishList",
				mParams, new BambooCallBackAdapter() {
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// On failure miIndex is left unchanged, so the next load-more asks for the
						// same page.
						if (isFirst) {
							mDialog.dismiss();
						}
						stopLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						if (isFirst) {
							mDialog.dismiss();
						}
						String strResult = responseInfo.result;
						LogUtils.d("dish:" + strResult);
						// An empty reply skips parsing but still reaches stopLoad below.
						if (!TextUtils.isEmpty(strResult)) {
							BodyFoods mBodyFoods = (BodyFoods) GsonQuick.fromJsontoBean(
									strResult, BodyFoods.class);
							if (mBodyFoods == null) {
								stopLoad();
								return;
							}
							// Only errCode "2002" takes the data path; any other code shows errMsg
							// and leaves the list unchanged.
							if ("2002".equals(mBodyFoods.errCode)) {
								if (mBodyFoods.data != null
										&& mBodyFoods.data.size() != 0) {
									// On page 1 the old rows are cleared first; later pages
									// append.
									if (miIndex <= 1) {
										mAdapterMine.clearAll();
									}
									mAdapterMine.addAll(mBodyFoods.data);
									miIndex++;
									// With miPageSize 10, a page of 10 turns load-more on and a
									// page of 4 turns it off, marking the end.
									if (mBodyFoods.data.size() < miPageSize) {
										mLvMine.setPullLoadEnable(false);
									} else {
										mLvMine.setPullLoadEnable(true);
									}
								} else {
									// An empty page 1 empties the list and shows a toast that
									// nothing was found; an empty later page only turns load-more
									// off.
									if (mAdapterMine != null && miIndex <= 1) {
										mAdapterMine.clearAll();
									}
									mLvMine.setPullLoadEnable(false);
									if (miIndex <= 1) {
										Toast.makeText(mActivity, "没有搜索到数据",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								Toast.makeText(mActivity, mBodyFoods.errMsg,
										Toast.LENGTH_SHORT).show();
							}
						}
						stopLoad();
					}
				});
	}

	@Override
	public void onRefresh() {
		// Refresh starts over from page 1 without the dialog; onLoadMore keeps miIndex, which
		// already points past the last loaded page.
		miIndex = 1;
		getDish(false);
	}

	@Override
	public void onLoadMore() {
		getDish(false);
	}

	/**
	 * Ends both the refresh and load-more indicators, whichever one is running; every outcome of
	 * getDish reaches this.
	 */
	private void stopLoad() {
		mLvMine.stopLoadMore();
		mLvMine.stopRefresh();
	}

	/** 添加至当日料理 */
	private void AddEatLog() {
		HttpTools mClient = HttpTools.getInstance();
		RequestParams mParams = new RequestParams();
		// Sends the uid and the long-pressed dish's id. errCode "2002" shows the add-success
		// message, any other code shows errMsg, and failures go to BambooCallBackAdapter's own
		// onFailure.
		mParams.addQueryStringParameter("UID", mAppContext.mStrUid + "");
		mParams.addQueryStringParameter("DID", mEntityFoodCurrent.did + "");
		mClient.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/WebServer/webserverapi.ashx/AddEatLog",
				mParams, new BambooCallBackAdapter() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String strResult = responseInfo.result;
						LogUtils.d("addEatLog:" + strResult);
						if (!TextUtils.isEmpty(strResult)) {
							EntityBase mEntityBase = (EntityBase) GsonQuick.fromJsontoBean(
									strResult, EntityBase.class);
							if ("2002".equals(mEntityBase.errCode)) {
								mActivity.show("添加成功");
							} else {
								mActivity.show(mEntityBase.errMsg);
							}
						}
					}
				});
	}

	/** 删除自己的料理 */
	private void deleteDish() {
		HttpTools mClient = HttpTools.getInstance();
		RequestParams mParams = new RequestParams();
		mParams.addQueryStringParameter("UID", mAppContext.mStrUid);
		// Only onSuccess is overridden, and it just logs the reply; the row was already removed
		// from the adapter before this call.
		mParams.addQueryStringParameter("DID", mEntityFoodCurrent.did + "");
		mClient.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/WebServer/webserverapi.ashx/DeleteDish",
				mParams, new BambooCallBackAdapter() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String strResult = responseInfo.result;
						LogUtils.d("delete:" + strResult);
					}
				});
	}
}
