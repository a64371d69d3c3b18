/*
 * Tests the splash screen: its texts, the tinted progress bar and the gradient background, the
 * timed hand-off that starts MainActivity and finishes the splash, and that the hand-off happens
 * once across a recreate and never after the user backs out. Time moves only when the test idles
 * Robolectric's main looper. MainActivityTest shares startFromSplash, so every MainActivity test
 * is built from the intent the splash actually sends.
 */
package jito.tanvir.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: the splash, then MainActivity as the splash starts it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** Launches the splash, lets its 2.5 s pass and starts the MainActivity it asked for. */
	static MainActivity startFromSplash() {
		// setup() runs create through resume, which schedules the hand-off; idling 2.5 s of looper
		// time lets it run.
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// MainActivity is built from the exact intent the splash started, so it gets whatever the
		// splash put into it.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void splashShowsThenOpensMainActivity() {
		// The clock is read before setup because setup itself moves the clock forward.
		long start = SystemClock.uptimeMillis();
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("site.example", ((TextView) splash.findViewById(R.id.textview1)).getText().toString());
		assertEquals("Connecting to server.", ((TextView) splash.findViewById(R.id.textview2)).getText().toString());
		int cyan = Color.parseColor("#00D8FF");
		assertEquals(new PorterDuffColorFilter(cyan, PorterDuff.Mode.SRC_IN),
			((ProgressBar) splash.findViewById(R.id.progressbar1)).getIndeterminateDrawable().getCurrent().getColorFilter());
		// The background is a gradient with three colours.
		assertEquals(3, ((GradientDrawable) splash.findViewById(R.id.linear1).getBackground()).getColors().length);

		// The logo's fade-in frames move the clock during setup: wait from the launch.
		ShadowLooper.idleMainLooper(start + 2400 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		// At 2.4 s after launch the logo is fully faded in and nothing has been started yet.
		assertEquals(1f, splash.findViewById(R.id.circleimageview2).getAlpha(), 0f);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// 200 ms more crosses the 2.5 s mark, so the splash starts MainActivity and finishes.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		WebView web = main.findViewById(R.id.webview1);
		assertEquals("https://site.example/index.php", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void splashOpensMainActivityOnceAfterRotationAndNotAfterBack() {
		ActivityController<WelcomeActivity> rotated = Robolectric.buildActivity(WelcomeActivity.class).setup();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		rotated.recreate();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		// The first read takes the started intent; a null second read shows that the recreated
		// splash made only one start.
		assertNotNull(shadowOf(rotated.get()).getNextStartedActivity());
		assertNull(shadowOf(rotated.get()).getNextStartedActivity());

		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Backing out and destroying before 2.5 s cancels the pending hand-off, so nothing starts
		// after the wait.
		left.get().getOnBackPressedDispatcher().onBackPressed();
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
