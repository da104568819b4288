/*
 * Drives the arrange tab's three dish lists, the dish detail page and the two-step dish
 * development flow, and checks what they show against the test server. Data is seeded and read
 * back through plain HTTP calls to the server API (api, dishes, get), while screens are driven by
 * clicks, typed text, simulated locations and a fake camera result. Every test starts logged in
 * through setUp. tab builds a fresh main screen and keeps it in main, and later follow(main, …)
 * calls read started activities from it, so tab has to come first. The last two tests replace the
 * server's answers with serve or serverDown to cover empty pages, failures and malformed replies.
 */
package com.weldato.shanshice.frgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldato.shanshice.AppTest;
import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityFood;
import com.weldato.shanshice.frgt.arrange.ArrangeMineFrgt;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.ArrangeDetailActivity;
import com.weldato.shanshice.ui.DevActivity;
import com.weldato.shanshice.ui.DevAddActivity;
import com.weldato.shanshice.ui.FlavorActivity;
import com.weldato.shanshice.ui.MainActivity;
import com.weldato.shanshice.ui.PhotoBrowseActivity;
import com.weldato.shanshice.ui.ToDayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The arrange tab, dish detail and dish development. */
@RunWith(RobolectricTestRunner.class)
public class DishTest extends AppTest {

