/*
 * Shows the signed-in user's profile page, or sends the user to UserLoginActivity and closes when
 * the stored session ID is blank. For a signed-in user, onCreate binds the views and shows the
 * stored nickname with a rounded placeholder avatar. It then starts the avatar download, creates
 * the progress dialog and requests profile details. That request's callback fills in the blog
 * address, follow counts and registration time, then hides the dialog. The preferences in sp are
 * shared with the login screen, and sign-out blanks them, which is what makes the next visit
 * redirect to login.
 */
package com.pelsanor.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.entity.UserCenterInfo;
import com.pelsanor.service.GetUserCenter;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.ImageDownLoad;
import com.pelsanor.tools.Tools;
import com.obrerix.R;

public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题栏
	private TextView title_include_title;
	private Button title_include_back;
	private RelativeLayout title_top_bg;
	// 用户中心
	private TextView u_center_nickname, uc_blog_adress_tv, uc_followees_tv,
			uc_followers_tv, uc_register_time_tv;

	private ImageView uc_avatar_iv;
	private LinearLayout uc_avatar_bg_ll, uc_list_body;
	private RelativeLayout u_center_signout, uc_blog_rl;

	// 加载博客信息对话框
	private ProgressDialog dialog;
	private DBSharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_cneter);

		sp = new DBSharedPreferences(this);
		// A blank session ID is the logged-out state, and sign-out below writes exactly this
		// value. No views are bound on this path, so nothing else in the activity may touch them.
		if (sp.GetSessionID().equals(""))// 判断是否处于未登录状态
		{
			goToLogin();
			finish();
		} else {
			ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
			title_include_title = (TextView) headview
					.findViewById(R.id.title_include_title);
			title_include_back = (Button) headview
					.findViewById(R.id.title_include_back);
			title_include_title.setText("用户中心");
			title_top_bg = (RelativeLayout) headview;

			title_include_back.setVisibility(View.VISIBLE);
			title_include_back.setOnClickListener(this);

			uc_list_body = (LinearLayout) findViewById(R.id.uc_list_body);
			uc_avatar_iv = (ImageView) findViewById(R.id.uc_avatar_iv);
			uc_avatar_bg_ll = (LinearLayout) findViewById(R.id.uc_avatar_bg_ll);
			u_center_signout = (RelativeLayout) findViewById(R.id.u_center_signout);
			u_center_nickname = (TextView) findViewById(R.id.u_center_nickname);
			uc_blog_adress_tv = (TextView) findViewById(R.id.uc_blog_adress_tv);
			uc_followees_tv = (TextView) findViewById(R.id.uc_followees_tv);
			uc_followers_tv = (TextView) findViewById(R.id.uc_followers_tv);
			uc_register_time_tv = (TextView) findViewById(R.id.uc_register_time_tv);
			uc_blog_rl = (RelativeLayout) findViewById(R.id.uc_blog_rl);
			uc_blog_rl.setOnClickListener(this);

			u_center_signout.setOnClickListener(this);
			u_center_nickname.setText(sp.GetNickName());
			// The bundled face image is shown with corner radius 5 first, so the view has an
			// avatar even if the download below never succeeds.
			Bitmap avabmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.sample_face);
			uc_avatar_iv.setImageBitmap(Tools.toRoundCorner(avabmp, 5));
			// 加载博主头像
			loadAvatar();
			// initDialog must run before requestData, because requestData calls show on the dialog
			// that initDialog creates.
			initDialog();
			requestData();
			InitSkin();
		}
	}

	/**
	 * The background drawables pick their look by level, 2 in night mode and 1 otherwise, and all
	 * three views are switched together.
	 */
	private void InitSkin() {
		// 当前为夜间模式
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			uc_list_body.getBackground().setLevel(2);
			uc_avatar_bg_ll.getBackground().setLevel(2);

		} else {
			// 非夜间模式
			title_top_bg.getBackground().setLevel(1);
			uc_list_body.getBackground().setLevel(1);
			uc_avatar_bg_ll.getBackground().setLevel(1);
		}
	}

	private void loadAvatar() {
		// Skipped when no avatar URL is stored; on failure the placeholder stays.
		if (!sp.GetUserAvatar().equals("")) {
			ImageDownLoad.loadDrawable(sp.GetUserAvatar(), "avatar_"
					+ sp.GetUserID(), new ImageDownLoad.ImageCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onSuccess(Bitmap bitmap) {
					uc_avatar_iv.setImageBitmap(Tools.toRoundCorner(bitmap, 5));
				}

				@Override
				public void onFailed() {
					// 加载头像失败
				}
			});
		}
	}

	private void requestData() {
		dialog.show();
		requestUserInfo();
	}

	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage("正在加载数据...");
	}

	// 获取博主个人信息
	public void requestUserInfo() {
		// Both callbacks hide the progress dialog, so it closes whether or not the request
		// succeeds. hide keeps the dialog for reuse, and onDestroy dismisses it.
		GetUserCenter user = new GetUserCenter(sp.GetSessionID(),
				sp.GetUserID(), new GetUserCenter.IMsgCallBack() {

					// An empty blog address is shown as the not-opened text, which onClick later
					// checks to decide whether the blog row can open.
					@Override
					public void onSuccess(UserCenterInfo author) {
						// 获取数据成功后返回

						uc_blog_adress_tv
								.setText(author.blog_address.equals("") ? "未开通"
										: author.blog_address);
						uc_followees_tv.setText(author.followees);
						uc_followers_tv.setText(author.followers);
						uc_register_time_tv.setText(author.register_time);
						dialog.hide();
					}

					@Override
					public void onFailed() {
						// 获取数据失败后返回
						dialog.hide();
					}

				});
		user.loadData();
	}

	@Override
	public void onClick(View v) {
		if (v == title_include_back) {
			finish();
		} else if (v == u_center_signout) {
			new AlertDialog.Builder(this)
					.setTitle("注销登录")
					.setMessage("是否注销？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 注销操作
									sp.SetSessionID("");
									sp.SetNickName("");
									sp.SetUserID("");
									sp.SetUserName("");
									sp.SetUserAvatar("");
									goToLogin();
									finish();
								}
							}).setNegativeButton("取消", null).show();

		} else if (v == uc_blog_rl) {
			// Opens the author page only when the address text is neither empty nor the not-opened
			// text, and passes the user ID as the blogapp extra.
			if (!uc_blog_adress_tv.getText().equals("")
					&& !uc_blog_adress_tv.getText().equals("未开通")) {
				Intent intent_author = new Intent();
				intent_author.setClass(UserCenterActivity.this,
						AuthorHomePage.class);
				intent_author.putExtra("blogapp", sp.GetUserID());
				startActivity(intent_author);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未登录时直接跳转登录页，对话框未创建
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	public void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(UserCenterActivity.this, UserLoginActivity.class);
		// UserLoginActivity uses this string as an intent action to reopen a page after a
		// successful login.
		intent.putExtra("from", "com.pelsanor.ui.UserCenterActivity");
		startActivity(intent);
	}

}
