/*
 * Lets the list be pulled down at its top to reveal a header and start a refresh. onTouchEvent
 * drives a state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING), and setState
 * shows it by swapping arrow and progress bar and moving the header through its top padding. A
 * refresh calls onRefresh once on release, and the list stays in REFRESHING until the caller calls
 * onRefreshComplete.
 */
package com.pelsanor.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrerix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部更多的ListView；头部占一行，列表位置比数据下标大1
 */
public class RefreshListView extends GetMoreListView {
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 2;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int startY;
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public RefreshListView(Context context) {
		super(context);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.refresh_list_header, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified specs gives the header's natural height, used both to hide it
		// with negative padding and as the pull threshold.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		// The header is not selectable and takes position 0, so data rows start at 1.
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	/**
	 * 下拉刷新监听接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// The start point is recorded only once the list is at its top, so a drag that began
			// mid-list counts from where it reached the top.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// With a 60 px header, a 100 px drag gives pull 50: still PULL_TO_REFRESH, top
				// padding -10. A 130 px drag gives 65: RELEASE_TO_REFRESH, padding 5, the whole
				// header showing.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headContentHeight ? RELEASE_TO_REFRESH
							: PULL_TO_REFRESH);
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecored = false;
			// Releasing past the threshold starts the refresh; releasing short of it only
			// collapses the header.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		this.state = state;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText("松开可以刷新");
		} else if (state == REFRESHING) {
			tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText("下拉可以刷新");
			if (state == DONE) {
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
		}
	}
}