	/**
	 * Replaced by every tab call; it is the screen whose queued starts follow(main, …) reads when
	 * a list row or menu opens another activity.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		loginSeedUser();
	}

	@Test
	public void mineDishLongPressAddsToTodayEditsAndDeletes() {
		// The dish is added for user 1 on the server before the list loads, so it appears next to
		// the seeded 青椒炒牛肉. Foods 1 and 2 get dosages 100 and 50, plus one image.
		api("AddMyDish", "UID=1&DName=" + enc("葱油拌面") + "&TID=" + enc("清淡") + "&Foods=[1,2]&FoodDs=[100,50]&ImgList="
				+ enc("[\"/WebServer/img/dish1.png\"]"));
		ArrangeMineFrgt f = tab(R.id.rbtn_mine_arrange, ArrangeMineFrgt.TAG);
		View v = f.getView();
		// the first-use hint shows on the first two visits; a touch hides it
		View hint = v.findViewById(R.id.iv_splash_hint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// A single ACTION_DOWN is enough to hide the hint; no UP event follows.
		hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.GONE, hint.getVisibility());
		ListView lv = (ListView) v.findViewById(R.id.lv_arrange_mine);
		// The search runs only after the first load shows a seeded dish, so the later absence of
		// that dish proves the search filtered it out.
		await(() -> texts(v).contains("青椒炒牛肉"));
		type(v, R.id.et_search, "葱油");
		click(v, "搜索");
		await(() -> !texts(v).contains("青椒炒牛肉"));
		assertEquals(1, rows(lv));
		// Position 1, because the list header holds position 0. The id is kept to match later
		// server replies and the detail page URL.
		int did = ((EntityFood) lv.getItemAtPosition(1)).did;

		// Menu item 0 puts the dish on today's plan; a new ToDayActivity for today's ISO date must
		// then list it.
		longPress(lv, 0);
		toast("添加成功");
		ToDayActivity today = Robolectric.buildActivity(ToDayActivity.class,
				new Intent().putExtra("string", LocalDate.now().toString())).setup().get();
		await(() -> texts(decor(today)).contains("葱油拌面"));

		longPress(lv, 1);
		// Menu item 1 opens development for this dish; the sure button's tag reading "1" is what
		// the test waits on before checking the materials strip.
		DevActivity dev = follow(main, DevActivity.class);
		TextView ok = (TextView) dev.findViewById(R.id.tv_sure_dev);
		await(() -> "1".equals(ok.getTag()));
		// Foods 1 and 2 of the seeded dish appear as these two names, separated by the plus sign,
		// in texts' pipe-joined form.
		assertTrue(texts(decor(dev)).contains("菠菜|+|西兰花"));
		click(decor(dev), "下一步");
		DevAddActivity add = follow(dev, DevAddActivity.class);
		assertEquals("葱油拌面", ((EditText) add.findViewById(R.id.et_name)).getText().toString());
		type(decor(add), R.id.et_name, "葱油拌面二");
		// Saving needs a location fix, so one is fed before the tap.
		locate();
		click(decor(add), "保存");
		await(() -> dialog(R.id.linear_share_plane) != null);
		dialog(R.id.linear_share_plane).performClick();
		toast("分享成功");
		assertStarted(add, MainActivity.class);
		// The edited name is found in user 1's state 1 list with the original DID, so the edit
		// updated the dish rather than adding one. The trailing comma keeps DID 1 from matching a
		// DID of 12.
		assertTrue(dishes(1, "葱油拌面二").contains("\"DID\":" + did + ","));
		// After sharing, the dish also appears in the state 3 list.
		assertTrue(dishes(3, "葱油拌面二").contains("葱油拌面二"));

		lv.performItemClick(null, 1, 0);
		ArrangeDetailActivity det = follow(main, ArrangeDetailActivity.class);
		// The detail page loads the dish by its id for user 1.
		assertTrue(shadowOf(web(det)).getLastLoadedUrl().endsWith("DishDetail.aspx?DID=" + did + "&uid=1"));
		click(decor(det), "修改");
		// 修改 on the detail page reopens development with the same dish passed as the "result"
		// extra.
		assertEquals(did, ((EntityFood) follow(det, DevActivity.class).getIntent().getSerializableExtra("result")).did);

		longPress(lv, 2);
		// Menu item 2 deletes: the row disappears at once, and the server list loses it later,
		// which is why the server side is awaited.
		assertEquals(0, rows(lv));
		await(() -> !dishes(1, "葱油").contains("DID"));
		// A refresh that still carries the search text now finds nothing and shows the
		// empty-result toast.
		f.onRefresh();
		toast("没有搜索到数据");
	}

	@Test
	public void mineDishesComeTenAPageWithMoreOnTap() {
		// Switches the app's user to 3, so the list shows only the eleven dishes added below and
		// none of user 1's seeded dishes.
		AppContext.getInstance().mStrUid = "3";
		for (int i = 1; i <= 11; i++) {
			api("AddMyDish", "UID=3&DName=" + enc("汤" + i) + "&Foods=[14]");
		}
		ListView lv = (ListView) tab(R.id.rbtn_mine_arrange, ArrangeMineFrgt.TAG).getView().findViewById(R.id.lv_arrange_mine);
		await(() -> rows(lv) == 10);
		// The footer's adapter index is rows + 1: header at 0, dishes 1 to 10, footer at 11.
		View footer = lv.getAdapter().getView(rows(lv) + 1, null, lv);
		assertTrue(texts(footer).contains("查看更多"));
		footer.performClick();
		await(() -> rows(lv) == 11);
		// The second page brings one dish, 汤1, the first one added, now at position 11.
		assertEquals("汤1", ((EntityFood) lv.getItemAtPosition(11)).dName);
		// A page shorter than ten rows hides the footer's content.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void standardDishesFilterByTypeAndCollectNeedsLocation() {
		View v = tab(R.id.rbtn_standard_arrange, "ArrangeStandardFrgt").getView();
		ListView types = (ListView) v.findViewById(R.id.lv_arrange_type);
		ListView lv = (ListView) v.findViewById(R.id.lv_arrange_standard);
		// The seeded data gives four types, with 全部 first, and six standard dishes.
		await(() -> types.getCount() == 4 && rows(lv) == 6);
		assertTrue(texts(types).startsWith("全部|家常菜|轻食沙拉|汤羹"));
		// Type row 3 is 汤羹, which leaves the two soups.
		types.performItemClick(null, 3, 3);
		await(() -> rows(lv) == 2);
		assertTrue(texts(lv).contains("紫菜蛋花汤") && texts(lv).contains("南瓜浓汤"));
		type(v, R.id.et_search, "南瓜");
		click(v, "搜索");
		await(() -> rows(lv) == 1);

		lv.performItemClick(null, 1, 0);
		ArrangeDetailActivity det = follow(main, ArrangeDetailActivity.class);
		// Standard dishes open the detail with type "2" and no bottom bar; shared dishes use "3".
		assertEquals("2", det.getIntent().getStringExtra("type"));
		assertEquals(View.GONE, det.findViewById(R.id.linear_bottom).getVisibility());
		View star = det.findViewById(R.id.imgBtn_star);
		// The first collect fails without a location. After a fix it succeeds, and a third tap
		// reports the dish already collected.
		star.performClick();
		toast("添加失败");
		locate();
		star.performClick();
		toast("收藏成功");
		star.performClick();
		toast("您已经收藏过了");
		assertTrue(dishes(1, "南瓜").contains("南瓜浓汤"));
	}

	@Test
	public void sharedDishCommentDeleteAndPictures() throws Exception {
		View v = tab(R.id.rbtn_share_arrange, "ArrangeSharedFrgt").getView();
		ListView lv = (ListView) v.findViewById(R.id.lv_arrange_share);
		await(() -> texts(v).contains("三文鱼菠菜沙拉") && texts(v).contains("菠菜炒蛋"));
		type(v, R.id.et_search, "三文鱼");
		click(v, "搜索");
		await(() -> rows(lv) == 1);
		lv.performItemClick(null, 1, 0);
		ArrangeDetailActivity det = follow(main, ArrangeDetailActivity.class);
		assertEquals("3", det.getIntent().getStringExtra("type"));
		String url = shadowOf(web(det)).getLastLoadedUrl();
		// The search result is the seeded shared dish 10, shown for user 1.
		assertTrue(url.endsWith("DishDetail.aspx?DID=10&uid=1"));

		click(decor(det), "发送");
		toast("请输入内容");
		type(decor(det), R.id.et_content, "味道很棒");
		click(decor(det), "发送");
		toast("评论成功");
		// A successful comment reloads the page's comment list through this script URL instead of
		// reloading the page.
		assertEquals("javascript:lodPL()", shadowOf(web(det)).getLastLoadedUrl());
		// The comment's id is read from the delPL link that sits immediately before the new
		// comment text in the page HTML.
		Matcher m = Pattern.compile("delPL\\((\\d+)\\)\">删除</a><br>味道很棒").matcher(get(url));
		assertTrue(m.find());

		// the page's link calls the JS interface on the WebView's bridge thread; the confirm dialog
		// sends DeleteComment
		Object share = shadowOf(web(det)).getJavascriptInterface("Share");
		// The call runs on its own thread and is joined; the looper is then idled so that whatever
		// the call posted to the main thread, such as the confirm dialog, is shown.
		Thread bridge = new Thread(() -> {
			try {
				js(share, "DeleteComment", Integer.parseInt(m.group(1)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("删除功能");
		assertFalse(get(url).contains("味道很棒"));

		Matcher imgs = Pattern.compile("var imgs=(\\[[^\\]]*\\]);").matcher(get(url));
		assertTrue(imgs.find());
		// The second array element with its quotes and closing bracket removed; for ["a","b"] this
		// gives b.
		String second = imgs.group(1).split(",")[1].replaceAll("[\"\\]]", "");
		js(share, "ShowImages", second, imgs.group(1));
		PhotoBrowseActivity photos = follow(det, PhotoBrowseActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewpager);
		// Both page images are shown, and the pager opens on index 1, the image that was passed.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		photos.findViewById(R.id.imgBtn_back).performClick();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void developNewDishSavesAndSharesToMoments() throws Exception {
		// The development tab's add button opens an empty DevActivity.
		tab(R.id.rbtn_dev_arrange, "ArrangeDevelopFrgt").getView().findViewById(R.id.imgBtn_arrange_dev).performClick();
		DevActivity dev = follow(main, DevActivity.class);
		ListView lv = (ListView) dev.findViewById(R.id.lv_dev);
		// All 14 seeded materials are listed before the name filter is used.
		await(() -> lv.getCount() == 14);
		// Typing in the name field filters the list, leaving one row for "菠".
		type(decor(dev), R.id.et_name, "菠");
		assertEquals(1, lv.getCount());
		pick(lv, 0, "100");
		type(decor(dev), R.id.et_name, "番");
		// An empty dosage is accepted for the second material and sent as 0.
		pick(lv, 0, "");
		TextView ok = (TextView) dev.findViewById(R.id.tv_sure_dev);
		ok.performClick();
		await(() -> ok.getText().toString().matches("\\d+分"));
		click(decor(dev), "下一步");
		// The intent is taken here instead of through follow, so its extras can be checked and
		// then handed to a controller.
		Intent next = shadowOf(dev).getNextStartedActivity();
		// The most recent pick comes first: material 4 with dosage 0, then material 1 with dosage
		// 100.
		assertEquals("[4,1]", next.getStringExtra("string"));
		assertEquals("[0,100]", next.getStringExtra("dosage"));

		// The controller is kept so that the flavor screen's answer can be delivered to this same
		// activity through newIntent.
		ActivityController<DevAddActivity> c = Robolectric.buildActivity(DevAddActivity.class, next).setup();
		DevAddActivity add = c.get();
		View root = decor(add);
		type(root, R.id.et_name, "菠菜番茄汤");
		type(root, R.id.et_mood, "酸酸甜甜");
		// nothing to share before it is saved
		add.findViewById(R.id.common_imgBtn_right).performClick();
		assertEquals(null, dialog(R.id.linear_share_friend));
		click(root, "保存");
		toast("请选择口味");
		click(root, "口味: 点击选择");
		FlavorActivity flavor = follow(add, FlavorActivity.class);
		ListView flv = (ListView) flavor.findViewById(R.id.listview);
		await(() -> flv.getAdapter() != null);
		// Rows 0 and 3 are checked; the add screen then shows them as 清淡,酸甜.
		for (int i : new int[] { 0, 3 }) {
			((CheckBox) flv.getAdapter().getView(i, null, flv).findViewById(R.id.item_cbo)).setChecked(true);
		}
		click(decor(flavor), "确定");
		// The flavor screen answers by starting an activity. That intent goes to the existing add
		// screen, which keeps the typed name and mood.
		c.newIntent(shadowOf(flavor).getNextStartedActivity());
		assertTrue(texts(root).contains("口味: 清淡,酸甜"));
		click(root, "保存");
		toast("请上传图片");
		GridView gv = (GridView) add.findViewById(R.id.dev_gd_showPic);
		for (int i = 0; i < 3; i++) {
			takePhoto(add, gv);
		}
		// Each takePhoto call adds one cell; the long press on the first cell then leaves three.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		assertEquals(3, gv.getCount());
		click(root, "保存");
		// Saving before any location fix only shows the locating toast.
		toast("定位中...");
		locate();
		click(root, "保存");
		await(() -> dialog(R.id.linear_share_friend) != null);
		dialog(R.id.linear_share_friend).performClick();
		toast("分享成功");
		assertStarted(add, MainActivity.class);
		await(() -> dishes(3, "菠菜番茄汤").contains("酸甜"));
		// The new dish's DID is cut out of its state 1 list entry and used to fetch the full dish.
		// The fetched dish must hold material 4 with dosage 100 and an uploaded image path.
		String own = api("GetMyDishOne", "DID=" + dishes(1, "菠菜番茄汤").replaceAll("(?s).*\"DID\":(\\d+),.*", "$1"));
		assertTrue(own, own.contains("\"FID\":4") && own.contains("\"Dosage\":100") && own.contains("upload/"));
	}

	@Test
	public void developRulesForDosageDuplicatesAndRescoring() {
		DevActivity dev = Robolectric.buildActivity(DevActivity.class).setup().get();
		ListView lv = (ListView) dev.findViewById(R.id.lv_dev);
		await(() -> lv.getCount() == 14);
		// no materials: the server's message, and no score to go on with
		TextView ok = (TextView) dev.findViewById(R.id.tv_sure_dev);
		ok.performClick();
		// With no materials, the sure button shows the server's message, and 下一步 is refused
		// because no score has been computed.
		toast("请先添加食材");
		click(decor(dev), "下一步");
		toast("请先计算分数");
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.item_imgBtn_add).performClick();
		// A non-numeric dosage is rejected, and the dialog stays open for another try.
		type(decor(ShadowDialog.getLatestDialog()), R.id.et_dosage, "三两");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		toast("输入有误,请重新输入");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pick(lv, 2, "150");
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.item_imgBtn_add).performClick();
		// Adding a material that is already chosen only shows 已添加.
		toast("已添加");
		ok.performClick();
		await(() -> "1".equals(ok.getTag()));
		// a tap on the chosen strip removes that material, drops the score and brings the hint back
		AdapterView<?> strip = (AdapterView<?>) dev.findViewById(R.id.hlv_dev);
		// DOWN then UP at the same point counts as a tap on the strip's first item.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
		assertEquals(0, strip.getCount());
		assertEquals("确定", ok.getText().toString());
		assertEquals(View.VISIBLE, dev.findViewById(R.id.relative_tishi).getVisibility());
		click(decor(dev), "下一步");
		toast("请先计算分数");
	}

	@Test
	public void arrangeListsKeepTheirRowsWhenMoreComesBackEmpty() throws Exception {
		StringBuilder page = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			page.append(i > 1 ? "," : "").append("{\"DID\":").append(i).append(",\"DName\":\"菜").append(i)
					.append("\",\"CreateTime\":\"2026-12-01 12:00:00\"}");
		}
		// Page 1 of GetMyDishList returns ten dishes and any later page returns none; other
		// requests get an empty body. The "&" keeps PageIndex=10 from matching.
		serve(q -> q.contains("GetMyDishList") ? "{\"ErrCode\":\"2002\",\"Data\":[" + (q.contains("PageIndex=1&") ? page : "") + "]}" : "");
		for (Object[] t : TABS) {
			ListView lv = (ListView) tab((int) t[0], (String) t[1]).getView().findViewById((int) t[2]);
			await(() -> rows(lv) == 10);
			View footer = lv.getAdapter().getView(rows(lv) + 1, null, lv);
			footer.performClick();
			settle();
			// An empty second page keeps the ten rows and hides the footer's content, on each of
			// the three lists.
			assertEquals((String) t[1], 10, rows(lv));
			assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		}
	}

	@Test
	public void arrangeListsCloseTheirDialogWhenTheServerIsDownOrAnswersGarbage() throws Exception {
		serverDown();
		// Round 0 runs with the server down; round 1 answers list requests with an HTML error page
		// instead of JSON.
		for (int round = 0; round < 2; round++) {
			if (round == 1) {
				serve(q -> q.contains("GetMyDishList") ? "<html>Server Error</html>" : "");
			}
			for (Object[] t : TABS) {
				tab((int) t[0], (String) t[1]);
				// On every list, the loading dialog has to close in both rounds.
				awaitDialogClosed();
			}
		}
	}

	/** Each arrange list's top tab, fragment tag and list. */
	private static final Object[][] TABS = { { R.id.rbtn_mine_arrange, ArrangeMineFrgt.TAG, R.id.lv_arrange_mine },
			{ R.id.rbtn_standard_arrange, "ArrangeStandardFrgt", R.id.lv_arrange_standard },
			{ R.id.rbtn_share_arrange, "ArrangeSharedFrgt", R.id.lv_arrange_share } };

