/*
 * Lets a logged-in user write a blog body, then either send it on to SubBlogPublicActivity or save
 * it as a local draft. The title, category id, tag, excerpt and three home-page flags come in with
 * the launching Intent and are forwarded to SubBlogPublicActivity on send. When that activity is
 * cancelled they come back and replace the fields, so edits made there carry into the next send or
 * save. The first draft save inserts a row and keeps its id, and later saves update that same row.
 * Each save then broadcasts the "BlogDraftReceiver" action.
 */
package com.pelsanor.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.entity.BlogDraftFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.TbBlogDraft;
import com.obrerix.R;

public class BlogPublicActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout title_top_bg, blog_public_buttom_ll, blog_public_bg;
	private TextView title_include_title;
	private Button title_include_back, title_blog_save, blog_public_send_btn;
	private EditText blog_public_et;
	private DBSharedPreferences sp;
	/**
	 * Request code for SubBlogPublicActivity; onActivityResult acts on resultCode alone and never
	 * checks it.
	 */
	private static final int SHOW_SUBACTIVITY = 1;
	private Toast toast;

	/**
	 * Zero means no draft row exists yet. The first save replaces it with the id from InsertGetId,
	 * so later saves update that row instead of inserting copies.
	 */
	private int draft_id = 0;
	private String txbTitle = "";
	/**
	 * Minus one is the fallback when no category id was passed in.
	 */
	private int name_site_categroy_id = -1;
	private boolean cbHomeCandidate = false,
			cbIsPublishToSiteHome = false, chkDisplayHomePage = false;

	private String txbExcerpt = "";
	private String txbTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_pubilc);

		sp = new DBSharedPreferences(this);
		// An empty session id means no login. The login screen opens and this activity finishes,
		// and none of the view setup runs.
		if (sp.GetSessionID().equals("")) {
			goToLogin();
			this.finish();
		} else {

			ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
			title_top_bg = (RelativeLayout) headview;
			title_include_title = (TextView) headview
					.findViewById(R.id.title_include_title);
			title_include_back = (Button) headview
					.findViewById(R.id.title_include_back);
			title_include_title.setText("发博文");
			title_include_back.setVisibility(View.VISIBLE);
			title_include_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BlogPublicActivity.this.finish();
				}
			});
			title_blog_save = (Button) headview
					.findViewById(R.id.title_blog_save);
			title_blog_save.setVisibility(View.VISIBLE);

			blog_public_buttom_ll = (RelativeLayout) findViewById(R.id.blog_public_buttom_ll);
			blog_public_bg = (RelativeLayout) findViewById(R.id.blog_public_bg);
			blog_public_send_btn = (Button) findViewById(R.id.blog_public_send_btn);
			blog_public_et = (EditText) findViewById(R.id.blog_public_et);

			blog_public_send_btn.setOnClickListener(this);
			title_blog_save.setOnClickListener(this);

			// InitSkin needs the views found above, so it must come after the findViewById calls.
			InitSkin();
			InitValue();
		}
	}

	private void InitValue() {
		// The draft id arrives under the key "id", but it is forwarded under "draft_id". If a
		// string extra is missing, getStringExtra returns null and overwrites the empty-string
		// default.
		draft_id = getIntent().getIntExtra("id", 0);
		txbTitle = getIntent().getStringExtra("txbTitle");
		name_site_categroy_id = getIntent().getIntExtra(
				"name_site_categroy_id", -1);
		txbTag = getIntent().getStringExtra("txbTag");
		txbExcerpt = getIntent().getStringExtra("txbExcerpt");

		cbHomeCandidate = getIntent().getBooleanExtra("cbHomeCandidate", false);
		cbIsPublishToSiteHome = getIntent().getBooleanExtra(
				"cbIsPublishToSiteHome", false);
		chkDisplayHomePage = getIntent().getBooleanExtra(
				"chkDisplayHomePage", false);
		blog_public_et.setText(getIntent().getStringExtra("EditorBody"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the sub-activity returns OK, this editor closes as well.
		if (resultCode == Activity.RESULT_OK) {
			this.finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// On cancel, the metadata edited in the sub-activity replaces the local copies, so the
			// next send or draft save uses the new values.
			txbTitle = data.getStringExtra("txbTitle");
			name_site_categroy_id = data.getIntExtra("name_site_categroy_id",
					-1);
			txbTag = data.getStringExtra("txbTag");
			txbExcerpt = data.getStringExtra("txbExcerpt");
			cbHomeCandidate = data.getBooleanExtra("cbHomeCandidate", false);
			cbIsPublishToSiteHome = data.getBooleanExtra(
					"cbIsPublishToSiteHome", false);
			chkDisplayHomePage = data.getBooleanExtra("chkDisplayHomePage",
					false);
		}
	}

	private void InitSkin() {
		// The dark state sets every background to drawable level 2 and light sets level 1, so each
		// background shows the variant for that level. The text colour changes to match.
		if (sp.GetIsDarkState()) {
			title_top_bg.getBackground().setLevel(2);
			blog_public_bg.getBackground().setLevel(2);
			blog_public_send_btn.getBackground().setLevel(2);
			blog_public_buttom_ll.getBackground().setLevel(2);
			blog_public_et.setTextColor(getResources().getColor(
					R.color.title_text_night));
		} else {
			title_top_bg.getBackground().setLevel(1);
			blog_public_bg.getBackground().setLevel(1);
			blog_public_send_btn.getBackground().setLevel(1);
			blog_public_buttom_ll.getBackground().setLevel(1);

			blog_public_et.setTextColor(getResources().getColor(
					R.color.title_text_light));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == blog_public_send_btn) {
			// The length is the editor's character count, so 19 characters shows the toast and 20
			// opens the send screen.
			if (blog_public_et.length() < 20) {
				showToast("亲,文章也太短了吧!");
			} else {
				Intent intent = new Intent(this, SubBlogPublicActivity.class);
				intent.putExtra("draft_id", draft_id);
				intent.putExtra("txbTitle", txbTitle);
				intent.putExtra("EditorBody", blog_public_et.getText()
						.toString());
				intent.putExtra("name_site_categroy_id", name_site_categroy_id);
				intent.putExtra("cbHomeCandidate", cbHomeCandidate);
				intent.putExtra("cbIsPublishToSiteHome", cbIsPublishToSiteHome);
				intent.putExtra("chkDisplayHomePage", chkDisplayHomePage);
				intent.putExtra("txbExcerpt", txbExcerpt);
				intent.putExtra("txbTag", txbTag);
				startActivityForResult(intent, SHOW_SUBACTIVITY);
			}
		} else if (v == title_blog_save) {
			// Drafts need at least 5 characters, a lower bar than the 20 needed to send.
			if (blog_public_et.length() < 5) {
				showToast("亲,那么简短,不用存草稿了吧!");
			} else {
				TbBlogDraft tb = new TbBlogDraft(this);
				if (draft_id == 0) {
					BlogDraftFeed feed = new BlogDraftFeed();
					feed.txbTitle = txbTitle;
					feed.EditorBody = blog_public_et.getText()
							.toString();
					feed.name_site_categroy_id = name_site_categroy_id;
					feed.txbTag = txbTag;
					feed.txbExcerpt = txbExcerpt;
					feed.cbHomeCandidate = cbHomeCandidate;
					feed.cbIsPublishToSiteHome = cbIsPublishToSiteHome;
					feed.chkDisplayHomePage = chkDisplayHomePage;
					// Saves always record the same status text in err_text, both when inserting
					// and when updating.
					feed.err_text = "存草稿";
					draft_id = tb.InsertGetId(feed);
				} else {
					ContentValues values = new ContentValues();
					values.put("txbTitle", txbTitle);
					values.put("EditorBody", blog_public_et.getText()
							.toString());
					values.put("name_site_categroy_id", name_site_categroy_id);
					values.put("cbHomeCandidate", cbHomeCandidate);
					values.put("cbIsPublishToSiteHome", cbIsPublishToSiteHome);
					values.put("chkDisplayHomePage", chkDisplayHomePage);
					values.put("txbExcerpt", txbExcerpt);
					values.put("txbTag", txbTag);
					values.put("err_text", "存草稿");
					// Update takes the row id as a string, built here by concatenation.
					tb.Update(draft_id + "", values);
				}
				// The database is closed before the broadcast so that the connection is released.
				tb.DbClose();
				// Notifies any receiver registered for this action string that the drafts have
				// changed.
				Intent intent = new Intent("BlogDraftReceiver");
				sendBroadcast(intent);
				showToast("保存草稿成功");
			}
		}
	}

	/**
	 * @name 去登陆页
	 * @return void
	 */

	public void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, UserLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * One Toast is created and reused. Later calls swap its text and show it again rather than
	 * making a new Toast each time.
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

}
