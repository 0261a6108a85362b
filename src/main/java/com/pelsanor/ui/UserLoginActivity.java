/*
 * Logs a user in with name and password, and handles a captcha round when the login service asks
 * for one. Clicking the login button validates both fields and calls toLogin, which shows a
 * progress dialog and runs UserLoginTask with the current aid and authcode; its callback switches
 * on the returned state. A captcha state stores the aid, opens the captcha dialog in loading mode
 * and fetches the image, and submitting the captcha calls toLogin again. Success writes the
 * session, user name, nickname, user ID and avatar to the shared preferences, reopens the caller
 * named by the from extra and closes.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.entity.UserSid;
import com.pelsanor.service.UserLoginTask;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.GetAuthCodePic;
import com.obrerix.R;

/**
 * 
 * 描述：登录到博客园
 * 
 */
public class UserLoginActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_include_title;
	private Button title_include_back, login_submit_btn;
	private EditText username_et, userpwd_et;
	private LinearLayout userlogin_body;
	private Toast toast;
	private RelativeLayout title_top_bg;
	// 加载对话框
	private ProgressDialog dialog;
	private DBSharedPreferences sp;

	// 登录成功后要返回的页面
	private String from;

	// *************************验证码对话框*****************************************
	// 验证图片
	private ImageView authcode_iv;
	// 验证码
	private EditText authcode_et;
	// 提交
	private Button authcode_submit;
	// 取消
	private Button authcode_cancel;
	// 验证码对话框
	private AlertDialog authDialog;
	// 是否显示验证码
	private LinearLayout authcode_show_ll;
	// 加载验证码
	private LinearLayout authcode_loading_ll;
	// 自定义View
	private View authcode_dialog_view;
	// 视图管理容器
	private LayoutInflater mInflater;

	// *************************验证码对话框*****************************************

	// 验证id默认为空
	private String aid = "";
	// 验证码
	private String authcode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		sp = new DBSharedPreferences(this);
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_top_bg = (RelativeLayout) headview;
		title_include_title = (TextView) headview
				.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview
				.findViewById(R.id.title_include_back);
		title_include_title.setText("登录到博客园");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		userlogin_body = (LinearLayout) findViewById(R.id.userlogin_body);
		username_et = (EditText) findViewById(R.id.username_et);
		userpwd_et = (EditText) findViewById(R.id.userpwd_et);
		login_submit_btn = (Button) findViewById(R.id.login_submit_btn);
		login_submit_btn.setOnClickListener(this);

		// Null when the screen is started without the extra; in that case a successful login just
		// closes this screen.
		from = getIntent().getStringExtra("from");
		InitSkin();
		initDialog();

	}

	/**
	 * Uses the same level scheme as the user centre: 2 for night mode, 1 otherwise.
	 */
	private void InitSkin() {
		// 当前为夜间模式
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			userlogin_body.getBackground().setLevel(2);

		} else {
			// 非夜间模式
			title_top_bg.getBackground().setLevel(1);
			userlogin_body.getBackground().setLevel(1);
		}
	}

	// 初始化加载对话框
	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在登录...");

		// **********************验证码对话框***************************************************
		mInflater = getLayoutInflater();
		// The captcha view is inflated once and reused by a single AlertDialog for every captcha
		// round. Its submit and cancel buttons route to this activity's onClick.
		authcode_dialog_view = mInflater.inflate(R.layout.authcode_dialog_view,
				null);

		authcode_iv = (ImageView) authcode_dialog_view
				.findViewById(R.id.authcode_iv);
		authcode_et = (EditText) authcode_dialog_view
				.findViewById(R.id.authcode_et);
		authcode_submit = (Button) authcode_dialog_view
				.findViewById(R.id.authcode_submit);
		authcode_cancel = (Button) authcode_dialog_view
				.findViewById(R.id.authcode_cancel);
		authcode_show_ll = (LinearLayout) authcode_dialog_view
				.findViewById(R.id.authcode_show_ll);
		authcode_loading_ll = (LinearLayout) authcode_dialog_view
				.findViewById(R.id.authcode_loading_ll);

		authcode_submit.setOnClickListener(this);
		authcode_cancel.setOnClickListener(this);
		authDialog = new AlertDialog.Builder(this).setView(
				authcode_dialog_view).create();
		// **********************验证码对话框***************************************************

	}

	@Override
	public void onClick(View v) {
		if (v == login_submit_btn) {
			// Both fields are trimmed before the empty check, and toLogin trims them again, so
			// surrounding spaces are never sent.
			if (username_et.getText().toString().trim().equals("")) {
				showToast("用户名不能为空");
			} else if (userpwd_et.getText().toString().trim().equals("")) {
				showToast("密码不能为空 ");
			} else {
				toLogin();
			}
		} else if (v == authcode_submit) {
			// The captcha text is kept in authcode so that toLogin sends it together with the aid
			// saved from the previous reply.
			authcode = authcode_et.getText().toString().trim();

			if (authcode.equals("")) {
				showToast("请输入验证码");
			} else {
				toLogin();
				authDialog.hide();
			}

		} else if (v == authcode_cancel) {
			authDialog.hide();
		}
	}

	private void toLogin() {
		dialog.show();
		UserLoginTask model = new UserLoginTask(username_et.getText()
				.toString().trim(), userpwd_et.getText().toString().trim(),
				aid, authcode, new UserLoginTask.IMsgCallBack() {
					@Override
					public void onSuccess(UserSid user) {
						dialog.hide();
						// The aid and captcha are cleared on every reply before the switch, so a
						// later login sends neither unless this reply asks for a new captcha.
						aid = "";
						authcode = "";
						// state must be a decimal integer string, since Integer.parseInt throws
						// otherwise. Values outside LoginSate fall to default and do nothing
						// beyond hiding the dialog.
						switch (Integer.parseInt(user.state))
						{
							case LoginSate.input_error:
								showToast(user.error_text);
								break;
							case LoginSate.server_error:
								showToast(user.error_text);
								break;
							case LoginSate.authcode_error:
								aid = user.aid;
								authDialog.show();
								// The dialog opens with the loading panel showing and the input
								// cleared. isShowCode(true) swaps in the image panel once the
								// fetch returns, and a null bitmap leaves the previous image in
								// place.
								isShowCode(false);
								authcode_et.setText("");
								// 异步获取验证码图片
								GetAuthCodePic.onImageCallBack callback = new GetAuthCodePic.onImageCallBack() {
								
									@Override
									public void onSuccess(Bitmap map) {
										if (map != null)
											authcode_iv.setImageBitmap(map);
										isShowCode(true);
									}

									@Override
									public void onFailed() {
										showToast("获取验证码失败");
										dialog.hide();
									}

								};
								GetAuthCodePic get = new GetAuthCodePic(
										callback);
								get.execute(user.aid);
								break;
								
							case LoginSate.succeed:
								sp.SetSessionID(user.sid);
								sp.SetUserName(user.username);
								sp.SetNickName(user.nickname);
								sp.SetUserID(user.uid);
								sp.SetUserAvatar(user.avatar);
								showToast(user.nickname+"登录成功");
								// from is used as an intent action, not a class name, so the page
								// opened is whichever activity declares that action. The user
								// centre passes its own class name here.
								if (from != null && !from.equals("")) {
									Intent intent = new Intent(from);
									startActivity(intent);
								}
								finish();
								break;
							default:
								break;
						}

					}

					@Override
					public void onFailed() {
						dialog.hide();
						showToast("网络异常,登录失败");
					}

				});
		model.loadData();
	}

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hidden dialogs stay attached to the window until dismissed.
		dialog.dismiss();
		authDialog.dismiss();
	}

	/**
	 * Numeric codes for the state field of a login reply.
	 */
	private class LoginSate {
		public static final int succeed = 0;
		public static final int server_error = 1;
		public static final int input_error = 2;
		public static final int authcode_error = 3;
	}

	// 是否显示验证码
	private void isShowCode(boolean show) {
		if (show) {
			authcode_show_ll.setVisibility(View.VISIBLE);
			authcode_loading_ll.setVisibility(View.GONE);
		} else {
			authcode_show_ll.setVisibility(View.GONE);
			authcode_loading_ll.setVisibility(View.VISIBLE);
		}
	}

}
