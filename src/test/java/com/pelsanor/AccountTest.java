/*
 * Robolectric tests of the sign-in flow, driving real activities through helpers from AppCase and
 * the toast helper from CommentTest. They cover a captcha round with a rejected code, input checks
 * and failed replies, the redirect to sign-in when a signed-out user tries to comment, and the
 * user centre with its account details, sign-out and a fresh sign-in. At each step they check what
 * DBSharedPreferences holds.
 */
package com.pelsanor;

import static com.pelsanor.CommentTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerix.R;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.ui.AuthorHomePage;
import com.pelsanor.ui.CnblogsMainActivity;
import com.pelsanor.ui.CommentActivity;
import com.pelsanor.ui.NewComment;
import com.pelsanor.ui.UserCenterActivity;
import com.pelsanor.ui.UserLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in (with the captcha step), the user centre and signing out. */
public class AccountTest extends AppCase {
	/**
	 * While signed out, the right title button opens the sign-in screen, and the helper returns
	 * that started activity.
	 */
	static UserLoginActivity loginFromHome(CnblogsMainActivity home) {
		click(home, R.id.title_right_menu);
		return open(home);
	}

	static void type(UserLoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.username_et)).setText(user);
		((EditText) login.findViewById(R.id.userpwd_et)).setText(pwd);
		click(login, R.id.login_submit_btn);
	}

	/** The captcha dialog once its image has arrived. */
	static AlertDialog captcha() {
		// Waits until a dialog exists and its captcha image has a drawable, so the image has
		// loaded, not just the dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.authcode_iv) != null
				&& ((ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.authcode_iv)).getDrawable() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shown(d.findViewById(R.id.authcode_show_ll)));
		return d;
	}

	/**
	 * Clears the image first, so the next captcha() call passes only once a new image has loaded
	 * for the next try.
	 */
	static void submitCode(AlertDialog d, String code) {
		((ImageView) d.findViewById(R.id.authcode_iv)).setImageDrawable(null);
		((EditText) d.findViewById(R.id.authcode_et)).setText(code);
		assertTrue(d.findViewById(R.id.authcode_submit).performClick());
	}

	@Test
	public void signInWithCaptchaStoresTheSession() {
		CnblogsMainActivity home = tab("tabHome");
		UserLoginActivity login = loginFromHome(home);
		type(login, "wangfang", "wf2024");
		submitCode(captcha(), "0000"); // wrong: a fresh code is asked for
		submitCode(captcha(), "4821");
		waitFor(login::isFinishing);
		assertEquals("王芳登录成功", toast());
		DBSharedPreferences sp = new DBSharedPreferences(home);
		// A non-empty session id shows a session was stored; the joined string checks user name,
		// nick name, user id and avatar in one assertion, so a failure shows all four.
		assertFalse(sp.GetSessionID().isEmpty());
		assertEquals("wangfang|王芳|wangfang|http://img.example/avatar/wangfang.png",
				sp.GetUserName() + "|" + sp.GetNickName() + "|" + sp.GetUserID() + "|" + sp.GetUserAvatar());
		click(home, R.id.title_right_menu); // now the right menu, not the sign-in screen
		// Once signed in, the same button starts no activity and a popup window is showing
		// instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		UserLoginActivity login = loginFromHome(tab("tabHome"));
		// A name made only of a space counts as empty.
		type(login, " ", "x");
		assertEquals("用户名不能为空", toast());
		type(login, "lihua", "");
		// The expected message must match exactly, including its trailing space.
		assertEquals("密码不能为空 ", toast());
		type(login, "lihua", "nope");
		waitFor(() -> toast().equals("用户名或密码错误"));
		assertFalse(login.isFinishing());
		// A refused sign-in leaves no session behind.
		assertEquals("", new DBSharedPreferences(login).GetSessionID());

		answerAll("{}"); // a reply without op is a failed sign-in
		type(login, "lihua", "lihua123");
		waitFor(() -> toast().equals("网络异常,登录失败"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void signedOutWriterIsSentToSignIn() {
		CnblogsMainActivity home = tab("tabHome");
		CommentActivity ca = CommentTest.comments(home);
		click(ca, R.id.title_comment_write);
		NewComment box = open(ca);
		assertTrue(box.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userCentreShowsTheAccountAndSignsOut() {
		CnblogsMainActivity home = signIn("lihua", "lihua123");
		UserCenterActivity uc = fromMenu(home, R.id.right_menu_user_btn);
		TextView followers = uc.findViewById(R.id.uc_followers_tv);
		ImageView avatar = uc.findViewById(R.id.uc_avatar_iv);
		// the placeholder face is 48 px; the stand-in's avatar, round-cornered, is 64
		waitFor(() -> followers.length() > 0 && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals("李华|http://www.obrerix.com/lihua/|12|86|2010-03-15 10:20:00", text(uc, R.id.u_center_nickname) + "|"
				+ text(uc, R.id.uc_blog_adress_tv) + "|" + text(uc, R.id.uc_followees_tv) + "|" + followers.getText() + "|"
				+ text(uc, R.id.uc_register_time_tv));
		click(uc, R.id.uc_blog_rl);
		Intent blog = shadowOf(uc).getNextStartedActivity();
		assertEquals(AuthorHomePage.class.getName(), blog.getComponent().getClassName());
		assertEquals("lihua", blog.getStringExtra("blogapp"));

		click(uc, R.id.u_center_signout);
		confirm();
		assertTrue(uc.isFinishing());
		// Joining both values checks in one assertion that sign-out cleared both the session and
		// the nick name.
		assertEquals("", new DBSharedPreferences(uc).GetSessionID() + new DBSharedPreferences(uc).GetNickName());
		UserLoginActivity login = open(uc);
		type(login, "zhangwei", "zw-pass");
		waitFor(login::isFinishing);
		Intent back = shadowOf(login).getNextStartedActivity(); // "from": back to the user centre
		// The intent is resolved through the package manager to the activity that handles it, and
		// that component is set so the intent can be started directly.
		back.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(back, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.getComponentName());
		UserCenterActivity again = (UserCenterActivity) start(back);
		// The user centre now shows the account that just signed in, not the one that signed out.
		assertEquals("张伟", text(again, R.id.u_center_nickname));
	}

	/**
	 * Reads the text of a TextView in an activity by its id.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
