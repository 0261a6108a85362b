/*
 * Composes and queues a comment on a flash post or a reply to one of its comments. onCreate reads
 * the target ids and the reply context from intent extras and shows the quoted message as the
 * input hint. Send checks that the text is not blank and adds an "@author：" prefix for replies. It
 * then hands everything to SendIngService and closes, so delivery happens outside this screen.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.service.SendIngService;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

public class IngPublicActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout title_top_bg; // 头部背景
	private RelativeLayout ing_public_bg, ing_public_buttom_ll; // 发闪存页面 内容区,底部
	private Button title_include_back; // title头部 返回
	private TextView title_include_title; // 标题
	private EditText ing_public_et; // 发表输入框
	private Button ing_public_send_btn; // 发送
	private DBSharedPreferences sp;
	private Toast toast;
	private int position;
	private int ContentId;
	private int ReplyTo;
	private int ParentCommentId;
	private String AtAuthor;
	private String FromMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ing_public);
		sp = new DBSharedPreferences(this);
		// finish() only schedules closing, so the rest of onCreate still runs after the login
		// screen is started.
		if (sp.GetSessionID().equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, UserLoginActivity.class);
			startActivity(intent);
			finish();
		}

		ViewGroup headview = ((ViewGroup) findViewById(R.id.main_title_include));
		title_top_bg = (RelativeLayout) headview;
		title_include_title = (TextView) headview
				.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview
				.findViewById(R.id.title_include_back);
		title_include_title.setText("发闪存");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);
		

		ing_public_bg = (RelativeLayout) findViewById(R.id.ing_public_bg);
		ing_public_buttom_ll = (RelativeLayout) findViewById(R.id.ing_public_buttom_ll);
		ing_public_et = (EditText) findViewById(R.id.ing_public_et);
		ing_public_send_btn = (Button) findViewById(R.id.ing_public_send_btn);
		ing_public_send_btn.setOnClickListener(this);
		
		// The default is -1 here, unlike the 0 default that IngDetail uses for the same extra.
		position = getIntent().getIntExtra("position", -1); // 默认-1
		ContentId = getIntent().getIntExtra("ContentId", 0);
		ReplyTo = getIntent().getIntExtra("ReplyTo", 0);
		ParentCommentId = getIntent().getIntExtra("ParentCommentId", 0);
		AtAuthor = getIntent().getStringExtra("AtAuthor");
		// FromMsg is normalised to "" so the equals check below cannot meet a null value.
		FromMsg = ((getIntent().getStringExtra("FromMsg") == null) ? ""
				: getIntent().getStringExtra("FromMsg"));

		if (!FromMsg.equals("")) {
			// The hint quotes the author and the HTML-parsed source text, so the user sees what is
			// being answered.
			ing_public_et.setHint("回复:@"+AtAuthor+" [  "+ Html.fromHtml(FromMsg)+ "  ]");
		}
		InitSkin();
	}

	// 皮肤设置
	private void InitSkin() {
		// 日间夜间模式
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			ing_public_bg.getBackground().setLevel(2);
			ing_public_buttom_ll.getBackground().setLevel(2);

		} else {
			title_top_bg.getBackground().setLevel(1);
			ing_public_bg.getBackground().setLevel(1);
			ing_public_buttom_ll.getBackground().setLevel(1);
		}

		// 发表输入框
		if (sp.GetIsDarkState()) {
			ing_public_et.setTextColor(getResources().getColor(
					R.color.title_text_night));
		} else {
			ing_public_et.setTextColor(getResources().getColor(
					R.color.title_text_light));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ing_public_send_btn) {

			// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
			if (ing_public_et.getEditableText().toString().trim().length() == 0) {
				showToast("亲,你好像没有写东西哦!");
			} else {
				// 发表评论
				String con = ing_public_et.getEditableText().toString();
				
				// Only replies to a comment get the prefix. For example, AtAuthor "abc" and the
				// text "ok" give "@abc：ok". A top-level comment (id 0) is sent as typed.
				if(ParentCommentId != 0){ //回复评论时在内容前加@作者
					con = "@" + AtAuthor + "：" + con;
				}

				Intent intent = new Intent(this, SendIngService.class);
				intent.putExtra("sid", sp.GetSessionID());
				intent.putExtra("position", position);
				intent.putExtra("ContentId", ContentId);
				intent.putExtra("niceNmae", sp.GetNickName());
				intent.putExtra("ContentId", ContentId);
				intent.putExtra("ReplyTo", ReplyTo);
				intent.putExtra("ParentCommentId", ParentCommentId);
				// The Content, ContentId, author and avatar keys match the names IngDetail's
				// IngComPublicReceiver reads.
				intent.putExtra("Content", con);
				intent.putExtra("avatar", sp.GetUserAvatar());
				intent.putExtra("author", sp.GetNickName());

				startService(intent);

				showToast("评论已进入发送队列");
				// The screen closes straight after queuing. Success or failure of the send is not
				// reported here.
				finish();

			}

		} else if (v == title_include_back) {
			finish();
		}
	}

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

}
