/*
 * Switches a content view between three states: loading, failed with a reload button, and showing
 * the data. The constructor adds the content view to the given container, inflates the loading
 * layout into the same container, and keeps references to its parts. showLoading, showFiale and
 * showData each make one state visible and hide the other two. The first two also recolor the
 * texts for the dark or light theme when a DBSharedPreferences was supplied. A reload click is
 * passed on to the listener set with setOnReloadListener.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerix.R;

//加载时的等待进度条
public class LoadingGif {

	private View showView;
	private ViewGroup viewGroup;

	private TextView text_progressid;//等待文字框
	private LinearLayout loading_ing_load_ll;//显示等待加载框
	private TextView loading_error_text_tv;//错误显示框
	private Button loading_reload;//重新加载button
	private LinearLayout loading_fail_load_ll;//错误显示框
	private OnReloadListener reloadBtnListener;//重新加载的Listener

	private Context context;
	private DBSharedPreferences sp;

	/**
	 * 初始化，构造方法
	 * @param context
	 * @param showView
	 * @param viewGroup
	 */
	public LoadingGif(Context context, View showView,
					  ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
		// This constructor leaves context and sp null, so initSkin does nothing for objects built
		// with it.
		init(context, showView);
	}

	public LoadingGif(Context context, View showView,
					  ViewGroup viewGroup,DBSharedPreferences sp) {
		this.viewGroup = viewGroup;
		// init takes the context as an argument and does not read these fields, so assigning them
		// after it is enough for initSkin.
		init(context, showView);
		this.context = context;
		this.sp = sp;
	}

	public void initSkin(){
		// The sp check also covers context, since the second constructor sets both together.
		if(sp==null)return;
		if(sp.GetIsDarkState()){
			text_progressid.setTextColor(context.getResources().getColor(R.color.con_butom_night));
			loading_error_text_tv.setTextColor(context.getResources().getColor(R.color.con_butom_night));
		}else{
			text_progressid.setTextColor(context.getResources().getColor(R.color.con_text_light));
			loading_error_text_tv.setTextColor(context.getResources().getColor(R.color.con_text_light));
		}
	}

	/**
	 * 初始化数据
	 * @param context
	 * @param showView
	 */
	private void init(Context context, View showView) {
		this.showView = showView;
		// addView throws when showView already has a parent, so the view passed in must not be
		// attached anywhere yet.
		viewGroup.addView(showView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// With a non-null root, View.inflate attaches the layout to viewGroup and returns
		// viewGroup, so the findViewById calls below search the whole container and not just the
		// inflated layout.
		View view = View.inflate(context, R.layout.loading, viewGroup);
		//等待进度控件
		text_progressid = (TextView) view.findViewById(R.id.text_progressid);
		//错误显示框
		loading_error_text_tv = (TextView) view
				.findViewById(R.id.loading_error_text_tv);
		//重新加载自定义
		loading_reload = (Button) view.findViewById(R.id.loading_reload);
		loading_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that come before a listener is set are ignored.
				if (reloadBtnListener != null) {
					reloadBtnListener.onClick();
				}
			}
		});
		//显示等待加载框
		loading_ing_load_ll = (LinearLayout) view
				.findViewById(R.id.loading_ing_load_ll);
		//错误显示框
		loading_fail_load_ll = (LinearLayout) view
				.findViewById(R.id.loading_fail_load_ll);

	}
	

	/**
	 * 设置事件监听器
	 * 
	 * @param listener
	 */
	public void setOnReloadListener(OnReloadListener listener) {
		this.reloadBtnListener = listener;
	}



	/**
	 * 显示等待框,隐藏数据显示框
	 */
	public void showLoading() {
		initSkin();
		loading_ing_load_ll.setVisibility(View.VISIBLE);
		showView.setVisibility(View.GONE);
		loading_fail_load_ll.setVisibility(View.GONE);
	}

	//显示错误提示框
	public void showFiale() {
		initSkin();
		loading_ing_load_ll.setVisibility(View.GONE);
		showView.setVisibility(View.GONE);
		loading_fail_load_ll.setVisibility(View.VISIBLE);
	}

	//隐藏等待框,显示数据显示框
	public void showData() {
		// There is no initSkin here because neither recolored text is visible in the data state.
		loading_ing_load_ll.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
		loading_fail_load_ll.setVisibility(View.GONE);
	}
	

	/**
	 * 涉及了重新加载的进度框
	 *
	 */
	public interface OnReloadListener {
		/**
		 * 点击重新加载后的回调
		 */
		void onClick();
	}
}
