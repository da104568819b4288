/*
 * Robolectric tests of starting the app without logging in. The server address is read from the
 * system property shanshice.server, which each test clears in a finally so that later tests are
 * unaffected. startSplash builds SplashActivity and moves the main looper on in 500 ms steps until
 * the splash finishes, then returns it so that follow can pick up the activity it started.
 */
package com.weldato.shanshice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldato.shanshice.AppTest;
import com.weldato.shanshice.R;
import com.weldato.shanshice.frgt.ArrangeFrgt;
import com.weldato.shanshice.frgt.FindFrgt;
import com.weldato.shanshice.frgt.HomeFrgt;
import com.weldato.shanshice.frgt.InfoFrgt;
import com.weldato.shanshice.frgt.MineFrgt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starting the app with the server down. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SplashActivity startSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppTest.await(() -> {
			// Moves Robolectric's clock forward, so delayed posts such as the splash timer run;
			// without this the splash would never finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.isFinishing();
		});
		return splash;
	}

	@Test
	public void firstRunShowsGuideThenMainWithFiveTabs() {
		// a closed local port: the server is down
		System.setProperty("shanshice.server", "http://127.0.0.1:9");
		try {
			GuideActivity guide = AppTest.follow(startSplash(), GuideActivity.class);
			((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager_guide)).setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			AppTest.click(guide.getWindow().getDecorView(), "立即体验");
			MainActivity main = AppTest.follow(guide, MainActivity.class);
			assertEquals(5, main.mRgBottom.getChildCount());
			Class<?>[] tabs = { HomeFrgt.class, ArrangeFrgt.class, InfoFrgt.class, FindFrgt.class, MineFrgt.class };
			// Tabs are clicked from last to first, so even the first tab, shown at start, is
			// reached by a click. The check accepts either the fragment in R.id.fragment or any
			// visible fragment of that type.
			for (int i = tabs.length - 1; i >= 0; i--) {
				main.mRgBottom.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(
						main.getFragmentManager().findFragmentById(R.id.fragment)) || visible(main, tabs[i]));
			}

			// a later run goes straight to the main screen
			AppTest.follow(startSplash(), MainActivity.class);
		} finally {
			System.clearProperty("shanshice.server");
		}
	}

	@Test
	public void versionReplyEmptyOrWithoutVersionStillLeadsOn() throws Exception {
		// An empty body and an error reply without a version; for each, startSplash must still see
		// the splash finish.
		for (String reply : new String[] { "", "{\"ErrCode\":\"2001\",\"ErrMsg\":\"无版本\"}" }) {
			com.sun.net.httpserver.HttpServer own = AppTest.serve(q -> reply);
			try {
				startSplash();
			} finally {
				own.stop(0);
				System.clearProperty("shanshice.server");
			}
		}
	}

	private static boolean visible(MainActivity main, Class<?> type) {
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
