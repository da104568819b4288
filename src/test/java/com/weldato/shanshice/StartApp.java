/*
 * Walks the app from its splash screen to the first screen that is not the first-run guide, then
 * prints that screen's texts and saves a picture of it. After each screen is built, the loop idles
 * the main looper until that activity finishes or queues a start. It then builds the started
 * activity from the same intent and repeats only while that activity is the guide. The last screen
 * reached is drawn into a bitmap and written as a PNG.
 */
package com.weldato.shanshice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.weldato.shanshice.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the app's launcher activity under Robolectric against the
 * backend replacement, follows it to the screen it reaches, prints what that screen shows and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("screen: " + current.getClass().getSimpleName());
		while (true) {
			Activity from = current;
			// The check idles the main looper half a second at a time, so delayed posts such as a
			// splash timer get to run; it turns true once the screen finishes or has queued a
			// start.
			await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return from.isFinishing() || shadowOf(from).peekNextStartedActivity() != null;
			});
			// Unlike the peek in the check, this takes the queued intent; null means the screen
			// finished without starting another, so the current screen is the last one.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The target class is loaded from the intent's component and given to buildActivity
			// together with the intent, so the new screen sees the same extras.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("screen: " + type.getSimpleName());
			if (!type.getSimpleName().equals("GuideActivity")) {
				break;
			}
			// the first-run guide: its last page leads on
			((android.support.v4.view.ViewPager) current.findViewById(R.id.viewpager_guide)).setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			click(current.getWindow().getDecorView(), "立即体验");
		}
		settle();
		View decor = current.getWindow().getDecorView();
		System.out.println("shows: " + texts(decor));
		// The bitmap takes the decor view's laid-out size; under the native graphics mode the draw
		// produces real pixels rather than an empty image.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
