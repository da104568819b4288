/*
 * Tests the food database, shake to find, its result list, the person center and the info tab
 * against the test server, with Robolectric shadows standing in for the accelerometer, location
 * updates and popups. Other users' data is seeded through post before the UI starts: people
 * register and shake at given coordinates, and chat users add friends, open a group and write
 * messages. List contents are compared as strings built from every adapter position, so headers
 * and footers appear as '[]' or the footer label. Location must be set through locate before a
 * shake can succeed, and the shake listener's registration is checked on the sensor shadow after
 * each step.
 */
package com.weldato.shanshice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.weldato.shanshice.AppTest;
import com.weldato.shanshice.R;
import com.weldato.shanshice.entity.EntityShake;
import com.weldato.shanshice.frgt.FindFrgt;
import com.weldato.shanshice.views.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Food database, shake to find, person center and the info tab. */
@RunWith(RobolectricTestRunner.class)
public class FindTest extends AppTest {

	@Before
	public void resetChat() {
		// Every test starts with no chat session, so friend requests fail until one is opened.
		EMChatManager.getInstance().logout();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows an adapter view holds, each "[texts]". */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Goes through adapter positions rather than child views, so rows off screen count too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append('[').append(texts(lv.getAdapter().getView(i, null, lv))).append(']');
		}
		return sb.toString();
	}

	/** Rows of people without the time after "distance | ", which moves with the clock. */
	private static String people(ListView lv) {
		// Drops a ' | time|' segment after the distance, so '[食客0|1.2公里 | T|]' becomes
		// '[食客0|1.2公里|]'.
		return rows(lv).replaceAll(" \\| [^|\\]]*\\|", "|");
	}

	/** Opens the popup of a bar and picks the entry with the text; returns what the popup listed. */
	private static String pick(View bar, String text) {
		bar.performClick();
		// The filter bar is expected to show its entries as a ListView in the latest popup.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String listed = rows(lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Row text is compared exactly, trailing '|' included.
			if (texts(lv.getAdapter().getView(i, null, lv)).equals(text + "|")) {
				// Clicks with no view and position as id; there is no break, so every row with
				// that text is clicked.
				lv.performItemClick(null, i, i);
			}
		}
		settle();
		return listed;
	}

	private static void loadMore(ListView lv) {
		// The last adapter position is the load-more footer.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		settle();
	}

	/** Another user's request to the server. */
	private static String post(String ep, String form) {
		try {
			// Posts to the same endpoint base the app uses.
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/WebServer/webserverapi.ashx/" + ep).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			// Reading the reply sends the request; any failure becomes unchecked so lambdas can
			// call this.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A new user registers and shakes at x, y. */
	private static void shookAt(String phone, String name, String sex, double x, double y) throws IOException {
		String r = post("Registered", "ULoginName=" + phone + "&ULoginPwd=111111&UNeName=" + URLEncoder.encode(name, "UTF-8")
				+ "&Sex=" + URLEncoder.encode(sex, "UTF-8"));
		// The UID is cut out of the registration reply, so a reply holding "UID":"12" shakes as
		// UID=12.
		post("Shake", "UID=" + r.replaceAll(".*\"UID\":\"(\\d+)\".*", "$1") + "&GeographyX=" + x + "&GeographyY=" + y);
	}

	/** The phone moves from rest by the given acceleration. */
	private static void move(SensorManager sm, float by) {
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading at rest and then one moved by the given amount along x, with gravity on z; the
		// shake test shows 5 is too gentle and 18 counts as a shake.
		for (float x : new float[] { 0, by }) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
					.setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
	}

	/** The location service reports a fix (the next one after its 10 s update interval). */
	private static void locate(double lon, double lat) {
		// Moves the clock past the update interval so the simulated fix is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		// Waits until the app has stored this longitude.
		await(() -> AppContext.getInstance().mLocation != null && AppContext.getInstance().mLocation.getLongitude() == lon);
	}

	@Test
	public void foodDatabaseByTypeSearchAndPages() {
		FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
		ListView lv = food.findViewById(R.id.lv_food);
		// Twelve entries counting the empty header row and the footer.
		await(() -> lv.getAdapter().getCount() == 12);
		assertTrue(rows(lv).startsWith("[][菠菜|富含铁和叶酸"));
		// more with the server down: the footer stops loading
		serverDown();
		// Position 11 is the footer; clicking it asks for the next page.
		lv.getAdapter().getView(11, null, lv).performClick();
		settle();
		// A failed page load hides the footer's progress bar.
		assertEquals(View.GONE, food.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		backToServer();
		// The failed load left the list as it was.
		assertTrue(rows(lv).endsWith("[牛肉|富含优质蛋白和铁，宜选瘦肉部位。|][查看更多|]"));

		View parent = food.findViewById(R.id.layout_parent);
		View child = food.findViewById(R.id.layout_child);
		assertEquals("[全部|][蔬菜水果|][肉蛋水产|]", pick(parent, "蔬菜水果"));
		// Choosing a main type keeps a full first page.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("[叶菜类|][瓜茄类|][水果|]", pick(child, "瓜茄类"));
		assertEquals("[][番茄|含番茄红素，加油烹调更易吸收。|][南瓜|富含胡萝卜素，口感香甜，适合煮汤煮粥。|][青椒|维生素C含量高，适合快炒。|][]", rows(lv));
		assertEquals("[全部|][蔬菜水果|][肉蛋水产|]", pick(parent, "全部"));
		// Choosing '全部' resets the subtype bar to its placeholder.
		assertEquals("全部|▼|小分类|▼|", texts(food.findViewById(R.id.linear_types)));
		loadMore(lv);
		// The second page brings it to 16, and an empty footer shows there is no more.
		assertEquals(16, lv.getAdapter().getCount());
		assertTrue(rows(lv).endsWith("[三文鱼|富含欧米伽3脂肪酸。|][紫菜|含碘和钙，常用于做汤。|][]"));

		EditText search = food.findViewById(R.id.et_search);
		search.setText("火锅");
		food.findViewById(R.id.btn_search).performClick();
		settle();
		// A word with no match leaves only the header and footer.
		assertEquals("[][]", rows(lv));
		search.setText("蛋");
		food.findViewById(R.id.btn_search).performClick();
		settle();
		assertEquals("[][鸡蛋|营养全面，每天一到两个为宜。|][鹌鹑蛋|个小营养密度高。|][]", rows(lv));

		// Position 2, since position 0 is the header.
		lv.performItemClick(null, 2, 2);
		FoodDetailActivity detail = follow(food, FoodDetailActivity.class);
		ImageView big = detail.findViewById(R.id.iv_big);
		// The big picture loads asynchronously.
		await(() -> big.getDrawable() != null);
		assertEquals("食材详情|鹌鹑蛋|简介|个小营养密度高。|", texts(detail.getWindow().getDecorView()));
	}

	@Test
	public void shakeFindsEatersThenNearbyPeople() throws Exception {
		// ten more people shook nearby: 食客0-3 men, 食客4-9 women, 1-10 km from seed user 1
		for (int i = 0; i < 10; i++) {
			// Men for i below 4; each sits 0.01° further east at the same latitude.
			shookAt("1390000000" + i, "食客" + i, i < 4 ? "男" : "女", 116.40 + i * 0.01, 39.92);
		}
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer the fragment would have nothing to listen to.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		loginSeedUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rbtn_bottom_find)).performClick();
		settle();
		// Found by tag to reach its shake listener.
		FindFrgt find = (FindFrgt) main.getFragmentManager().findFragmentByTag(FindFrgt.TAG);
		EditText word = main.findViewById(R.id.et_name_find);
		View button = main.findViewById(R.id.imgBtn_find);

		// no location yet: a gentle move is no shake, a strong one says there is no location
		word.setText("沙拉");
		button.performClick();
		assertEquals("请开始尽情的摇吧", ShadowToast.getTextOfLatestToast());
		move(sm, 5);
		// A gentle move leaves the listener registered.
		assertTrue(shadowOf(sm).hasListener(find.mShakeListener));
		move(sm, 18);
		assertEquals("没有获取定位信息", ShadowToast.getTextOfLatestToast());
		// A real shake unregisters the listener even when it fails for lack of a location.
		assertFalse(shadowOf(sm).hasListener(find.mShakeListener));

		// far from everyone and a dish nobody ate: no match, and it listens again
		locate(121.47, 31.23);
		word.setText("火锅");
		button.performClick();
		move(sm, 18);
		await(() -> "没有匹配到,请重新搜索...".equals(ShadowToast.getTextOfLatestToast()));
		// No match registers the listener again for another try.
		assertTrue(shadowOf(sm).hasListener(find.mShakeListener));

		locate(116.397, 39.909);
		word.setText("沙拉");
		// The listener from the last try is still registered, so no button press is needed.
		move(sm, 18);
		// peek leaves the intent queued for follow to take.
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertFalse(shadowOf(sm).hasListener(find.mShakeListener));
		FindResultActivity result = follow(main, FindResultActivity.class);
		ListView lv = result.findViewById(R.id.lv_result_find);
		String first = people(lv);
		// People who ate the dish come first with the dish they ate, then nearby people by
		// distance; each section's label is shown on its first row only.
		assertTrue(first, first.startsWith("[][李美食|吃过的人|吃过「鸡胸肉沙拉」|1.3公里|][王营养|吃过「牛油果三文鱼沙拉」|5.9公里|]"
				+ "[食客0|附近的人|1.2公里|][李美食|沙拉爱好者|1.3公里|][食客1|1.7公里|]"));
		assertTrue(first, first.endsWith("[王营养|每天一道健康菜|5.9公里|][食客7|6.3公里|][查看更多|]"));

		// the next page of nearby people is appended, then there is no more
		loadMore(lv);
		assertEquals(16, lv.getAdapter().getCount());
		// The added page ends with the empty footer, so nothing more can load.
		assertTrue(people(lv).endsWith("[食客7|6.3公里|][食客8|7.2公里|][食客9|8.0公里|][]"));

		// men only: the eaters stay, the nearby part is reloaded and labelled
		result.findViewById(R.id.common_imgBtn_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_man).performClick();
		settle();
		// Only the nearby part is reloaded for men; the eaters stay as they were.
		assertEquals("[][李美食|吃过的人|吃过「鸡胸肉沙拉」|1.3公里|][王营养|吃过「牛油果三文鱼沙拉」|5.9公里|]"
				+ "[食客0|附近的人|1.2公里|][食客1|1.7公里|][食客2|2.3公里|][食客3|3.1公里|][]",
				people(lv));

		// Position 3 is 食客0, the first nearby person.
		lv.performItemClick(null, 3, 3);
		PersonCenterActivity person = follow(result, PersonCenterActivity.class);
		await(() -> texts(person.getWindow().getDecorView()).contains("食客0"));
	}

	@Test
	public void shakeWithTheServerDownClosesTheDialogAndLeavingStopsListening() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		loginSeedUser();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioButton) c.get().findViewById(R.id.rbtn_bottom_find)).performClick();
		settle();
		FindFrgt find = (FindFrgt) c.get().getFragmentManager().findFragmentByTag(FindFrgt.TAG);
		View button = c.get().findViewById(R.id.imgBtn_find);
		locate(116.397, 39.909);
		// Location is set first so the shake gets as far as the server call.
		serverDown();
		button.performClick();
		move(sm, 18);
		// The dialog is shown during the failing request and must close afterwards.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		awaitDialogClosed();
		button.performClick();
		// After the failure the button registers the listener again.
		assertTrue(shadowOf(sm).hasListener(find.mShakeListener));
		c.pause().stop().destroy();
		// Destroying the activity unregisters the listener.
		assertFalse(shadowOf(sm).hasListener(find.mShakeListener));
	}

	@Test
	public void aFullPageOfOneSexOffersMoreAgain() throws Exception {
		// eleven women shook in Guangzhou, far from the other tests' people
		for (int i = 0; i < 11; i++) {
			// 0.001° apart in longitude; 女客10 sits 0.01° east, about 1.0 km away at this latitude.
			shookAt("1391000" + (1000 + i), "女客" + i, "女", 113.26 + i * 0.001, 23.13);
		}
		loginSeedUser();
		locate(113.26, 23.13);
		// a first result without nearby people: no more to load
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindResultActivity.class)
				.putExtra("result", new EntityShake()).putExtra("string", "");
		FindResultActivity result = Robolectric.buildActivity(FindResultActivity.class, intent).setup().get();
		ListView lv = result.findViewById(R.id.lv_result_find);
		View more = result.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, more.getVisibility());
		result.findViewById(R.id.common_imgBtn_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_women).performClick();
		settle();
		// Header, ten women and the footer; a full page shows the footer again.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		loadMore(lv);
		assertEquals(13, lv.getAdapter().getCount());
		// The one woman left over forms the last page.
		assertTrue(people(lv), people(lv).endsWith("[女客10|1.0公里|][]"));
	}

	@Test
	public void personCenterOwnPhotosAndOthersFriendAndChat() throws Exception {
		loginSeedUser();
		PersonCenterActivity own = person("1");
		HorizontalListView photos = own.findViewById(R.id.hlv_dev);
		// Two photos plus the last cell, which adds a picture.
		await(() -> photos.getAdapter().getCount() == 3);
		settle();
		assertTrue(texts(own.getWindow().getDecorView()).startsWith("个人主页|张小厨|爱做饭的程序员|相册|个人资料|年龄|28 岁|性别|男|身高|175 cm|"
				+ "体重|70 kg|城市|北京|职业|工程师|健康需求|减肥瘦身,增肌健身|TA的料理|青椒炒牛肉|"));
		// The add and chat bar is hidden on the user's own page.
		assertEquals(View.GONE, own.findViewById(R.id.linear_bottom).getVisibility());

		// the last cell takes a picture with the camera; it is uploaded and the list saved
		photos.getChildAt(2).findViewById(R.id.item_iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
		Intent camera = shadowOf(own).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The test writes the picture to the camera's output file itself before returning
		// RESULT_OK.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(own).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> photos.getAdapter().getCount() == 4);
		// The new upload is put first in the list.
		String upload = (String) photos.getAdapter().getItem(0);
		// The saved list on the server must begin with it.
		await(() -> post("GetUserInfoByUID", "UID=1").contains("\"ImgList\":[\"" + upload + "\","));

		// a photo opens the browser at it
		settle();
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		PhotoBrowseActivity browse = follow(own, PhotoBrowseActivity.class);
		assertEquals(1, ((ViewPager) browse.findViewById(R.id.viewpager)).getCurrentItem());
		// The browser gets all photo URLs as a JSON array, the new one first.
		assertTrue(browse.getIntent().getStringExtra("string").matches("\\[\"" + upload + "\",\".*/head1.png\",\".*/dish7.png\"\\]"));

		// another's page: add friend needs the chat login, chat opens with the login name
		PersonCenterActivity other = person("2");
		await(() -> texts(other.getWindow().getDecorView()).contains("李美食|沙拉爱好者|"));
		assertEquals(View.VISIBLE, other.findViewById(R.id.linear_bottom).getVisibility());
		other.findViewById(R.id.linear_add).performClick();
		// Adding a friend needs a chat session, which the @Before step ended.
		await(() -> "请求添加好友失败：未登录聊天服务器".equals(ShadowToast.getTextOfLatestToast()));
		EMChatManager.getInstance().login("13800000001", "123456", null);
		other.findViewById(R.id.linear_add).performClick();
		await(() -> "发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains("13800000002"));
		other.findViewById(R.id.linear_chat).performClick();
		ChatActivity chat = follow(other, ChatActivity.class);
		// Chat is opened with the login name, not the uid.
		assertEquals("13800000002", chat.getIntent().getStringExtra("userId"));

		// an unknown person: the server's message
		person("999");
		await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void infoTabListsRecordsFriendsAndGroups() throws Exception {
		// 李美食 and 王营养 befriend seed user 1; 李美食 opens a group with both and writes
		EMChatManager chat = EMChatManager.getInstance();
		chat.login("13800000003", "654321", null);
		EMContactManager.getInstance().addContact("13800000001", "");
		chat.login("13800000002", "123456", null);
		EMContactManager.getInstance().addContact("13800000001", "");
		// The creator plus the two members listed makes three.
		EMGroup group = EMGroupManager.getInstance().createGroup("减脂小组", "一起吃沙拉", new String[] { "13800000001", "13800000003" });
		chat.sendMessage("13800000001", false, "今晚吃什么？");
		chat.sendMessage(group.getGroupId(), true, "明天一起做沙拉");
		// Logs out so the app's own login below starts from no session.
		chat.logout();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_name_login)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_pwd_login)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		UserDao contacts = new UserDao(login);
		// Waits for the contact sync before following the started MainActivity.
		await(() -> contacts.getContactList().keySet().containsAll(Arrays.asList("13800000002", "13800000003")));
		MainActivity main = follow(login, MainActivity.class);
		((RadioButton) main.findViewById(R.id.rbtn_bottom_info)).performClick();
		settle();
		View info = main.getFragmentManager().findFragmentByTag("InfoFrgt").getView();
		// Removes 'MM-dd HH:mm|' timestamps, which depend on the clock.
		String records = texts(info).replaceAll("\\d\\d-\\d\\d \\d\\d:\\d\\d\\|", "");
		assertTrue(records, records.contains("|减脂小组|明天一起做沙拉|") && records.contains("|李美食|今晚吃什么？|"));
		open(main, "RecordInfoFrgt", "李美食");
		assertEquals("13800000002", follow(main, ChatActivity.class).getIntent().getStringExtra("userId"));

		((RadioButton) main.findViewById(R.id.rbtn_friend_info)).performClick();
		idle();
		// Friends are grouped under their header letters, L before W.
		assertTrue(texts(info).startsWith("消息|食友|群组|L|李美食|W|王营养|"));
		open(main, "FoodFriendFrgt", "王营养");
		assertEquals("13800000003", follow(main, ChatActivity.class).getIntent().getStringExtra("userId"));

		((RadioButton) main.findViewById(R.id.rbtn_group_info)).performClick();
		idle();
		// The group row shows its member count and description.
		assertTrue(texts(info).startsWith("消息|食友|群组|减脂小组（3人）|一起吃沙拉|"));
		open(main, "GroupFrgt", "减脂小组（3人）");
		ChatActivity groupChat = follow(main, ChatActivity.class);
		// The group chat shows the sender's nickname over the message.
		assertTrue(texts(groupChat.getWindow().getDecorView()).matches("减脂小组\\|.*\\|李美食\\|明天一起做沙拉\\|发送\\|"));
	}

	/** Clicks the row of a list page that shows the text. */
	private static void open(MainActivity main, String tag, String text) {
		// Looks only at rows that have views; the first match is clicked, and none is an error.
		ListView lv = main.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
