/*
 * Builds a home screen: a news list whose adapter is built with a header view holding an ad
 * carousel, four shortcut images and a calendar of daily scores. onActivityCreated inflates that
 * header and asks for the first news page. onResume, through init, fetches the ad list until a
 * reply arrives and fetches scores until they are loaded; each time the fragment is unhidden,
 * scores are fetched again. HttpTools callbacks fill the shared fields (mListAd, mListDates,
 * miIndex, mbInit) and redraw the views. Taps open other screens through the host MainActivity,
 * and some of them go to the login screen when no user is logged in.
 */
package com.weldato.shanshice.frgt;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.CalandarAdapter;
import com.weldato.shanshice.adapter.HomeAdapter;
import com.weldato.shanshice.base.BaseFragment;
import com.weldato.shanshice.entity.EntityAd;
import com.weldato.shanshice.entity.EntityDate;
import com.weldato.shanshice.entity.EntityNew;
import com.weldato.shanshice.entity.body.BodyAd;
import com.weldato.shanshice.entity.body.BodyDate;
import com.weldato.shanshice.entity.body.BodyNews;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.CalendarActivity;
import com.weldato.shanshice.ui.FoodActivity;
import com.weldato.shanshice.ui.LoginActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.weldato.shanshice.ui.NewsDetailActivity;
import com.weldato.shanshice.ui.RemindListActivity;
import com.weldato.shanshice.ui.ToDayActivity;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.DateUtil;
import com.weldato.shanshice.utils.NetworkUtils;
import com.weldato.shanshice.utils.SSCtools;
import com.weldato.shanshice.utils.bzy.BitmapHelp;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.weldato.shanshice.views.listview.XListView;
import com.weldato.shanshice.views.viewpager.AdViewPager;
import com.weldato.shanshice.views.viewpager.ScaleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFrgt extends BaseFragment implements XListView.IXListViewListener {
	public static final String TAG = "HomeFrgt";

	@ViewInject(R.id.lv_home)
	private XListView mLvHome;
	@ViewInject(R.id.progressBar1)
	private ProgressBar mPbarWait;
	@ViewInject(R.id.framelayout_empty)
	private FrameLayout mFlEmpty;
	private View mView;
	private ImageView mIvArrange;
	private ImageView mIvRecord;
	private ImageView mIvRemind;
	private ImageView mIvFood;
	private HomeAdapter mAdapterHome;
	private TextView mTvToday;
	private TextView mTvTodayScore;
	private ImageButton mImgBtnHtml;

	private ScaleImageView[] ivs;
	private LinearLayout layout_viewpager;
	private int[] res;
	private int count;
	private GridView mGvCalendar;
	private List<EntityDate> mListDates;
	private CalandarAdapter mAdapterCalandar;
	private LinearLayout mLlCalendarTitle;
	private AppContext mAppContext;
	private BitmapUtils mBitmapHelp;
	/**
	 * Ads whose type is 1; each one becomes a page of the carousel.
	 */
	private List<EntityAd> mListAd = new ArrayList<EntityAd>();
	/**
	 * Ads of every other type.
	 */
	private List<EntityAd> mListGg = new ArrayList<EntityAd>();
	/**
	 * Number of the next news page to ask for; it starts at 1 and goes up after each page that
	 * loads.
	 */
	private int miIndex = 1;
	private int miPageSize = 10;
	/**
	 * Set by the first non-empty ad reply and checked by init, so the ad list is asked for only
	 * until then.
	 */
	private boolean mbInit = false;
	private MainActivity mActivity;

	public static HomeFrgt newInstance() {
		return new HomeFrgt();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		this.mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frgt_home, null);
		mBitmapHelp = BitmapHelp.getBitmapUtils(getActivity());
		mAppContext = AppContext.getInstance();
		// Fills the @ViewInject fields from mView, which onActivityCreated uses right away, so
		// this call must come before it.
		ViewUtils.inject(this, mView);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both pull gestures start off; a full first news page turns pull-to-load on in
		// getNewsList.
		mLvHome.setPullRefreshEnable(false);
		mLvHome.setPullLoadEnable(false);
		mLvHome.setXListViewListener(this);
		mLvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions 0 and 1 open nothing; a tap at position p reads adapter item p - 1 and
				// passes its page URL on to the detail screen.
				if (position>1) {
					EntityNew news = (EntityNew) mAdapterHome.getItem(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("string", news.pageUrl);
					mActivity.toActivity(NewsDetailActivity.class, bundle);
				}
			}
		});

		// The header is built here, once, and not in onResume, so returning to the fragment does
		// not add it again.
		initHeader();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("HomeFrgt onresume");
		init();
	}

	/**
	 * Called on every resume; with no network it only shows a toast, so nothing loads until the
	 * next resume or unhide.
	 */
	private void init() {

		if (!NetworkUtils.checkNetState(mActivity)) {
			Toast.makeText(mActivity, R.string.str_check_network,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!mbInit) {
				getAdList();
			}
			// mListDates stays null until a score reply arrives with errCode "2002", so scores are
			// asked for again on each resume until then.
			if (mListDates == null) {

				getOneDayScore();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtils.d(TAG+" :"+hidden);
		// Scores are fetched on every show, with no check on mListDates, so the calendar stays
		// current after the fragment is hidden and shown.
		if (!hidden) {
			getOneDayScore();
		}
	}

	private void initHeader() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_home_header, null);
		layout_viewpager = (LinearLayout) view
				.findViewById(R.id.layout_viewpager);
		// The header view is handed to HomeAdapter only when the first page of news arrives, so
		// with no network here the header is never placed in the list.
		getNewsList(view);
		initOption(view);
		initCalendar(view);
	}
	
	/**
	 * Runs once, when the first ad reply arrives; it makes one ScaleImageView per type-1 ad and
	 * loads its image from imgUrl.
	 */
	private void initViewPager() {
		res = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher };
		count = res.length;

		ivs = new ScaleImageView[mListAd.size()];

		for (int i = 0; i < ivs.length; i++) {
			ivs[i] = new ScaleImageView(mActivity);
			ivs[i].setScaleType(ImageView.ScaleType.FIT_XY);
			mBitmapHelp.display(ivs[i], mListAd.get(i).imgUrl);
		}

		AdViewPager vp = new AdViewPager(mActivity, ivs, null);
		vp.setAutoScroll(true);
		vp.setAutoScrollTime(5 * 1000);
		vp.setShowDots(true);
		vp.init();// 须在此方法之前调用其他方法
		View view = vp.getAdvs_views();

		// Each call adds another pager view to layout_viewpager; mbInit keeps this to one call.
		layout_viewpager.addView(view);
	}

	private void initCalendar(View view) {
		mGvCalendar = (GridView) view.findViewById(R.id.layout_gridview);
		mLlCalendarTitle = (LinearLayout) view
				.findViewById(R.id.ll_calendar_title);
		mTvToday = (TextView) view.findViewById(R.id.tv_today);
		// Shows today's date before any score reply arrives.
		mTvToday.setText(DateUtil.getDate(new Date()));
		mTvTodayScore = (TextView) view.findViewById(R.id.tv_todayScore);
		mImgBtnHtml = (ImageButton) view.findViewById(R.id.imgBtn_html);

		DateUtil.getDayOfStartEnd();

		// The adapter starts with no data; getOneDayScore fills it with update once scores arrive.
		mAdapterCalandar = new CalandarAdapter(mActivity, null);
		mGvCalendar.setAdapter(mAdapterCalandar);

		mGvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				EntityDate time = mAdapterCalandar.getItem(position);
				// Opening a day needs a logged-in user; the day's time string is passed under the
				// key "string".
				if (mAppContext.mbIsLogin) {
					Bundle bundle = new Bundle();
					bundle.putString("string", time.time);
					mActivity.toActivity(ToDayActivity.class, bundle);
				} else {
					mActivity.toActivity(LoginActivity.class);
				}
			}
		});

		mImgBtnHtml.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("string", "http://203.0.113.10/WebServer/PhonePage/ShareSquare.aspx");
				// Type 1 is passed along with a fixed page address to the same detail screen that
				// news items open.
				bundle.putInt("type", 1);
				mActivity.toActivity(NewsDetailActivity.class, bundle);
			}
		});
	}

	private View.OnClickListener mListenerOption = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all four shortcuts and tells them apart by comparing the clicked
			// view.
			if (v.equals(mIvArrange)) {
				// Switches MainActivity's bottom tab instead of opening a new screen.
				mActivity.mRgBottom.check(R.id.rbtn_bottom_arrange);
			} else if (v.equals(mIvRecord)) {
				// Record and remind need a login; the food shortcut does not.
				if (mAppContext.mbIsLogin) {
					mActivity.toActivity(CalendarActivity.class);
				} else {
					mActivity.toActivity(LoginActivity.class);
				}
			} else if (v.equals(mIvRemind)) {
				if (mAppContext.mbIsLogin) {
					mActivity.toActivity(RemindListActivity.class);
				} else {
					mActivity.toActivity(LoginActivity.class);
				}

			} else if (v.equals(mIvFood)) {
				mActivity.toActivity(FoodActivity.class);

			}
		}
	};

	private void initOption(View view) {
		mIvArrange = (ImageView) view.findViewById(R.id.iv_arrange_home);
		mIvRecord = (ImageView) view.findViewById(R.id.iv_record_home);
		mIvRemind = (ImageView) view.findViewById(R.id.iv_remind_home);
		mIvFood = (ImageView) view.findViewById(R.id.iv_new_home);

		mIvArrange.setOnClickListener(mListenerOption);
		mIvRecord.setOnClickListener(mListenerOption);
		mIvRemind.setOnClickListener(mListenerOption);
		mIvFood.setOnClickListener(mListenerOption);
	}

	/**
	 * Runs only while mbInit is false.
	 */
	private void getAdList() {
		HttpTools http = HttpTools.getInstance();

		http.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/WebServer/webserverapi.ashx/GetADList", new BambooCallBackAdapter() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;

						LogUtils.d(result);
						if (!TextUtils.isEmpty(result) && !mbInit) {
							// Any non-empty reply marks ads loaded, so after an error reply init()
							// does not ask again, and a second reply (of a request sent before the
							// first reply came) adds nothing.
							mbInit = true;
							BodyAd body = (BodyAd) GsonQuick.fromJsontoBean(result,
									BodyAd.class);
							// Ads are split only when errCode is "2002"; any other code shows
							// errMsg as a toast, and mbInit is already set, so the list is not
							// asked for again.
							if ("2002".equals(body.errCode)) {
								List<EntityAd> ads = body.data;
								for (EntityAd ad : ads) {
									if (ad.type == 1) {
										mListAd.add(ad);
									} else {
										mListGg.add(ad);
									}
								}
								initViewPager();

								// Fades the empty overlay from full to 0.3 opacity over 2000 ms,
								// then removes it from the layout when the animation ends.
								AlphaAnimation animation = new AlphaAnimation(
										1, 0.3f);
								animation.setDuration(2000);
								animation
										.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												mFlEmpty.setVisibility(View.GONE);
											}
										});

								mFlEmpty.startAnimation(animation);

								// The progress bar fades from 0.9 to 0.5 over 1500 ms and is then
								// hidden.
								AlphaAnimation animationBar = new AlphaAnimation(
										0.9f, 0.5f);
								animationBar.setDuration(1500);
								animationBar
										.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												mPbarWait
														.setVisibility(View.GONE);
											}
										});

								mPbarWait.startAnimation(animationBar);

							} else {
								Toast.makeText(mActivity, body.errMsg,
										Toast.LENGTH_SHORT).show();
							}

						}
					}

				});
	}

	/**
	 * view is used only for page 1, where it becomes the adapter's header; onLoadMore passes null
	 * because later pages reuse the adapter.
	 */
	private void getNewsList(final View view) {
		if (NetworkUtils.checkNetState(mActivity)) {
			HttpTools http = HttpTools.getInstance();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("NTID", 0 + "");
			params.addQueryStringParameter("PageIndex", miIndex + "");
			params.addQueryStringParameter("PageSize", miPageSize + "");
			params.addQueryStringParameter("SearchTxt", "");
			http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetNewsList",
					params, new BambooCallBackAdapter() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							String result = responseInfo.result;

							if (!TextUtils.isEmpty(result)) {
								BodyNews body = (BodyNews) GsonQuick.fromJsontoBean(
										result, BodyNews.class);

								if ("2002".equals(body.errCode)) {
									// Page 1 creates a new adapter and list binding; later pages
									// append to the existing adapter.
									if (miIndex == 1) {
										mAdapterHome = new HomeAdapter(
												mActivity, view);
										mLvHome.setAdapter(mAdapterHome);
									}
									mAdapterHome.addAll(body.data);

									miIndex++;
									// A short page ends loading. For example, with miPageSize 10,
									// a reply of 7 items turns pull-to-load off, and a reply of 10
									// leaves it on for page miIndex.
									if (body.data.size() < miPageSize) {
										mLvHome.setPullLoadEnable(false);
									} else {
										mLvHome.setPullLoadEnable(true);
									}
								}

							}
						}

					});
		}

	}

	private void getOneDayScore() {
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		// Sends the logged-in user's id as a form field of the POST.
		params.addBodyParameter("UID", mAppContext.mStrUid);

		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/WebServer/webserverapi.ashx/GetOneDayScore",
				params, new BambooCallBackAdapter() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						LogUtils.d("score:" + result);
						if (!TextUtils.isEmpty(result)) {
							BodyDate body = (BodyDate) GsonQuick.fromJsontoBean(result,
									BodyDate.class);

							if ("2002".equals(body.errCode)) {
								// Normally already set by initCalendar.
								if (mAdapterCalandar == null) {
									mAdapterCalandar = new CalandarAdapter(
											mActivity, null);
									mGvCalendar.setAdapter(mAdapterCalandar);
								}
								mListDates = body.data;

								SSCtools.transformDate(mListDates);
								// Reverse the order of the days
								List<EntityDate> temp = new ArrayList<EntityDate>();
								// Copies the list back to front, so [a, b, c] becomes [c, b, a].
								for (int i = 0; i < mListDates.size(); i++) {
									temp.add(mListDates.get(mListDates.size()
											- i - 1));
								}
								mListDates = temp;

								// Each title cell i takes the weekday of day i, so the reply must
								// hold at least as many days as the title row has cells.
								int count = mLlCalendarTitle.getChildCount();
								for (int i = 0; i < count; i++) {
									TextView tvTime = (TextView) mLlCalendarTitle
											.getChildAt(i);
									String d = SSCtools.getWeekOfDate(mListDates
											.get(i).time);
									tvTime.setText(d);
								}
								DateUtil.getWeeks(mListDates);
								mAdapterCalandar.update(mListDates);
								mTvTodayScore.setVisibility(View.VISIBLE);
								// After the reversal, the last day's score is shown as today's
								// score.
								mTvTodayScore.setText("今日"+mListDates.get(mListDates.size() - 1).score+ "分");
							} else {

								mActivity.show(body.errMsg);

							}

						}
					}

				});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Loads the page numbered miIndex, which the previous successful load has already
		// advanced.
		getNewsList(null);
	}

}
