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

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashOpensTheFourTabs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		TabHost host = tabs.getTabHost();
		Intent home = shadowOf(shadowOf(host).getSpecByTag("tabHome")).getContentAsIntent();
		assertEquals(CnblogsMainActivity.class.getName(), home.getComponent().getClassName());
		Robolectric.buildActivity(CnblogsMainActivity.class, home).setup();
	}
}
