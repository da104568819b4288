package com.weldato.shanshice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;
import com.weldato.shanshice.ui.AppContext;
import com.weldato.shanshice.ui.PersonCenterActivity;

/**
 * Base of the app tests: starts the backend replacement on a free local port, points the app at
 * it, and lets the main looper run while the app's HTTP replies arrive.
 */
public abstract class AppTest {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("shanshice.server", server.url());
	}

	private static HttpServer own;

	/**
	 * Points the app at a server of the test's own that answers each request with the text that
	 * reply gives for its path and query ("" is an empty body); each test ends pointed back.
	 */
	public static HttpServer serve(Function<String, String> reply) throws IOException {
		own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", ex -> {
			byte[] body = reply.apply(ex.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		own.start();
		System.setProperty("shanshice.server", "http://127.0.0.1:" + own.getAddress().getPort());
		return own;
	}

	/** Points the app at a closed local port: the server is down. */
	public static void serverDown() {
		System.setProperty("shanshice.server", "http://127.0.0.1:9");
	}

	@After
	public void backToServer() {
		if (own != null) {
			own.stop(0);
			own = null;
		}
		System.setProperty("shanshice.server", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("shanshice.server");
	}

	/** Puts the app in the state a good login of seed user 1 (13800000001 / 123456) leaves. */
	public static void loginSeedUser() {
		AppContext app = AppContext.getInstance();
		app.mbIsLogin = true;
		app.mStrUid = "1";
		app.mStrLoginName = "13800000001";
		app.mStrUeName = "张小厨";
		app.setUserName("13800000001");
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until the latest dialog shown is closed. */
	public static void awaitDialogClosed() {
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper for a while so that pending replies are handled. */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the main looper until an activity of the given type is the latest started, and takes its
	 * intent (an intent started for a result stays on the started list too, so any start won't do).
	 */
	public static Intent awaitStarted(Activity from, Class<? extends Activity> type) {
		await(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Builds the activity that the given one started last, as the task stack would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Opens the person center of the user with this uid. */
	public static PersonCenterActivity person(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class).putExtra("string", uid);
		return Robolectric.buildActivity(PersonCenterActivity.class, intent).setup().get();
	}

	/** Opens the photo dialog with opener, picks "相册" and returns a w x h PNG from the album as the result. */
	public static void pickFromAlbum(Activity a, View opener, int w, int h) throws IOException {
		opener.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		if (!Intent.ACTION_PICK.equals(pick.getAction())) {
			throw new AssertionError("expected the album but got " + pick);
		}
		File png = new File(a.getCacheDir(), "album.png");
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3355AA);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/** Clicks the first view below root whose text is the given one. */
	public static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view with text " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All texts shown below a view, joined by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('|');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
