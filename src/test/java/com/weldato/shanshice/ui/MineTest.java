/*
 * Robolectric tests of the Mine tab of MainActivity and of the feedback, settings, big-image and
 * photo-browser screens it leads to, run against the test server that AppTest provides and logged
 * in as its seed user before each test. Pictures are checked by size only: size() reduces an
 * ImageView to its bitmap's "WxH", and sizes() joins those strings across a ViewPager's children.
 * served() fetches a URL straight from the server, so an upload can be checked apart from the
 * screen that sent it. Asynchronous results are waited for with AppTest's await and a condition,
 * never with a fixed sleep.
 */
package com.weldato.shanshice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldato.shanshice.AppTest;
import com.weldato.shanshice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The Mine tab's rows, feedback, the settings screen, big image and photo browser. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {

	@Before
	public void login() {
		// Runs before each test, so the Mine header expected in the first test and the profile
		// loaded in the settings test are the seed user's.
		loginSeedUser();
	}

	/** "WxH" of the picture an ImageView shows, "" when none. */
	private static String size(View v) {
		// A null drawable also fails instanceof, so a view with no picture yet and a load that
		// failed both give "". The cast means v must be an ImageView.
		if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable)) {
			return "";
		}
		// For example, the 40x30 album picture in the feedback test gives "40x30".
		Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	/** The picture the server serves at url, null while it has none. */
	private static Bitmap served(String url) {
		// Any failure gives null: a refused connection, a 404 (getInputStream throws), or a body
		// that BitmapFactory cannot decode. That lets await(() -> served(upload) != null) keep
		// retrying until the file exists.
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = c.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Try-with-resources closes the stream first, then this finally releases the
				// connection, whether decoding succeeded or not.
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void awaitList(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Waits until the screen's list has at least one row, that is, until its data has arrived.
		// The activity must have an R.id.listview, or this throws.
		await(() -> lv.getAdapter() != null && lv.getCount() > 0);
	}

	@Test
	public void mineRowsOpenTheirScreensAndFeedbackIsSent() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.mRgBottom.check(R.id.rbtn_bottom_mine);
		// Runs what checking the tab posted to the main looper, so the Mine views exist before
		// their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		assertTrue(texts(root).startsWith("我的|当前用户：|张小厨|"));
		// rows MineFrgt leaves empty start nothing
		for (int id : new int[] { R.id.linear_account, R.id.linear_record, R.id.linear_link }) {
			root.findViewById(id).performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		root.findViewById(R.id.linear_nickname).performClick();
		assertEquals("1", follow(main, PersonCenterActivity.class).getIntent().getStringExtra("string"));
		root.findViewById(R.id.linear_food).performClick();
		follow(main, FoodActivity.class);
		root.findViewById(R.id.linear_pwd).performClick();
		follow(main, UpdatePwdActivity.class);
		root.findViewById(R.id.linear_set).performClick();
		// The settings row opens RegisterCommitActivity with type 1, not SettingsActivity.
		assertEquals(1, follow(main, RegisterCommitActivity.class).getIntent().getIntExtra("type", 0));
		root.findViewById(R.id.linear_feedback).performClick();
		FeedBackActivity fb = follow(main, FeedBackActivity.class);

		// a 40x30 picture from the album: shown in iv_add, uploaded as the server's first file;
		// the screen waits for the upload's reply before a commit can take its address
		ImageView add = (ImageView) fb.findViewById(R.id.iv_add);
		pickFromAlbum(fb, add, 40, 30);
		assertEquals("40x30", size(add));
		// The dialog stays up while the upload is in flight. The picture is then fetched back and
		// its width of 40 compared, before settle() lets the dialog close.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String upload = server.url() + "/WebServer/upload/u1.jpg";
		await(() -> served(upload) != null);
		assertEquals(40, served(upload).getWidth());
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// empty text: the server's message, the screen stays
		fb.findViewById(R.id.btn_commit).performClick();
		await(() -> "请输入反馈内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.et_content)).setText("菜谱分类能再细一些吗");
		fb.findViewById(R.id.btn_commit).performClick();
		// With content filled in, a commit finishes the screen, and the toast shows the success
		// text.
		await(fb::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsLoadsProfileAndOpensPickers() {
		// Built directly, not through the Mine row, which opens another screen.
		SettingsActivity set = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View root = set.getWindow().getDecorView();
		await(() -> texts(root).contains("张小厨"));
		// Labels and values alternate; 健康需求 has no value, so its label is followed straight by 口味.
		assertTrue(texts(root).endsWith("|昵称|张小厨|性别|男|年龄|28|身高(cm)|175|体重(kg)|70|城市|北京|职业|工程师"
				+ "|健康需求|口味|清淡,微辣|个人简介|爱做饭的程序员|"));
		// The header picture loads after the text, so it is awaited separately.
		await(() -> "48x48".equals(size(set.findViewById(R.id.iv_header))));

		// its submit does nothing, as written
		set.findViewById(R.id.common_tv_right).performClick();
		assertNull(shadowOf(set).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.tv_sex).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = sex.getListView();
		// Item 1 of the sex dialog is "女". Clicking it must dismiss the dialog and write the
		// choice into tv_sex.
		assertEquals("女", items.getAdapter().getItem(1));
		items.performItemClick(items.getChildAt(1), 1, 1);
		assertFalse(sex.isShowing());
		assertEquals("女", ((android.widget.TextView) set.findViewById(R.id.tv_sex)).getText().toString());

		set.findViewById(R.id.tv_health).performClick();
		// Each picker row opens its own screen, which is then waited on until its list has loaded.
		awaitList(follow(set, HealthActivity.class));
		set.findViewById(R.id.tv_flavor).performClick();
		awaitList(follow(set, FlavorActivity.class));
		set.findViewById(R.id.tv_city).performClick();
		awaitList(follow(set, CityActivity.class));
		set.findViewById(R.id.rl_header).performClick();
		// The header row opens a dialog containing dialog_camera, not an activity.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera));
	}

	@Test
	public void bigImageShowsTheServedPicture() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
				.putExtra("string", server.url() + "/WebServer/img/splash.png");
		BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
		// The URL goes in the "string" extra; splash.png is served at 90x160.
		await(() -> "90x160".equals(size(big.findViewById(R.id.iv_big))));
	}

	@Test
	public void photoBrowserPagesFromTheGivenIndexAndBackCloses() {
		String base = server.url() + "/WebServer/img/";
		// Four URLs as a JSON array; missing.png is not served, so its page never gets a picture.
		String json = "[\"" + base + "dish1.png\",\"" + base + "ad1.png\",\"" + base + "splash.png\",\""
				+ base + "missing.png\"]";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBrowseActivity.class)
				.putExtra("string", json).putExtra("type", 2);
		PhotoBrowseActivity pb = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) pb.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The "type" extra of 2 is the page opened first, here splash.png.
		assertEquals(2, pager.getCurrentItem());
		// pages 1..3 around the start: their pictures, a missing one stays empty
		await(() -> "|160x80|90x160||".equals(sizes(pager)));
		pager.setCurrentItem(0);
		// After moving to page 0, dish1 at 64x48 must appear; contains is used because the set of
		// children changes.
		await(() -> sizes(pager).contains("|64x48|"));
		pb.findViewById(R.id.imgBtn_back).performClick();
		assertTrue(pb.isFinishing());
	}

	private static String sizes(ViewGroup pager) {
		// Builds "|a|b|...|" with one slot per child; a child without a bitmap leaves an empty
		// slot, as in "|160x80|90x160||".
		StringBuilder sb = new StringBuilder("|");
		for (int i = 0; i < pager.getChildCount(); i++) {
			sb.append(size(pager.getChildAt(i))).append('|');
		}
		return sb.toString();
	}
}
