/*
 * Collects the publishing options for a post whose title, body, draft id and earlier choices
 * arrive as intent extras, then either queues the post or hands the edited choices back. Cancel
 * and the Back key return the current fields with RESULT_CANCELED so the caller can keep them. The
 * send button checks the title and category, passes everything to SendBlogsService and returns
 * RESULT_OK. The category is picked in SubCateSelect and carried as an index into the list from
 * ListDate.getCatelList(), with -1 meaning none chosen. Two checkboxes exclude each other, and
 * both are refused for bodies under 200 plain-text characters.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.entity.CateFeed;
import com.pelsanor.entity.ListDate;
import com.pelsanor.service.SendBlogsService;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.HtmlFormat;
import com.obrerix.R;

import java.util.ArrayList;

public class SubBlogPublicActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RelativeLayout subblog_cbIsPublishToSiteHome_rl, subblog_chkDisplayHomePage_rl,
			subblog_cbHomeCandidate_rl, subblog_channel_select,title_top_bg,sbp_body;
	private EditText subblog_txbTitle_et, blog_txbTag_et, blog_txbExcerpt_et;
	private CheckBox subblog_cbHomeCandidate_cb, subblog_cbIsPublishToSiteHome_cb,
			subblog_chkDisplayHomePage_cb;
	private Button subblog_cancel_btn, subblog_send_btn;
	private TextView blog_categroy_tv,title_include_title,subblog_chkDisplayHomePage_cb_tt,
				subblog_cbHomeCandidate_cb_tt,subblog_cbIsPublishToSiteHome_cb_tt,blog_categroy_tv_tt;
	/**
	 * SubCateSelect reads the same ListDate.getCatelList(), and the index it returns only points
	 * at the right category while both screens see the same order.
	 */
	private ArrayList<CateFeed> cateList;
	private int name_site_categroy_id;// 保存这次获取博客分类在List中的引索值，第一次为-1
	private int draft_id;
	/**
	 * The body from the caller is never edited here; it is only length-checked and forwarded to
	 * the service.
	 */
	private String EditorBody;
	private Toast toast;
	private LinearLayout subblog_public_buttom_ll;
	private DBSharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sub_blog_pubilc);
		
		ViewGroup headview=(ViewGroup) this.findViewById(R.id.main_title_include);
		title_top_bg=(RelativeLayout)headview;
		title_include_title=(TextView)headview.findViewById(R.id.title_include_title);
		title_include_title.setText("详细设置");
		
		sbp_body=(RelativeLayout)findViewById(R.id.sbp_body);
		subblog_public_buttom_ll=(LinearLayout)findViewById(R.id.subblog_public_buttom_ll);
		sp=new DBSharedPreferences(SubBlogPublicActivity.this);
		
		subblog_chkDisplayHomePage_cb_tt=(TextView)findViewById(R.id.subblog_chkDisplayHomePage_cb_tt);
		subblog_cbHomeCandidate_cb_tt=(TextView)findViewById(R.id.subblog_cbHomeCandidate_cb_tt);
		subblog_cbIsPublishToSiteHome_cb_tt=(TextView)findViewById(R.id.subblog_cbIsPublishToSiteHome_cb_tt);
		blog_categroy_tv_tt=(TextView)findViewById(R.id.blog_categroy_tv_tt);
		
		subblog_txbTitle_et = (EditText) this
				.findViewById(R.id.subblog_txbTitle_et);
		subblog_chkDisplayHomePage_rl = (RelativeLayout) this
				.findViewById(R.id.subblog_chkDisplayHomePage_rl);
		subblog_chkDisplayHomePage_cb = (CheckBox) this
				.findViewById(R.id.subblog_chkDisplayHomePage_cb);
		subblog_cbHomeCandidate_rl = (RelativeLayout) this
				.findViewById(R.id.subblog_cbHomeCandidate_rl);
		subblog_cbHomeCandidate_cb = (CheckBox) this
				.findViewById(R.id.subblog_cbHomeCandidate_cb);
		subblog_cbIsPublishToSiteHome_rl = (RelativeLayout) this
				.findViewById(R.id.subblog_cbIsPublishToSiteHome_rl);
		subblog_cbIsPublishToSiteHome_cb = (CheckBox) this
				.findViewById(R.id.subblog_cbIsPublishToSiteHome_cb);
		subblog_channel_select = (RelativeLayout) this
				.findViewById(R.id.subblog_channel_select);
		blog_categroy_tv = (TextView) this.findViewById(R.id.blog_categroy_tv);
		blog_txbTag_et = (EditText) this.findViewById(R.id.blog_txbTag_et);
		blog_txbExcerpt_et = (EditText) this
				.findViewById(R.id.blog_txbExcerpt_et);
		subblog_cancel_btn = (Button) this.findViewById(R.id.subblog_cancel_btn);
		subblog_send_btn = (Button) this.findViewById(R.id.subblog_send_btn);

		subblog_chkDisplayHomePage_rl.setOnClickListener(this);
		subblog_cbHomeCandidate_rl.setOnClickListener(this);
		subblog_cbIsPublishToSiteHome_rl.setOnClickListener(this);

		subblog_channel_select.setOnClickListener(this);

		subblog_cancel_btn.setOnClickListener(this);
		subblog_send_btn.setOnClickListener(this);

		// These listeners are attached before InitValue restores the checkboxes, so restored
		// states also go through the exclusion and length rules in onCheckedChanged.
		subblog_cbHomeCandidate_cb.setOnCheckedChangeListener(this);
		subblog_cbIsPublishToSiteHome_cb.setOnCheckedChangeListener(this);

		// 加载文章分类
		cateList = ListDate.getCatelList();
		InitValue();
		InitSkin();
	}
	/**
	 * Switches each skinned background by drawable level, 2 in the dark state and 1 otherwise, and
	 * sets the text colors to match. The title field uses a color resource in the dark state but
	 * literal black otherwise.
	 */
	private void InitSkin(){
		if(sp.GetIsDarkState()){
			subblog_txbTitle_et.getBackground().setLevel(2);
			title_top_bg.getBackground().setLevel(2);
			sbp_body.getBackground().setLevel(2);
			subblog_public_buttom_ll.getBackground().setLevel(2);
			blog_txbTag_et.getBackground().setLevel(2);
			blog_txbTag_et.setTextColor(Color.parseColor("#b1b1b1"));
			blog_txbExcerpt_et.getBackground().setLevel(2);
			blog_txbExcerpt_et.setTextColor(Color.parseColor("#b1b1b1"));
			subblog_chkDisplayHomePage_cb_tt.setTextColor(Color.parseColor("#b1b1b1"));
			subblog_cbHomeCandidate_cb_tt.setTextColor(Color.parseColor("#b1b1b1"));
			subblog_cbIsPublishToSiteHome_cb_tt.setTextColor(Color.parseColor("#b1b1b1"));
			blog_categroy_tv_tt.setTextColor(Color.parseColor("#b1b1b1"));
			subblog_txbTitle_et.setTextColor(getResources().getColor(R.color.con_text_night));
			
		}else{
			subblog_txbTitle_et.getBackground().setLevel(1);
			title_top_bg.getBackground().setLevel(1);
			sbp_body.getBackground().setLevel(1);
			subblog_public_buttom_ll.getBackground().setLevel(1);
			blog_txbTag_et.getBackground().setLevel(1);
			blog_txbTag_et.setTextColor(Color.parseColor("#000000"));
			blog_txbExcerpt_et.getBackground().setLevel(1);
			blog_txbExcerpt_et.setTextColor(Color.parseColor("#000000"));
			subblog_chkDisplayHomePage_cb_tt.setTextColor(Color.parseColor("#000000"));
			subblog_cbHomeCandidate_cb_tt.setTextColor(Color.parseColor("#000000"));
			subblog_cbIsPublishToSiteHome_cb_tt.setTextColor(Color.parseColor("#000000"));
			blog_categroy_tv_tt.setTextColor(Color.parseColor("#000000"));
			subblog_txbTitle_et.setTextColor(Color.parseColor("#000000"));
		}
	}
	private void InitValue() {
		// Missing extras give draft id 0, category -1 and unchecked boxes.
		draft_id=this.getIntent().getIntExtra("draft_id", 0);
		EditorBody=this.getIntent().getStringExtra("EditorBody");
		subblog_txbTitle_et.setText(this.getIntent().getStringExtra("txbTitle"));
		name_site_categroy_id = this.getIntent().getIntExtra("name_site_categroy_id", -1);
		// Any index other than -1 must be valid for cateList, or get throws.
		blog_categroy_tv
				.setText(name_site_categroy_id == -1 ? "请选择频道"
						: cateList.get(name_site_categroy_id).cate_name);

		subblog_chkDisplayHomePage_cb.setChecked(getIntent().getBooleanExtra(
				"chkDisplayHomePage", false));
		subblog_cbHomeCandidate_cb.setChecked(getIntent().getBooleanExtra(
				"cbHomeCandidate", false));
		subblog_cbIsPublishToSiteHome_cb.setChecked(getIntent()
				.getBooleanExtra("cbIsPublishToSiteHome", false));

		blog_txbTag_et.setText(getIntent().getStringExtra("txbTag"));
		blog_txbExcerpt_et.setText(getIntent().getStringExtra("txbExcerpt"));
		
	}
	/**
	 * Returns the current fields under the same extra keys InitValue reads, so the caller can
	 * reopen this screen with them. The body and draft id are not sent back, and only the title is
	 * trimmed.
	 */
	private void Cancel() {
		Intent intent = new Intent();
		intent.putExtra("txbTitle", subblog_txbTitle_et.getText().toString().trim());
		intent.putExtra("name_site_categroy_id", name_site_categroy_id);
		intent.putExtra("chkDisplayHomePage", subblog_chkDisplayHomePage_cb.isChecked());
		intent.putExtra("cbHomeCandidate", subblog_cbHomeCandidate_cb.isChecked());
		intent.putExtra("cbIsPublishToSiteHome", subblog_cbIsPublishToSiteHome_cb.isChecked());
		intent.putExtra("txbTag", blog_txbTag_et.getText().toString());
		intent.putExtra("txbExcerpt", blog_txbExcerpt_et.getText().toString());
		
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Only a RESULT_OK from the category picker changes the
		// index, so leaving the picker through its back button keeps the earlier choice.
		if(resultCode==RESULT_OK){
			this.name_site_categroy_id = data.getIntExtra("name_site_categroy_id", -1);
			blog_categroy_tv
					.setText(name_site_categroy_id == -1 ? "请选择频道"
							: cateList.get(name_site_categroy_id).cate_name);
		}		
	}	
	public void onClick(View v) {
		// Tapping a row flips its checkbox. For the two boxes with a change listener this also
		// runs onCheckedChanged, while the display-on-home-page box has no rule attached.
		if (v == subblog_chkDisplayHomePage_rl) {
			subblog_chkDisplayHomePage_cb
			.setChecked(subblog_chkDisplayHomePage_cb
					.isChecked() ? false : true);
		} else if (v == subblog_cbHomeCandidate_rl) {
			subblog_cbHomeCandidate_cb
					.setChecked(subblog_cbHomeCandidate_cb
							.isChecked() ? false : true);
		} else if (v == subblog_cbIsPublishToSiteHome_rl) {
			subblog_cbIsPublishToSiteHome_cb
					.setChecked(subblog_cbIsPublishToSiteHome_cb
							.isChecked() ? false : true);

		} else if (v == subblog_channel_select) {
			
			Intent intent=new Intent(this,SubCateSelect.class);
			intent.putExtra("name_site_categroy_id", name_site_categroy_id);
			// Request code 1; the picker's reply arrives in onActivityResult.
			startActivityForResult(intent, 1);
		} else if (v == subblog_cancel_btn) {
			Cancel();
		} else if (v == subblog_send_btn) {
			// A title made only of spaces counts as empty because of the trim.
			if (subblog_txbTitle_et.getText().toString().trim().length() == 0) {
				showToast("亲,给文章加个标题吧!");
			} else if (name_site_categroy_id == -1) {
				showToast("亲,给文章上个分类吧!");
			} else {			
				// The session id is read from DBSharedPreferences at the moment of sending and
				// travels with every form field.
				Intent intent = new Intent(this, SendBlogsService.class);
				// 把草稿ID传递过去
				intent.putExtra("draft_id", draft_id);
				// 把SessionID传递过去
				intent.putExtra("sid", sp.GetSessionID());
				// 发送标题
				intent.putExtra("txbTitle", subblog_txbTitle_et.getText().toString().trim());
				// 发送编辑器body
				intent.putExtra("EditorBody", EditorBody);
				// 发送这次分类的Cate_id
				intent.putExtra("name_site_categroy",(name_site_categroy_id==-1)?"":String.valueOf(cateList.get(name_site_categroy_id).cate_id));
				// 本地存储的分类ID
				intent.putExtra("name_site_categroy_id", name_site_categroy_id);
				// 发送另外选项的值
				intent.putExtra("cbHomeCandidate", subblog_cbHomeCandidate_cb.isChecked());
				intent.putExtra("cbIsPublishToSiteHome", subblog_cbIsPublishToSiteHome_cb.isChecked());
				intent.putExtra("chkDisplayHomePage", subblog_chkDisplayHomePage_cb.isChecked());
				//发送 摘要 和 Tag
				intent.putExtra("txbExcerpt", blog_txbExcerpt_et.getText().toString());
				intent.putExtra("txbTag", blog_txbTag_et.getText().toString());
				
				// 启动服务进行发送
				startService(intent);
				// The toast appears as soon as the service is started; the activity does not wait
				// for the send.
				showToast("博文已进入发送队列");
				// RESULT_OK carries no data, unlike Cancel.
				this.setResult(RESULT_OK);
				SubBlogPublicActivity.this.finish();
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back saves the fields through Cancel, and the default key handling still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking either box clears the other, so at most one stays checked. That setChecked
		// re-enters this method for the cleared box only if it was checked. The length test runs
		// on every change, whether the box was checked or unchecked. Example: with a 150-character
		// body, ticking either box unticks it again and shows its toast. With 300 characters,
		// ticking site-home while candidate is ticked leaves only site-home ticked.
		if (buttonView == this.subblog_cbHomeCandidate_cb) {
			if (subblog_cbHomeCandidate_cb.isChecked()) {
				subblog_cbIsPublishToSiteHome_cb.setChecked(false);
			}
			if (checkBodyLenth(EditorBody) == false) {
				subblog_cbHomeCandidate_cb.setChecked(false);
				showToast("少于200字的文章不允许发布到首页候选区");
			}

		} else if (buttonView == this.subblog_cbIsPublishToSiteHome_cb) {
			if (subblog_cbIsPublishToSiteHome_cb.isChecked()) {
				subblog_cbHomeCandidate_cb.setChecked(false);
			}
			if (checkBodyLenth(EditorBody) == false) {
				subblog_cbIsPublishToSiteHome_cb.setChecked(false);
				showToast("少于200字的文章不允许发布到网站首页");
			}

		}
	}

	/**
	 * True only when the text left after stripping tags and trimming has at least 200 characters,
	 * the limit the toasts name.
	 */
	private boolean checkBodyLenth(String txbBody) {
		String plainText = HtmlFormat.RemoveHtmlTag(txbBody);
		return plainText.trim().length() < 200 ? false : true;
	}

	private void showToast(String text) {
		// Built once from the application context and later only given new text, so a new message
		// replaces the one on screen instead of queueing behind it.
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
