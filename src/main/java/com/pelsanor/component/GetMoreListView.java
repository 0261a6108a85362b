/*
 * A list view with a built-in tappable footer that asks for more data. The footer is added during
 * construction, and a tap shows a loading text and spinner and then calls
 * OnMoreListener.onGetMore. The owner then calls onMoreComplete to restore the footer, or
 * setFootNotMore once nothing is left.
 */
package com.pelsanor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrerix.R;

public class GetMoreListView extends ListView {
	// footer View
	private LinearLayout mFooterLinearLayout = null;
	private TextView mFooterTextView = null;
	// 进度条
	private ProgressBar mFooterProgressBar = null;
	// 更多
	private OnMoreListener moreListener;

	public GetMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public GetMoreListView(Context context) {
		super(context);

		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {

		setDivider(context.getResources().getDrawable(R.drawable.line_01));

		// Setup footer
		mFooterLinearLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.refresh_list_footer, null);
		addFooterView(mFooterLinearLayout);
		mFooterProgressBar = (ProgressBar) mFooterLinearLayout
				.findViewById(R.id.refresh_list_footer_progressbar);
		mFooterTextView = (TextView) mFooterLinearLayout
				.findViewById(R.id.refresh_list_footer_text);
		// 点击事件监听
		mFooterLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 有监听时显示加载状态并回调onGetMore
				if (moreListener != null) {
					mFooterTextView.setText("正在拉取数据...");
					mFooterProgressBar.setVisibility(View.VISIBLE);
					moreListener.onGetMore();
				}
			}
		});
		// A cache colour hint of 0 is transparent, so the list does not paint a solid colour
		// behind its rows while scrolling.
		setCacheColorHint(0); // 背景色

	}

	/**
	 * 加载更多监听接口
	 */
	public interface OnMoreListener {
		public void onGetMore();
	}

	/**
	 * 设置加载更多监听
	 * 
	 * @param moreListener
	 */
	public void setonMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	/**
	 * 加载完成，恢复底部状态
	 */
	public void onMoreComplete() {
		mFooterTextView.setText("更多");
		// Hides the spinner that a footer tap showed and returns the footer to its idle text.
		mFooterProgressBar.setVisibility(View.GONE);
	}
	/**
	 * 设置底部没有更多信息
	 */
	public void setFootNotMore()
	{
		// The listener stays attached and the spinner is not hidden here, so a later footer tap
		// would still start another load.
		mFooterTextView.setText("没有更多信息");
		setFooterDividersEnabled(false);
	}
	
}
