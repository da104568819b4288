/*
 * Checks the home tab, the score calendar, the reminder list and the news screen against the test
 * server's seeded data, waiting on each asynchronous load. Some tests log in with loginSeedUser
 * first and others run logged out. Some change what the screens see by taking the server down,
 * cutting the network, or posting an eat log directly to the API. TODAY, in the yyyy-MM-dd form
 * used by EntityDate.time, is the date the week strip, calendar and day screens are checked
 * against.
 */
package com.weldato.shanshice.frgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldato.shanshice.AppTest;
import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityDate;
import com.weldato.shanshice.ui.CalendarActivity;
import com.weldato.shanshice.ui.FoodActivity;
import com.weldato.shanshice.ui.LoginActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.weldato.shanshice.ui.NewActivity;
import com.weldato.shanshice.ui.NewsDetailActivity;
import com.weldato.shanshice.ui.RemindListActivity;
import com.weldato.shanshice.ui.ToDayActivity;
import com.weldato.shanshice.utils.SSCtools;
import com.weldato.shanshice.views.listview.XListView;
import com.weldato.shanshice.views.viewpager.AdViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The home tab, score calendar, reminders and news screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	/**
	 * Computed once when the class loads, in the same form as the date cells' time field.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's last row: XListView's "查看更多" footer. */
	private static View footer(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// XListView puts its footer last, so the adapter's last index returns the 查看更多 row.
		return a.getView(a.getCount() - 1, null, lv);
	}

	private static void eat(int uid, int did) throws Exception {
		// The eat log is posted to the server without the UI; the stream is closed after the
		// status is read.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url()
				+ "/WebServer/webserverapi.ashx/AddEatLog?UID=" + uid + "&DID=" + did).openConnection();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void homeTabShowsAdsNewsAndWeekScores() throws Exception {
		loginSeedUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView lv = (XListView) main.findViewById(R.id.lv_home);
		// The first load is done once the list has an adapter, the score label is visible and the
		// ad container has a child.
		await(() -> lv.getAdapter() != null && main.findViewById(R.id.tv_todayScore).getVisibility() == View.VISIBLE
				&& ((ViewGroup) main.findViewById(R.id.layout_viewpager)).getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, main.findViewById(R.id.framelayout_empty).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());

		// three type-1 ads of the four, with dots, turning by themselves every 5 s
		ViewGroup ads = (ViewGroup) main.findViewById(R.id.layout_viewpager);
		AdViewPager pager = (AdViewPager) ((ViewGroup) ads.findViewById(R.id.advs_content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) ads.findViewById(R.id.advs_dots)).getChildCount());
		int page = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After five seconds the pager moves one page forward and wraps, so from page 2 it goes to
		// 0.
		assertEquals((page + 1) % 3, pager.getCurrentItem());

		// the pull header stays collapsed; news: a full page of 10, then the last 2 of 12
		assertFalse(texts(lv).contains("下拉刷新"));
		// Two header rows, ten news items and the footer; after 查看更多, the two remaining items make
		// 15.
		assertEquals(2 + 10 + 1, lv.getCount());
		footer(lv).performClick();
		await(() -> lv.getCount() == 2 + 12 + 1);
		assertEquals(View.GONE, main.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Position 2 is the first news item after the two headers, and it opens the newest item,
		// id 12.
		lv.performItemClick(null, 2, 2);
		NewsDetailActivity news = follow(main, NewsDetailActivity.class);
		assertEquals("新闻详情", text(news, R.id.common_tv_title));
		assertTrue(shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("NewsDetail.aspx?NID=12"));

		// the week: weekday titles, today last, "今日N分" from today's cell
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.ll_calendar_title);
		// The seventh title is today's weekday, because the strip ends with today.
		assertEquals(SSCtools.getWeekOfDate(TODAY), ((TextView) titles.getChildAt(6)).getText());
		GridView week = (GridView) main.findViewById(R.id.layout_gridview);
		assertEquals(7, week.getCount());
		EntityDate today = (EntityDate) week.getItemAtPosition(6);
		assertEquals(TODAY, today.time);
		String before = text(main, R.id.tv_todayScore);
		assertEquals("今日" + today.score + "分", before);

		// an eat log elsewhere shows when the tab is shown again
		eat(1, 3);
		// Switching away and back makes the tab load its scores again, which picks up the eat log
		// posted above.
		main.mRgBottom.check(R.id.rbtn_bottom_arrange);
		settle();
		main.mRgBottom.check(R.id.rbtn_bottom_home);
		await(() -> !before.equals(text(main, R.id.tv_todayScore)));
		week.performItemClick(null, 6, 6);
		ToDayActivity day = follow(main, ToDayActivity.class);
		await(() -> texts(day.getWindow().getDecorView()).contains("鸡胸肉沙拉"));
		assertTrue(texts(day.getWindow().getDecorView()).contains("番茄炒蛋"));

		// share square: type 1 with its share dialog, moments only
		main.findViewById(R.id.imgBtn_html).performClick();
		NewsDetailActivity square = follow(main, NewsDetailActivity.class);
		square.findViewById(R.id.common_imgBtn_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The square's share dialog hides the plane option, leaving moments only.
		assertEquals(View.GONE, dialog.findViewById(R.id.linear_share_plane).getVisibility());
		dialog.findViewById(R.id.linear_share_friend).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// shortcuts
		main.findViewById(R.id.iv_record_home).performClick();
		follow(main, CalendarActivity.class);
		main.findViewById(R.id.iv_remind_home).performClick();
		follow(main, RemindListActivity.class);
		main.findViewById(R.id.iv_new_home).performClick();
		follow(main, FoodActivity.class);
		main.findViewById(R.id.iv_arrange_home).performClick();
		// The arrange shortcut only switches the bottom tab; it starts no activity.
		assertEquals(R.id.rbtn_bottom_arrange, main.mRgBottom.getCheckedRadioButtonId());
	}

	@Test
	public void loggedOutHomeAsksForLoginAndNoNetworkAsksNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> main.findViewById(R.id.tv_todayScore) != null
				&& main.findViewById(R.id.tv_todayScore).getVisibility() == View.VISIBLE);
		// Logged out, the score is 0, and the day cell, record and remind shortcuts all lead to
		// the login screen.
		assertEquals("今日0分", text(main, R.id.tv_todayScore));
		((GridView) main.findViewById(R.id.layout_gridview)).performItemClick(null, 6, 6);
		follow(main, LoginActivity.class);
		main.findViewById(R.id.iv_record_home).performClick();
		follow(main, LoginActivity.class);
		main.findViewById(R.id.iv_remind_home).performClick();
		follow(main, LoginActivity.class);

		// reminders need a user: the server's message shows
		RemindListActivity remind = Robolectric.buildActivity(RemindListActivity.class).setup().get();
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) remind.findViewById(R.id.lv_remind)).getAdapter().getCount());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new main screen shows the toast and the empty frame and never
		// sets a list adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.framelayout_empty).getVisibility());
		assertEquals(null, ((ListView) offline.findViewById(R.id.lv_home)).getAdapter());
	}

	@Test
	public void calendarShowsMonthsAndOpensADay() {
		loginSeedUser();
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Blank cells before day 1 are its weekday minus one, with Sunday as 1; a month starting
		// on a Wednesday (4) has 3.
		int blank = month.get(Calendar.DAY_OF_WEEK) - 1;
		await(() -> grid.getCount() > 0);
		// Blanks plus days in the month; with 3 blanks and 30 days, 33 cells.
		assertEquals(blank + month.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getCount());
		assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime()), text(cal, R.id.Top_Date));
		// Today's cell: with 3 blanks on the 15th, 3 + 15 − 1 = 17.
		int pos = blank + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		EntityDate today = (EntityDate) grid.getItemAtPosition(pos);
		assertEquals(TODAY, today.time);
		assertTrue(today.score > 0);

		// previous and next month
		cal.findViewById(R.id.btn_pre_month).performClick();
		month.add(Calendar.MONTH, -1);
		String prev = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime());
		await(() -> grid.getCount() > 0);
		// The previous month's last cell falls in that month, checked by its yyyy-MM prefix.
		assertTrue(((EntityDate) grid.getItemAtPosition(grid.getCount() - 1)).time.startsWith(prev));
		cal.findViewById(R.id.btn_next_month).performClick();
		// Two steps forward then one back returns to the current month, whose cells are awaited at
		// the same position.
		cal.findViewById(R.id.btn_next_month).performClick();
		month.add(Calendar.MONTH, 2);
		assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(month.getTime()), text(cal, R.id.Top_Date));
		cal.findViewById(R.id.btn_pre_month).performClick();
		await(() -> grid.getCount() > pos && TODAY.equals(((EntityDate) grid.getItemAtPosition(pos)).time));

		// a blank cell opens nothing; a day opens its dishes
		if (blank > 0) {
			// The check runs only when the month has a leading blank cell to tap.
			grid.performItemClick(null, 0, 0);
			assertEquals(null, shadowOf(cal).getNextStartedActivity());
		}
		grid.performItemClick(null, pos, pos);
		ToDayActivity day = follow(cal, ToDayActivity.class);
		assertEquals(TODAY, day.getIntent().getStringExtra("string"));
		await(() -> texts(day.getWindow().getDecorView()).contains("番茄炒蛋"));
	}

	@Test
	public void remindersOfTheUserWithTimeAndText() {
		loginSeedUser();
		RemindListActivity remind = Robolectric.buildActivity(RemindListActivity.class).setup().get();
		ListView lv = (ListView) remind.findViewById(R.id.lv_remind);
		await(() -> lv.getCount() == 3);
		settle();
		String shown = texts(lv);
		// Three reminders, latest time first, each an MM-dd date with its time followed by its
		// text, joined by pipes.
		assertTrue(shown, shown.matches("\\d\\d-\\d\\d 18:00\\|健身后半小时内补充蛋白质\\|\\d\\d-\\d\\d 12:30\\|午餐多吃蔬菜，少油少盐\\|"
				+ "\\d\\d-\\d\\d 08:00\\|早餐记得吃一个鸡蛋，补充蛋白质\\|"));
	}

	@Test
	public void newsScreenPagesRefreshesAndOpensDetail() {
		NewActivity screen = Robolectric.buildActivity(NewActivity.class).setup().get();
		XListView lv = (XListView) screen.findViewById(R.id.lv_new);
		// One header row, ten news items and the footer.
		await(() -> lv.getCount() == 1 + 10 + 1);
		assertFalse(texts(lv).contains("下拉刷新"));
		// more with the server down: the footer stops loading
		serverDown();
		// With the server down, a tap on 查看更多 ends in the footer's progress bar hidden again.
		footer(lv).performClick();
		settle();
		assertEquals(View.GONE, screen.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		backToServer();
		footer(lv).performClick();
		await(() -> lv.getCount() == 1 + 12 + 1);

		// pull down past the header's height and let go: page 1 again, load-more back on
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 50; y <= 450; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("松开刷新数据", text(screen, R.id.xlistview_header_hint_textview));
		// Letting go reloads page 1: the count drops back to twelve rows and the footer content
		// shows again.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
		await(() -> lv.getCount() == 1 + 10 + 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xlistview_footer_content).getVisibility());
		assertTrue(text(screen, R.id.xlistview_header_time).startsWith("上次更新时间："));
		// A second later the header has collapsed, so its update time is no longer among the
		// list's texts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(texts(lv).contains("上次更新时间"));

		// Position 1 is the first news item after the single header.
		lv.performItemClick(null, 1, 1);
		NewsDetailActivity news = follow(screen, NewsDetailActivity.class);
		assertTrue(shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("NewsDetail.aspx?NID=12"));
	}
}
