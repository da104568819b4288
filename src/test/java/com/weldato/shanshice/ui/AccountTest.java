/*
 * Drives the account screens under Robolectric against the server behind the inherited server
 * field. It covers login checks and success, registration and password reset through an SMS code,
 * password change and profile edits from the Mine tab, logout, chat re-login by a repeating alarm,
 * screens whose data can't be loaded, and the contact header letter. Tests fill fields with type,
 * click with press or tap (both then drain the main looper), and follow each started intent with
 * next, which checks the target class and builds that activity from the captured intent.
 * Asynchronous results are awaited on what they leave behind: a toast, a flag on AppContext or the
 * contact table. toast() clears the toast shadow on every read, so each check sees only toasts
 * raised since the previous one.
 */
package com.weldato.shanshice.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.weldato.shanshice.AppTest;
import com.weldato.shanshice.R;
import com.weldato.shanshice.utils.bzy.PPTimer;
import com.weldato.shanshice.utils.camera.SharePreferenceUtil;
import com.weldato.shanshice.views.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/** Log in, register, forgot and change password, edit profile, log out, chat re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	@Before
	public void chatLoggedOut() {
		// Starts every test with no chat session, so a session left by an earlier test can't make
		// an isLoggedIn check or the contact sync pass on its own.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void logInChecksInputThenSavesUserAndSyncsChatContacts() throws Exception {
		// Login syncs the chat contact list into UserDao, so users 2 and 3 must already be chat
		// friends of user 1 for the checks at the end to find them.
		befriend("13800000001", "13800000002", "13800000003");
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = lc.get();
		// An empty name is rejected first, before the password is looked at.
		press(login, R.id.btn_login);
		assertEquals("请输入用户名", toast());
		type(login, R.id.et_name_login, "13800000001");
		press(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		// A five-character password reaches the server and is refused there; the answer arrives
		// later, hence the wait on the toast instead of a direct read.
		type(login, R.id.et_pwd_login, "12345");
		press(login, R.id.btn_login);
		await(() -> "用户名或密码错误".equals(toast()));
		// A refused login must leave the login flag unset.
		assertFalse(AppContext.getInstance().mbIsLogin);

		logIn(lc, "13800000001", "123456");
		AppContext app = AppContext.getInstance();
		// Uid, login name and nickname are joined with '|' so one failed assertion shows all
		// three.
		assertEquals("1|13800000001|张小厨", app.mStrUid + "|" + app.mStrLoginName + "|" + app.mStrUeName);
		SharePreferenceUtil prefs = new SharePreferenceUtil(app);
		// The saved pair is what the alarm-driven chat login reads back in
		// timerLogsChatInWithSavedUserThenStops.
		assertEquals("13800000001/123456", prefs.getUserName() + "/" + prefs.getPassword());
		Map<String, User> users = contactsOnce("13800000002", "13800000003");
		assertTrue(EMChat.getInstance().isLoggedIn());
		// The header is the upper-case first pinyin letter of the nickname, so '李美食' gives 'L',
		// followed here by the nickname itself.
		assertEquals("L李美食", users.get("13800000002").getHeader() + users.get("13800000002").getNick());
		assertEquals("W", users.get("13800000003").getHeader());
		assertTrue(users.get("13800000003").getAvatar().endsWith("/img/head3.png"));
		// Besides real friends the synced list holds an 'item_new_friends' entry for the requests
		// and notices row.
		assertEquals("申请与通知", users.get("item_new_friends").getNick());
	}

	@Test
	public void registerWithPickersAndAvatarThenNewAccountLogsIn() throws Exception {
		// A number outside the seed data, so registration can't be refused as a duplicate.
		String phone = "13900000011";
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
		RegisterVerifyActivity verify = verify(lc.get(), "注册新账号", phone);
		ActivityController<RegisterCommitActivity> rc = next(verify, RegisterCommitActivity.class);
		RegisterCommitActivity reg = rc.get();
		// Rows 0 and 2 of the health picker are ticked; the field shows their labels comma-joined
		// in row order.
		pick(rc, R.id.tv_health, HealthActivity.class, 0, 2);
		assertEquals("减肥瘦身,控制血糖", text(reg, R.id.tv_health));
		pick(rc, R.id.tv_flavor, FlavorActivity.class, 1, 3);
		assertEquals("微辣,酸甜", text(reg, R.id.tv_flavor));
		pick(rc, R.id.tv_city, CityActivity.class, 2);
		assertEquals("广州", text(reg, R.id.tv_city));
		tap(reg, "男");
		// The sex field opens a single-choice dialog; item 1 is stored as '女', which the server
		// check below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAvatar(reg);
		type(reg, R.id.et_nickname, "8号小厨");
		type(reg, R.id.et_height, "170");
		type(reg, R.id.et_weight, "60");
		type(reg, R.id.et_age, "30");
		type(reg, R.id.et_job, "厨师");
		type(reg, R.id.et_intro, "爱吃辣");
		type(reg, R.id.et_pwd, "abc12");
		type(reg, R.id.et_re_pwd, "abc12");
		tap(reg, "提交");
		// Submitting ends on a LoginActivity intent; handing it to the existing login controller
		// through newIntent lets the test see that it prefills the new phone.
		lc.newIntent(awaitStarted(reg, LoginActivity.class));
		assertEquals(phone, text(lc.get(), R.id.et_name_login));
		logIn(lc, phone, "abc12");
		assertEquals("8号小厨", AppContext.getInstance().mStrUeName);
		// The stored profile is read straight from the server, not from the app.
		String info = get("GetUserInfoByULoginName?ULoginName=" + phone);
		for (String s : new String[] { "\"TID\":\"微辣,酸甜\"", "\"Sex\":\"女\"", "\"High\":170", "\"City\":\"广州\"",
				"\"Job\":\"厨师\"", "\"HNID\":\"3\"", "/WebServer/upload/" }) {
			// Each fragment is its own failure message; the '/WebServer/upload/' fragment shows
			// the avatar points at the uploaded file.
			assertTrue(s, info.contains(s));
		}
	}

	@Test
	public void forgotPasswordResetsItAndTheNewOneLogsIn() throws Exception {
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
		// Same code flow as registration, reached through the forgot link; the verify screen
		// retitles itself for password recovery.
		RegisterVerifyActivity verify = verify(lc.get(), "忘记密码？", "13800000002");
		assertEquals("找回密码", text(verify, R.id.common_tv_title));
		ForgetPwdActivity forget = next(verify, ForgetPwdActivity.class).get();
		// Thirteen characters break the 5 to 12 rule, which is checked before the two fields are
		// compared.
		type(forget, R.id.et_original, "abcdefghijklm");
		tap(forget, "提交");
		assertEquals("密码长度应为5到12位", toast());
		type(forget, R.id.et_original, "newpw2");
		type(forget, R.id.et_new, "newpw3");
		tap(forget, "提交");
		assertEquals("两次输入的密码不一致", toast());
		type(forget, R.id.et_new, "newpw2");
		tap(forget, "提交");
		// A successful reset returns to login with the phone prefilled.
		lc.newIntent(awaitStarted(forget, LoginActivity.class));
		assertEquals("密码重置成功", toast());
		assertEquals("13800000002", text(lc.get(), R.id.et_name_login));
		// The old password must now be refused.
		type(lc.get(), R.id.et_pwd_login, "123456");
		press(lc.get(), R.id.btn_login);
		await(() -> "用户名或密码错误".equals(toast()));
		logIn(lc, "13800000002", "newpw2");
	}

	@Test
	public void changePasswordFromMine() throws Exception {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup(), "13800000003", "654321");
		MainActivity main = mine();
		// The password row of the Mine tab opens the change screen.
		press(main, R.id.linear_pwd);
		UpdatePwdActivity up = next(main, UpdatePwdActivity.class).get();
		// Empty fields are checked in order: the original password first, then the new one.
		tap(up, "提交");
		assertEquals("请输入原密码", toast());
		type(up, R.id.et_original, "111111");
		tap(up, "提交");
		assertEquals("请输入新密码", toast());
		type(up, R.id.et_new, "765432");
		tap(up, "提交");
		// A wrong original password is only caught by the server, so the toast is awaited.
		await(() -> "原密码错误".equals(toast()));
		type(up, R.id.et_original, "654321");
		tap(up, "提交");
		// Success closes the screen; the toast is read once it is finishing.
		await(up::isFinishing);
		assertEquals("密码修改成功", toast());
		// Cleared by hand so logIn's wait on mbIsLogin waits for the second login instead of
		// passing at once on the flag the first one left set.
		AppContext.getInstance().mbIsLogin = false;
		logIn(Robolectric.buildActivity(LoginActivity.class).setup(), "13800000003", "765432");
	}

	@Test
	public void editProfileFromMineSettingsIsSavedAndReadAgain() throws Exception {
		loginSeedUser();
		MainActivity main = mine();
		// The settings row opens the registration form as a profile editor.
		press(main, R.id.linear_set);
		ActivityController<RegisterCommitActivity> rc = next(main, RegisterCommitActivity.class);
		RegisterCommitActivity reg = rc.get();
		// The profile loads asynchronously; a filled nickname marks it as arrived.
		await(() -> text(reg, R.id.et_nickname).length() > 0);
		// The password rows are hidden when editing an existing profile.
		assertEquals(View.GONE, reg.findViewById(R.id.linear_pwd).getVisibility());
		// Decor view texts, '|'-separated, must hold the seeded profile in form order.
		assertTrue(texts(reg.getWindow().getDecorView()).contains(
				"张小厨|性别|男|年龄|28|身高(cm)|175|体重(kg)|70|城市|北京|职业|工程师|健康需求|减肥瘦身,增肌健身|口味|清淡,微辣|"));
		type(reg, R.id.et_job, "大厨");
		type(reg, R.id.et_age, "29");
		// One row in each picker replaces the old choice: the reread profile below shows only the
		// new flavour, health need and city.
		pick(rc, R.id.tv_flavor, FlavorActivity.class, 2);
		pick(rc, R.id.tv_health, HealthActivity.class, 4);
		pick(rc, R.id.tv_city, CityActivity.class, 5);
		tap(reg, "男");
		// Item 1 switches the stored sex from '男' to '女'.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAvatar(reg);
		tap(reg, "提交");
		await(reg::isFinishing);
		assertEquals("修改信息成功", toast());

		// Reopening from the same MainActivity reloads the profile from the server.
		press(main, R.id.linear_set);
		RegisterCommitActivity again = next(main, RegisterCommitActivity.class).get();
		await(() -> text(again, R.id.et_nickname).length() > 0);
		assertTrue(texts(again.getWindow().getDecorView()).contains(
				"张小厨|性别|女|年龄|29|身高(cm)|175|体重(kg)|70|城市|成都|职业|大厨|健康需求|补钙|口味|麻辣|"));
		// saving again untouched keeps what was read (sex included)
		tap(again, "提交");
		// The server check below then proves that an untouched save kept the sex read from the
		// server and the uploaded avatar.
		await(again::isFinishing);
		String info = get("GetUserInfoByUID?UID=1");
		assertTrue(info, info.contains("\"Sex\":\"女\"") && info.contains("/WebServer/upload/"));
	}

	@Test
	public void logOutClearsUserPushChatAndContacts() throws Exception {
		// User 2 is a chat friend, so there is a contact row for logout to clear.
		befriend("13800000001", "13800000002");
		logIn(Robolectric.buildActivity(LoginActivity.class).setup(), "13800000001", "123456");
		contactsOnce("13800000002");
		MainActivity main = mine();
		assertTrue(texts(main.getWindow().getDecorView()).contains("当前用户：|张小厨|"));
		// Logout runs synchronously within tap, so the checks below need no wait.
		tap(main, "退出登录");
		AppContext app = AppContext.getInstance();
		assertFalse(app.mbIsLogin);
		// Uid and login name are concatenated so one check proves both are empty strings.
		assertEquals("", app.mStrUid + app.mStrLoginName);
		SharePreferenceUtil prefs = new SharePreferenceUtil(app);
		assertEquals("", prefs.getUserName() + prefs.getPassword());
		// Logout also stops push, leaves chat and empties the local contact table.
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(EMChat.getInstance().isLoggedIn());
		assertTrue(new UserDao(app).getContactList().isEmpty());
		// Logout ends by opening the login screen.
		follow(main, LoginActivity.class);
	}

	@Test
	public void timerLogsChatInWithSavedUserThenStops() throws Exception {
		befriend("13800000001", "13800000003");
		AlarmManager am = (AlarmManager) AppContext.getInstance().getSystemService(Context.ALARM_SERVICE);
		PPTimer.getInstance().start();
		// The alarm repeats every 30000 ms.
		assertEquals(30000, shadowOf(am).peekNextScheduledAlarm().interval);
		// nothing saved: no login, the timer goes on
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		settle();
		assertFalse(EMChat.getInstance().isLoggedIn());
		SharePreferenceUtil prefs = new SharePreferenceUtil(AppContext.getInstance());
		// The timer reads these saved credentials on each firing.
		prefs.setUserName("13800000001");
		prefs.setPassword("123456");
		// With credentials saved the next firing logs into chat and syncs contacts; user 3's
		// header 'W' shows the sync filled the row.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		assertEquals("W", contactsOnce("13800000003").get("13800000003").getHeader());
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
		// After a successful login the timer cancels its own alarm.
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		// already logged in: the next firing just stops the timer
		PPTimer.getInstance().start();
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		// Drains the work the firing posted before checking that no alarm is left.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void timerLoginSkipsAContactWhoseInfoCannotBeRead() throws Exception {
		befriend("13800000001", "13800000003");
		SharePreferenceUtil prefs = new SharePreferenceUtil(AppContext.getInstance());
		prefs.setUserName("13800000001");
		prefs.setPassword("123456");
		// Every app-server request now gets an HTML error page, so contact 3's profile can't be
		// parsed.
		serve(q -> "<html>Server Error</html>");
		AlarmManager am = (AlarmManager) AppContext.getInstance().getSystemService(Context.ALARM_SERVICE);
		PPTimer.getInstance().start();
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		// Chat login still completes without the app server.
		await(() -> EMChat.getInstance().isLoggedIn());
		settle();
		// The unreadable contact is left out entirely; only the notices entry remains.
		assertEquals("[item_new_friends]", new UserDao(AppContext.getInstance()).getContactList().keySet().toString());
	}

	@Test
	public void profileScreensAndPickersWithoutTheirDataCloseTheDialogAndIgnoreTaps() {
		loginSeedUser();
		// With the server down each screen's load fails; the checks show its progress dialog still
		// closes and its buttons do nothing.
		serverDown();
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), RegisterCommitActivity.class)
				.putExtra("string", "13800000001").putExtra("type", 1);
		RegisterCommitActivity reg = Robolectric.buildActivity(RegisterCommitActivity.class, edit).setup().get();
		awaitDialogClosed();
		type(reg, R.id.et_nickname, "张小厨");
		tap(reg, "提交");
		// A failed profile load must not let submit close the form.
		assertFalse(reg.isFinishing());
		Robolectric.buildActivity(SettingsActivity.class).setup();
		awaitDialogClosed();
		for (Class<? extends Activity> type : java.util.Arrays.asList(FlavorActivity.class, HealthActivity.class)) {
			Activity picker = Robolectric.buildActivity(type).setup().get();
			// Lets the failed list load finish before confirming an empty picker.
			settle();
			tap(picker, "确定");
			// Confirming an empty picker starts nothing.
			assertNull(shadowOf(picker).getNextStartedActivity());
		}
		PersonCenterActivity other = person("2");
		awaitDialogClosed();
		press(other, R.id.linear_add);
		// Add friend and chat both need the profile that failed to load.
		press(other, R.id.linear_chat);
		assertNull(shadowOf(other).getNextStartedActivity());

		// an own page whose profile the server doesn't know: no photo for a list that can't be saved
		backToServer();
		// Setting the uid to the page's id is what makes person 999 count as the user's own page.
		AppContext.getInstance().mStrUid = "999";
		PersonCenterActivity own = person("999");
		await(() -> "用户不存在".equals(toast()));
		HorizontalListView photos = own.findViewById(R.id.hlv_dev);
		settle();
		photos.getChildAt(0).findViewById(R.id.item_iv_photo).performClick();
		// No camera dialog opens, so nothing is added to a photo list that can't be saved.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera));
	}

	@Test
	public void contactHeaderIsFirstPinyinLetterElseHash() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Chinese gives its pinyin initial, Latin letters are upper-cased, and a digit, a symbol
		// or an empty nickname gives '#'.
		String[][] cases = { { "王营养", "W" }, { "amy", "A" }, { "8号小厨", "#" }, { "★星", "#" }, { "", "#" } };
		for (String[] c : cases) {
			User user = new User();
			user.setUsername("13900000099");
			user.setNick(c[0]);
			// setUserHeader writes the header onto the passed User.
			login.setUserHeader("13900000099", user);
			// The nickname is the failure message.
			assertEquals(c[0], c[1], user.getHeader());
		}
	}

	@Test
	public void registerChecksPhoneCodeAndFormAndShowsServerError() throws Exception {
		RegisterVerifyActivity verify = Robolectric.buildActivity(RegisterVerifyActivity.class).setup().get();
		tap(verify, "获取验证码");
		assertEquals("请输入手机号码", toast());
		// The next button checks the phone before the code.
		tap(verify, "下一步");
		assertEquals("请输入手机号码", toast());
		type(verify, R.id.phone_et, "13800000001");
		tap(verify, "下一步");
		assertEquals("请输入验证码", toast());

		// The form is built directly, skipping verification, to test its own checks.
		Intent intent = new Intent(verify, RegisterCommitActivity.class).putExtra("string", "13800000001");
		RegisterCommitActivity reg = Robolectric.buildActivity(RegisterCommitActivity.class, intent).setup().get();
		tap(reg, "提交");
		assertEquals("请输入昵称", toast());
		type(reg, R.id.et_nickname, "重名");
		tap(reg, "提交");
		assertEquals("请输入密码", toast());
		type(reg, R.id.et_pwd, "1234");
		// Four and thirteen characters are both refused, while five passes on to the match check.
		tap(reg, "提交");
		assertEquals("密码长度应为5到12位", toast());
		type(reg, R.id.et_pwd, "abcdefghijklm");
		tap(reg, "提交");
		assertEquals("密码长度应为5到12位", toast());
		type(reg, R.id.et_pwd, "abcde");
		tap(reg, "提交");
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.et_re_pwd, "abcde");
		tap(reg, "提交");
		// 13800000001 is a seed account, so every local check passes and the server refuses the
		// registration.
		await(() -> "该手机号已注册".equals(toast()));
		// A refused registration starts no screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Makes user a chat friend of each of others. */
	private static void befriend(String user, String... others) throws Exception {
		// Logs in only to add the contacts, then logs out so the test begins with no chat session.
		EMChatManager.getInstance().login(user, "x", null);
		for (String other : others) {
			EMContactManager.getInstance().addContact(other, "");
		}
		EMChatManager.getInstance().logout();
	}

	/** Waits until the synced contacts hold all the given users. */
	private static Map<String, User> contactsOnce(String... names) {
		UserDao dao = new UserDao(AppContext.getInstance());
		// Waits until every name is present, then reads the table again for the returned map.
		await(() -> dao.getContactList().keySet().containsAll(java.util.Arrays.asList(names)));
		return dao.getContactList();
	}

	private static void logIn(ActivityController<LoginActivity> lc, String name, String pwd) {
		type(lc.get(), R.id.et_name_login, name);
		type(lc.get(), R.id.et_pwd_login, pwd);
		press(lc.get(), R.id.btn_login);
		// Waits for the login flag; the first screen started afterwards must be MainActivity.
		await(() -> AppContext.getInstance().mbIsLogin);
		assertEquals(MainActivity.class.getName(),
				shadowOf(lc.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** From the login screen's link to a verified phone (a wrong code first). */
	private static RegisterVerifyActivity verify(LoginActivity login, String link, String phone) {
		tap(login, link);
		RegisterVerifyActivity verify = next(login, RegisterVerifyActivity.class).get();
		type(verify, R.id.phone_et, phone);
		tap(verify, "获取验证码");
		assertEquals("验证码已发送", toast());
		String code = SMSSDK.lastCode(phone);
		// The wrong code is chosen to differ from the sent one: '1111' when the sent code is
		// '0000', otherwise '0000'.
		type(verify, R.id.num_et, code.equals("0000") ? "1111" : "0000");
		tap(verify, "下一步");
		assertEquals("验证码错误", toast());
		type(verify, R.id.num_et, code);
		tap(verify, "下一步");
		// The right code finishes the verify screen; the caller follows the intent it started.
		assertTrue(verify.isFinishing());
		return verify;
	}

	/** Opens a picker from the form, checks the rows (the city picker: clicks the row), confirms. */
	private static void pick(ActivityController<RegisterCommitActivity> rc, int field, Class<? extends Activity> type,
			int... rows) {
		rc.get().findViewById(field).performClick();
		Activity picker = next(rc.get(), type).get();
		ListView lv = picker.findViewById(R.id.listview);
		// The picker fills its list asynchronously.
		await(() -> lv.getAdapter() != null);
		// Creates the row views so getChildAt can reach the checkboxes.
		shadowOf(lv).populateItems();
		for (int row : rows) {
			// A city row is chosen by a single click and needs no confirm.
			if (type == CityActivity.class) {
				shadowOf(lv).performItemClick(row);
			} else {
				lv.getChildAt(row).findViewById(R.id.item_cbo).performClick();
			}
		}
		if (type != CityActivity.class) {
			tap(picker, "确定");
		}
		// The picker's result intent is handed to the form through newIntent.
		rc.newIntent(shadowOf(picker).getNextStartedActivity());
	}

	/** Picks a small PNG from the "album" for the avatar and waits for its upload. */
	private static void pickAvatar(Activity reg) throws Exception {
		pickFromAlbum(reg, reg.findViewById(R.id.rl_header), 64, 64);
		// Lets the upload that the pick started finish.
		settle();
	}

	private static MainActivity mine() {
		// The tab MainActivity selects when it starts.
		AppContext.getInstance().miCheckId = R.id.rbtn_bottom_mine;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Robolectric removes the intent from the started queue, so each started screen can be
		// followed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void tap(Activity a, String label) {
		click(a.getWindow().getDecorView(), label);
		// Clicks may post work to the main looper; draining it makes its effects visible to the
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text only; nothing reacts until a button is clicked.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest toast since the last call, or null. */
	private static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Clearing the toast shadow makes the next call return null unless a new toast appears.
		ShadowToast.reset();
		return text;
	}

	/** What the server now holds (a GET of one endpoint). */
	private static String get(String query) throws Exception {
		try (InputStream in = new URL(server.url() + "/WebServer/webserverapi.ashx/" + query).openStream()) {
			// The server replies in UTF-8; the body is returned as the raw text, JSON included.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
