/*
 * Shows the about screen: a title bar whose back button closes the activity, and the installed
 * app's version name, read through Tools.GetPackageInfo.
 */
package com.pelsanor.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.tools.Tools;
import com.obrerix.R;

/**
 * Cnblogs
 * 
 * @Description 关于
 *
 */
public class AboutActivity extends BaseActivity{
	
	private Button title_include_back;
	private TextView title_include_title,
					 about_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// setContentView must run before any findViewById call, or the lookups below would find
		// nothing.
		setContentView(R.layout.about);
		
		/** 顶部标题栏 相关控件初始化 **/
		ViewGroup headview = (ViewGroup) findViewById(R.id.main_title_include);
		title_include_title = (TextView) headview.findViewById(R.id.title_include_title);
		title_include_back = (Button) headview.findViewById(R.id.title_include_back);
		title_include_title.setText("关于");
		// The title bar's back button is made visible and just finishes this activity, returning
		// to the previous screen.
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 版本号相关初始化 **/
		about_version=(TextView)findViewById(R.id.about_version);
		// 获取当前 app 的版本号
		about_version.setText(Tools.GetPackageInfo(this).versionName);
		
	}
	
}
