/*
 * Collects a feedback message and a contact email, shows how many of the 140 allowed characters
 * remain, and submits both through FeedBackTask. onCreate binds the title bar, counter, text
 * fields and send button, builds the progress dialog, then applies the day or night colours read
 * from DBSharedPreferences. Typing updates the counter and trims input that goes past the limit,
 * while onClick routes the back, clear and send taps. A send first checks the email format and a
 * minimum length, then keeps the dialog up until FeedBackTask reports success or failure through
 * its callback.
 */
package com.pelsanor.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.service.FeedBackTask;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText feedback_content_et,feedback_email_et;
	private TextView title_include_title,feedback_cut_tv;
	private RelativeLayout title_top_bg,content_buttom_ll,feedback_bg;
	private Button title_include_back,feedback_send_btn;
	private DBSharedPreferences sp;
	private LinearLayout feedback_cut_ll;
	private  ProgressDialog dialog;
	/**
	 * Character limit shared by the counter, the over-limit trimming and the clear action; the
	 * counter text starts at this value.
	 */
	private int maxLength = 140;
	/**
	 * Cursor range read in afterTextChanged to decide which characters to drop when the limit is
	 * exceeded.
	 */
	private int selectionStart;
	private int selectionEnd;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		sp = new DBSharedPreferences(FeedBackActivity.this);
		ViewGroup headview = (ViewGroup) this.findViewById(R.id.main_title_include);
		title_top_bg=(RelativeLayout)headview;
		title_include_title=(TextView)headview.findViewById(R.id.title_include_title);
		title_include_back=(Button)headview.findViewById(R.id.title_include_back);
		
		title_include_title.setText("意见反馈");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(this);
		
		feedback_bg = (RelativeLayout)findViewById(R.id.feedback_bg);
		content_buttom_ll=(RelativeLayout)findViewById(R.id.content_buttom_ll);
		feedback_cut_ll = (LinearLayout)findViewById(R.id.feedback_cut_ll);
		feedback_cut_ll.setOnClickListener(this);
		feedback_cut_tv = (TextView)findViewById(R.id.feedback_cut_tv);
		feedback_cut_tv.setText(""+maxLength);
		feedback_content_et=(EditText)findViewById(R.id.feedback_content_et);
		feedback_content_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {//内容变化		
				 // Shows characters remaining, which can briefly read -1 at 141 characters until
				 // afterTextChanged trims the text.
				 feedback_cut_tv.setText((maxLength - feedback_content_et.length())+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {//更改前		
			}
			
			@Override
			public void afterTextChanged(Editable s) {//已经更改		
				  selectionStart = feedback_content_et.getSelectionStart();
				  selectionEnd = feedback_content_et.getSelectionEnd();
				  // Over the limit, deletes from one before the selection start up to the
				  // selection end; with a plain cursor that is just the character before it, e.g.
				  // cursor at 141 removes index 140 and leaves 140 characters. The cursor position
				  // is restored after setText.
				  if (maxLength- feedback_content_et.length() < 0) {
					  	s.delete(selectionStart-1, selectionEnd);
	                    int cursor = feedback_content_et.getSelectionEnd();
	                    feedback_content_et.setText(s);
	                    feedback_content_et.setSelection(cursor);
	                }
			}
		});
		feedback_email_et=(EditText)findViewById(R.id.feedback_email_et);
		feedback_send_btn=(Button)findViewById(R.id.feedback_send_btn);
		feedback_send_btn.setOnClickListener(this);
		dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("正在反馈中...");
        this.InitSkin();
	}
	
	private void InitSkin(){
		// Sets level 2 on the background drawables when DBSharedPreferences reports dark mode and
		// level 1 otherwise, so each drawable shows the variant for that level.
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			feedback_bg.getBackground().setLevel(2);
			content_buttom_ll.getBackground().setLevel(2);
			feedback_email_et.getBackground().setLevel(2);
			feedback_content_et.setTextColor(getResources().getColor(R.color.title_text_night));
			feedback_email_et.setTextColor(getResources().getColor(R.color.title_text_night));
		}else{
			title_top_bg.getBackground().setLevel(1);
			feedback_bg.getBackground().setLevel(1);
			content_buttom_ll.getBackground().setLevel(1);
			feedback_email_et.getBackground().setLevel(1);
			feedback_content_et.setTextColor(getResources().getColor(R.color.title_text_light));
			feedback_email_et.setTextColor(getResources().getColor(R.color.title_text_light));
		}
	}
	
	public void onClick(View v) {
		if(v==title_include_back){
			finish();
		}else if(v==feedback_cut_ll){
			// Clear action: resets the counter to the full limit and empties the content.
			feedback_cut_tv.setText(maxLength+"");
			feedback_content_et.setText("");
		}else if(v==feedback_send_btn){
			Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");    
	        Matcher m = p.matcher(feedback_email_et.getText().toString().trim());   
	       
	        if(!m.matches()){    
	            showToast("亲,你的邮箱输入有误哦");  
	        }else if(feedback_content_et.length() < 6){
	        	showToast("亲,太简短了吧!");
	        } else {    
	            dialog.show();
	            // Payload is the email, a colon and three spaces, then the content.
	            String con = feedback_email_et.getText().toString()+":   "+feedback_content_et.getText().toString();
	            new FeedBackTask(con, new FeedBackTask.IMsgCallBack() {
					@Override
					public void onSuccess() {
						feedback_content_et.setText("");
		            	feedback_email_et.setText("");
		            	showToast("信息反馈成功,感谢你的宝贵意见");  
		            	dialog.hide();
					}
					@Override
					public void onFailed() {
						showToast("信息反馈失败");  
						dialog.hide();
					}
				}).GetResult();          
	        }   
		}
	}
	
	private Toast feedToast;
	private void showToast(String text){  
        // One Toast is kept and reused, with its text and duration replaced, so each call updates
        // it instead of creating another.
        if(feedToast == null){  
        	feedToast = Toast.makeText(getApplicationContext(), text,  
        			Toast.LENGTH_SHORT);  
        }else{  
        	feedToast.setText(text);  
        	feedToast.setDuration(Toast.LENGTH_SHORT);  
        }  
        feedToast.show();  
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dismiss, unlike the hide used in the callbacks, removes the dialog window as the
		// activity is destroyed.
		dialog.dismiss();
	}
}
