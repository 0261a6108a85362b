/*
 * A compose screen that takes a new comment or reply and hands it to SendCommentService, then
 * closes. onCreate reads the target details from Intent extras (type, comment_id, parentCommentID,
 * root, Author, blogapp). onClick forwards them unchanged to the service, together with the
 * session id and nickname from preferences. A parentCommentID other than "0" makes it a reply,
 * prefilled with an @-mention and optional quote. The dark flag picks the skin once, at creation.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.service.SendCommentService;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

public class NewComment extends BaseActivity implements View.OnClickListener
{
	private EditText new_commnet_et;
	/**
	 * Its checked state becomes the is_add_from extra: 1 when checked, 0 otherwise.
	 */
	private CheckBox radioButton_from;
	private String comment_id;

	private int type;

	private String blogapp;

	private String parentCommentID;
	private Button new_comment_send_btn;
	private Toast toast;
	private DBSharedPreferences sp;

	private LinearLayout new_com_cb_ll;
	private RelativeLayout new_comment_buttom_ll;
	private RelativeLayout new_com_bg;
	private RelativeLayout title_top_bg;
	
	private TextView title_include_title;
	private String Author;
	private String root;//@人的原文
	private Button title_include_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_comment);
		sp=new DBSharedPreferences(this);
		// An empty session id means no login. The user gets a toast, the login screen opens and
		// this screen is finished.
		if(sp.GetSessionID().equals(""))
		{
			showToast("请先登录");
			Intent intent = new Intent();
			intent.setClass(NewComment.this, UserLoginActivity.class);
			startActivity(intent);
			finish();
		}
		ViewGroup headview = (ViewGroup)findViewById(R.id.main_title_include);
		title_top_bg = (RelativeLayout)headview;
		title_include_title=(TextView) headview.findViewById(R.id.title_include_title);
		title_include_back = (Button)headview.findViewById(R.id.title_include_back);
		radioButton_from=(CheckBox) findViewById(R.id.radioButton_from);
		title_include_title.setText("发评论");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewComment.this.finish();
			}
		});
		
		new_com_bg=(RelativeLayout) findViewById(R.id.new_com_bg);
		new_comment_buttom_ll=(RelativeLayout) findViewById(R.id.new_comment_buttom_ll);
		
		new_comment_send_btn=(Button) findViewById(R.id.new_comment_send_btn);
		new_com_cb_ll=(LinearLayout) findViewById(R.id.new_com_cb_ll);
		new_comment_send_btn.setOnClickListener(this);
		new_com_cb_ll.setOnClickListener(this);
		new_commnet_et=(EditText) findViewById(R.id.new_commnet_et);
		// When the caller gives no type, it defaults to 0.
		type=getIntent().getIntExtra("type", 0);
		comment_id=getIntent().getStringExtra("comment_id");
		parentCommentID=getIntent().getStringExtra("parentCommentID");
		root=getIntent().getStringExtra("root");

		Author=getIntent().getStringExtra("Author");
		blogapp=getIntent().getStringExtra("blogapp");

		// "0" marks a top-level comment. For any other id, the box starts with "@" plus Author and
		// a newline, then the root text wrapped in [quote][/quote] when root is present.
		if(!parentCommentID.equals("0"))
		{
			new_commnet_et.setText("@"+Author+"\n");
			if(root!=null)
			{
				new_commnet_et.append("[quote]"+root+"[/quote]\n");
			}
			// Puts the cursor after the prefilled text, so the user types below the mention or
			// quote.
			new_commnet_et.setSelection(new_commnet_et.length());
		}
		InitSkin();
	}
	/**
	 * Runs once at the end of onCreate. Dark mode sets the three background levels to 2 and uses
	 * the night text color. Light mode uses level 1 and the day color.
	 */
	private void InitSkin() {
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			new_com_bg.getBackground().setLevel(2);
			new_comment_buttom_ll.getBackground().setLevel(2);
			new_commnet_et.setTextColor(getResources().getColor(R.color.title_text_night));
		}
		else{
			title_top_bg.getBackground().setLevel(1);
			new_com_bg.getBackground().setLevel(1);
			new_comment_buttom_ll.getBackground().setLevel(1);
			new_commnet_et.setTextColor(getResources().getColor(R.color.title_text_light));
		}
	}
	@Override
	public void onClick(View v) {
		if(v==new_comment_send_btn)
		{
			// Text that is empty or only whitespace sends nothing. The trimmed value is used only
			// for this check.
			if(new_commnet_et.getEditableText().toString().trim().length()==0)
			{
				showToast("亲,你好像没有写东西哦!");
			}
			else{
				// Values are looked up by these key strings, so renaming a key here changes what
				// the service must read.
				Intent	intent=new Intent(NewComment.this,SendCommentService.class);
				intent.putExtra("sid", sp.GetSessionID());
				intent.putExtra("type", type);
				intent.putExtra("niceNmae", sp.GetNickName());
				intent.putExtra("comment_id", comment_id);
				intent.putExtra("parentCommentID", parentCommentID);
				if(radioButton_from.isChecked())
				{
					intent.putExtra("is_add_from", 1);
				}
				else
				{
					intent.putExtra("is_add_from", 0);
				}
				// The untrimmed text is sent, so leading and trailing whitespace is kept.
				intent.putExtra("commendBody", new_commnet_et.getEditableText().toString());
				intent.putExtra("blogapp", blogapp);
				startService(intent);
				// The screen finishes right after starting the service, so whether the send
				// succeeds is not shown here.
				showToast("评论已进入发送队列");
				finish();
			}
		}
		else if(v==new_com_cb_ll)
		{
			// Tapping anywhere on the row toggles the checkbox, not only the box itself.
			radioButton_from.setChecked(radioButton_from.isChecked()?false:true);
		}
	}

	/**
	 * One Toast is reused, so a second message replaces the first instead of queuing.
	 */
	private void showToast(String text)
	{
		if (toast == null)
		{
			toast = Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT);
		} else
		{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

}