	/** Opens the arrange tab of a new main screen, then its top tab. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T tab(int topId, String tag) {
		// A new main screen on every call, so each tab starts from the first load.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbtn_bottom_arrange).performClick();
		// Idling after each click lets the fragment switch finish before the next click and before
		// the fragment is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(topId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getFragmentManager().findFragmentByTag(tag);
	}

	/** Waits for the toast with this text. */
	private static void toast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int rows(ListView lv) {
		// Only the data rows: for one header, ten dishes and a footer, 12 − 1 − 1 = 10.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static void longPress(ListView lv, int menuItem) {
		// It always long-presses position 1, the first dish after the header; menuItem selects
		// only the entry in the menu that opens.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
	}

	/** Taps a material's add button and enters the dosage. */
	private static void pick(ListView lv, int position, String dosage) {
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.item_imgBtn_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(decor(d), R.id.et_dosage, dosage);
		d.findViewById(R.id.tv_ok).performClick();
		// The dialog closes only when the dosage is accepted.
		assertFalse(d.isShowing());
	}

	/** Adds a photo as the camera would: it writes the picture to the asked file and returns OK. */
	private static void takePhoto(DevAddActivity add, GridView gv) throws Exception {
		int n = gv.getCount();
		// The last cell is taken to be the add cell; it opens a chooser whose 拍照 entry starts the
		// camera with request code 3.
		gv.performItemClick(null, n - 1, 0);
		click(decor(ShadowDialog.getLatestDialog()), "拍照");
		IntentForResult r = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(3, r.requestCode);
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The PNG is written to the file path in EXTRA_OUTPUT before the result is delivered, as a
		// camera would, so the screen finds an image there.
		try (OutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(add).receiveResult(r.intent, Activity.RESULT_OK, null);
		await(() -> gv.getCount() == n + 1);
	}

	private static void locate() {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.91);
		l.setLongitude(116.40);
		// The fix is stamped with the current time and sent through the network provider; idling
		// delivers it to listeners.
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View dialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when no dialog exists or the latest one is dismissed, so await can poll for a
		// dialog to appear.
		return d != null && d.isShowing() ? d.findViewById(id) : null;
	}

	private static void assertStarted(Activity from, Class<?> expected) {
		// This takes the queued start, so a second call sees the next one.
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** Calls a method of the page's JS interface object, as the page's script would. */
	private static void js(Object target, String name, Object... args) throws Exception {
		// Every public method with this name is invoked with the same arguments.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(target, args);
			}
		}
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static View decor(Dialog d) {
		return d.getWindow().getDecorView();
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** User 1's dishes of that state whose name holds q, as the server has them. */
	private static String dishes(int state, String q) {
		return api("GetMyDishList", "UID=1&DState=" + state + "&SearchTxt=" + enc(q));
	}

	private static String api(String endpoint, String query) {
		// Paging parameters are added to every call, so list replies hold at most the first ten
		// entries.
		return get(server.url() + "/WebServer/webserverapi.ashx/" + endpoint + "?" + query + "&PageIndex=1&PageSize=10");
	}

	private static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Wrapped unchecked so the call can be used inside await conditions.
			throw new UncheckedIOException(e);
		}
	}
}
