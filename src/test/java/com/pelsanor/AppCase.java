/*
 * Drives the app's activities end to end under Robolectric, while their HTTP requests go to a
 * local ApiStandIn that each test starts afresh, reached through the JVM-wide http.proxyHost and
 * http.proxyPort properties. The proxy port is the one switch all the helpers share: offline,
 * restart and answerAll only repoint it, so each request goes wherever the port last pointed.
 * Navigation helpers build the next activity from the Intent the previous one started. The input
 * helpers idle the main looper after each step, and waitFor polls in real time for work done on
 * other threads.
 */
package com.pelsanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obrerix.R;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.MainTabActivity;
import com.pelsanor.ui.SplashActivity;
import com.pelsanor.ui.UserLoginActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiStandIn;

/** Runs the app under Robolectric against a fresh API stand-in reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Replaced by restart(), so stopServer() stops whichever instance is current when the test
	 * ends.
	 */
	protected ApiStandIn server;
	/**
	 * Set only by answerAll(); it stays null otherwise, which is why stopServer() checks it.
	 */
	private HttpServer faulty;

	@Before
	public void startServer() throws Exception {
		server = ApiStandIn.start(0);
		// Requests made through connections that honour these properties reach this loopback
		// server, whatever host their URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		if (faulty != null) faulty.stop(0);
	}

	/** Points the proxy at a closed loopback port (offline) or back at the stand-in. */
	protected void offline(boolean off) {
		System.setProperty("http.proxyPort", off ? "1" : String.valueOf(server.port()));
	}

	/** The server comes back (a fresh one; the proxy setting follows it). */
	protected void restart() throws Exception {
		// The previous instance is not stopped here; the tests that call this stop it first.
		server = ApiStandIn.start(0);
		offline(false);
	}

	/** A "more" (row footer of l) that fails for want of network, then the failure view's reload on screen a. */
	protected void failMoreAndReload(Activity a, ListView l, int footer) {
		offline(true);
		// The adapter builds the footer view fresh, and performClick returns true only if the
		// adapter gave it a click listener; the load it starts fails because the proxy now points
		// at port 1.
		assertTrue(l.getAdapter().getView(footer, null, l).performClick());
		waitFor(() -> shown(a.findViewById(R.id.loading_fail_load_ll)));
		// The network must be back before reload is tapped, or the reload fails too and the list
		// never shows again.
		offline(false);
		click(a, R.id.loading_reload);
		waitFor(() -> shown(l));
	}

	/** From now on every request gets body, as from a faulty server. */
	protected void answerAll(String body) throws IOException {
		faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, so each request gets the same 200 answer whatever
		// its URL or method.
		faulty.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count, since non-ASCII text
			// takes several bytes per character.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		faulty.start();
		System.setProperty("http.proxyPort", String.valueOf(faulty.getAddress().getPort()));
	}

	/** The text of the notification the app shows last. */
	protected static String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Returns null when there is no notification; a notification without ticker text gives the
		// string "null".
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).tickerText);
	}

	/** Runs the main looper until cond holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier cond) {
		// A wall-clock deadline, because network work runs on real threads that idling the main
		// looper does not advance.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets results that background threads posted to the main thread run
			// before the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that turns true on the last poll still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** From the launcher: the splash, its 2 s, then the tab host. */
	protected static MainTabActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// idleFor moves Robolectric's clock forward, so the splash's delayed start fires without
		// waiting two real seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return open(splash);
	}

	/** The activity of one of the four tabs, built from the Intent the tab host holds. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(String tag) {
		// Each call launches a new splash and tab host, so no activity instance is shared with
		// another call's activities.
		MainTabActivity tabs = launch();
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return (T) start(intent);
	}

	/** Builds the activity that from started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from) {
		// getNextStartedActivity removes the Intent from the queue, so each start can be opened
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		return (T) start(intent);
	}

	protected static Activity start(Intent intent) {
		try {
			// The class is loaded by name from the Intent's component, and setup() runs create,
			// start and resume with that Intent as the activity's own.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs in from the home tab's title button, as a signed-out user does; returns the home tab. */
	protected static CnblogsMainActivity signIn(String user, String pwd) {
		CnblogsMainActivity home = tab("tabHome");
		click(home, R.id.title_right_menu);
		UserLoginActivity login = open(home);
		((EditText) login.findViewById(R.id.username_et)).setText(user);
		((EditText) login.findViewById(R.id.userpwd_et)).setText(pwd);
		click(login, R.id.login_submit_btn);
		// Waiting for the login screen to finish, rather than for a fixed time, covers the server
		// round trip.
		waitFor(login::isFinishing);
		return home;
	}

	/** Opens the home title's right menu and taps button there; returns what it started. */
	protected static <T extends Activity> T fromMenu(CnblogsMainActivity home, int button) {
		click(home, R.id.title_right_menu);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick());
		return open(home);
	}

	/** A finger pulls the list down far enough and lets go. */
	protected static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		// Down at y 0, then a move and the release at y 800, all at x 10 with one timestamp; the
		// events go straight to the list's onTouchEvent, skipping parent dispatch.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } })
			l.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
	}

	protected static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, which fails the test;
		// idling then runs what the click posted.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row position of a list (header rows count). */
	protected static void tapRow(ListView list, int position) {
		// The adapter builds the row view fresh instead of taking it from the screen, and the row
		// id passed is the position itself.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses row position of a list. */
	protected static void pressRow(ListView list, int position) {
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		// The listener is called directly with a null row view, so only the position reaches it.
		l.onItemLongClick(list, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the D-pad's centre key on row position, as a keyboard user long-presses; true when a menu shows. */
	protected static boolean holdKey(ListView l, int position) {
		l.requestFocus();
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)); // leaves touch mode
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		l.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		// No ACTION_UP follows; moving the clock past twice the long-press timeout lets the
		// pending long press fire while the key is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The isShowing check keeps a dialog that an earlier step left behind, already dismissed,
		// from counting.
		return d != null && d.isShowing();
	}

	/** Chooses item which of the latest list dialog. */
	protected static void chooseItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean shown(View v) {
		// Only VISIBLE counts: INVISIBLE and GONE both give false, and the visibility of parent
		// views is not checked.
		return v.getVisibility() == View.VISIBLE;
	}
}
