/*
 * Robolectric tests of the launch path. The splash screen, once the main looper's clock moves past
 * 2 s, starts MainTabActivity and finishes itself, and the tab host's home spec leads to
 * CnblogsMainActivity. A second test checks that a recreated splash and a splash left with back
 * launch the tabs only once between them.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.MainTabActivity;
import com.pelsanor.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashOpensTheFourTabs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the paused main looper's clock by 2 s, so the splash's delayed start runs;
		// without it no intent would be recorded yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		TabHost host = tabs.getTabHost();
		Intent home = shadowOf(shadowOf(host).getSpecByTag("tabHome")).getContentAsIntent();
		assertEquals(CnblogsMainActivity.class.getName(), home.getComponent().getClassName());
		// No assertion follows: this only proves the home screen builds and starts from that
		// intent without throwing.
		Robolectric.buildActivity(CnblogsMainActivity.class, home).setup();
	}

	@Test
	public void turningOrLeavingTheSplashOpensTheTabsOnce() {
		Robolectric.buildActivity(SplashActivity.class).setup().recreate(); // turned within 2 s
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// One idle covers both splashes, so any delayed start either of them posted fires here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedActivity removes what it returns, so a non-null first call and a null
		// second call mean exactly one launch reached the application.
		assertNotNull(app.getNextStartedActivity());
		assertNull(app.getNextStartedActivity());
	}
}
