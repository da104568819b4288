/*
 * Month calendar of diet scores. mMonth always points at the first day of the shown month, and the
 * previous and next buttons move it by one month and call getMonthScore. That method retitles the
 * header, clears the grid and, when online, asks the server for the month's daily entries. A reply
 * for the month still on screen is passed through SSCtools, sorted by date string, and placed
 * after empty cells that push day 1 under its weekday column. Tapping a cell with a date opens
 * that day's screen, with the date under the key "string".
 */
package com.weldato.shanshice.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weldato.shanshice.R;
import com.weldato.shanshice.adapter.CalandarAdapter;
import com.weldato.shanshice.base.BaseActivity;
import com.weldato.shanshice.entity.EntityDate;
import com.weldato.shanshice.entity.body.BodyDate;
import com.weldato.shanshice.utils.BambooCallBackAdapter;
import com.weldato.shanshice.utils.SSCtools;
import com.weldato.shanshice.utils.bzy.GsonQuick;
import com.weldato.shanshice.utils.bzy.HttpTools;
import com.weldato.shanshice.utils.bzy.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**膳食记录日历：一个月每天的得分，点某天看当天的膳食*/
public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.common_imgBtn_back)
	private ImageButton mImgBtnBack;
	@ViewInject(R.id.common_tv_title)
	private TextView mTvTitle;
	@ViewInject(R.id.Top_Date)
	private TextView mTvDate;
	@ViewInject(R.id.btn_pre_month)
	private Button mBtnPre;
	@ViewInject(R.id.btn_next_month)
	private Button mBtnNext;
	@ViewInject(R.id.gridview)
	private GridView mGvCalendar;

	private MonthAdapter mAdapterCalendar;
	private AppContext mAppContext;
	/**显示的月份(1号)*/
	private Calendar mMonth;

	@Override
	public int getLayoutId() {
		return R.layout.calendar_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = AppContext.getInstance();
		mMonth = Calendar.getInstance();
		// Pinning day 1 lets DAY_OF_WEEK in getMonthScore give the weekday on which the month
		// starts.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}

	@Override
	public void initDatas() {
		super.initDatas();
		getMonthScore();
	}

	@Override
	public void initViews() {
		mTvTitle.setText("膳食记录");
		mImgBtnBack.setVisibility(View.VISIBLE);
		mImgBtnBack.setOnClickListener(this);
		mBtnPre.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);

		mAdapterCalendar = new MonthAdapter();
		mGvCalendar.setAdapter(mAdapterCalendar);
		mGvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EntityDate date = mAdapterCalendar.getItem(position);
				// 月初前的空格没有日期
				if (!TextUtils.isEmpty(date.time)) {
					Bundle bundle = new Bundle();
					bundle.putString("string", date.time);
					toActivity(ToDayActivity.class, bundle);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mImgBtnBack)) {
			finish();
		} else if (v.equals(mBtnPre)) {
			// Moving from the 1st lands again on the 1st of the neighbouring month.
			mMonth.add(Calendar.MONTH, -1);
			getMonthScore();
		} else if (v.equals(mBtnNext)) {
			mMonth.add(Calendar.MONTH, 1);
			getMonthScore();
		}
	}

	/**获取mMonth这个月每天的得分*/
	private void getMonthScore() {
		mTvDate.setText(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(mMonth.getTime()));
		// 先清空，避免上个月的分数显示在这个月下
		mAdapterCalendar.update(new ArrayList<EntityDate>());
		// With no network the grid stays empty, and the toast from isNetWork explains why.
		if (!isNetWork()) {
			return;
		}
		// Captured before the request so the reply can be checked against whatever month is shown
		// when it arrives.
		final String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(mMonth.getTime());
		// 月初是星期几(星期日为0)，前面留出同样多的空格
		final int blank = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
		HttpTools http = HttpTools.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UID", mAppContext.mStrUid);
		params.addQueryStringParameter("Date", month);
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/WebServer/webserverapi.ashx/GetMonthScore", params, new BambooCallBackAdapter() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				LogUtils.d("month:" + result);
				// An empty response body leaves the grid as cleared.
				if (!TextUtils.isEmpty(result)) {
					BodyDate body = (BodyDate) GsonQuick.fromJsontoBean(result, BodyDate.class);
					// Only errCode "2002" fills the grid; any other code shows the server's errMsg
					// as a toast.
					if ("2002".equals(body.errCode)) {
						// 已翻到别的月份时丢弃这个回复
						String shown = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(mMonth.getTime());
						// A null data list also leaves the cleared grid unchanged.
						if (!month.equals(shown) || body.data == null) {
							return;
						}
						List<EntityDate> days = body.data;
						SSCtools.transformDate(days);
						// Sorting by the time string gives calendar order only while all strings
						// share one zero-padded format. String.valueOf turns a null time into
						// "null", so the sort never throws.
						Collections.sort(days, new Comparator<EntityDate>() {
							@Override
							public int compare(EntityDate lhs, EntityDate rhs) {
								return String.valueOf(lhs.time).compareTo(String.valueOf(rhs.time));
							}
						});
						List<EntityDate> cells = new ArrayList<EntityDate>();
						// For example, a month starting on Wednesday gives DAY_OF_WEEK 4, so blank
						// is 3 and day 1 lands in the fourth cell.
						for (int i = 0; i < blank; i++) {
							cells.add(new EntityDate());
						}
						cells.addAll(days);
						mAdapterCalendar.update(cells);
					} else {
						show(body.errMsg);
					}
				}
			}
		});
	}

	/**日历格子：空格(月初前)不显示内容*/
	private class MonthAdapter extends CalandarAdapter {

		public MonthAdapter() {
			super(CalendarActivity.this, null);
		}

		@Override
		public View getItemView(int position, View convertView) {
			// The base adapter binds the cell first; this override only hides cells that have no
			// date.
			View view = super.getItemView(position, convertView);
			// INVISIBLE, unlike GONE, keeps the blank cell's space, so the days after it stay in
			// their weekday columns.
			view.setVisibility(TextUtils.isEmpty(mListData.get(position).time) ? View.INVISIBLE : View.VISIBLE);
			return view;
		}
	}
}
