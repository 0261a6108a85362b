/*
 * Shows queued comments with their error text and error time, one row each from
 * comment_queue_adapter. Child views are looked up once per inflated row and reused through the
 * holder tag. Only the comment text box follows dark mode, through its background level.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanor.entity.CommentQueueFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 评论队列数据适配器
 * 
 */
public class CommentQueueAdapter extends BaseAdapter {

	/**
	 * The adapter uses the caller's list directly and never copies or filters it.
	 */
	private ArrayList<CommentQueueFeed> feedList = null;
	private Activity context = null;
	private ViewHolder holder;
	private DBSharedPreferences sp;

	public CommentQueueAdapter(Activity context,
			ArrayList<CommentQueueFeed> feedList) {
		this.context = context;
		this.feedList = feedList;
		sp = new DBSharedPreferences(context);
	}

	public int getCount() {
		return feedList.size();
	}

	public Object getItem(int position) {
		return feedList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.comment_queue_adapter, null);
			holder = new ViewHolder();

			holder.com_que_text_tv = (TextView) convertView
					.findViewById(R.id.com_que_text_tv);
			holder.com_que_errtext_tv = (TextView) convertView
					.findViewById(R.id.com_que_errtext_tv);
			holder.com_que_time_tv = (TextView) convertView
					.findViewById(R.id.com_que_time_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 夜间、日间模式
		if (sp.GetIsDarkState()) {
			// Level 2 for dark and 1 for light is set on every bind, so a recycled row switches
			// when the stored preference changes.
			holder.com_que_text_tv.getBackground().setLevel(2);
		} else {
			holder.com_que_text_tv.getBackground().setLevel(1);
		}

		holder.com_que_text_tv.setText(feedList.get(position).commendBody);
		holder.com_que_errtext_tv.setText(feedList.get(position).err_text);
		// The time is shown as err_time is stored, without the formatting the draft list applies.
		holder.com_que_time_tv.setText(feedList.get(position).err_time);

		return convertView;
	}

	/**
	 * 包含控件的类
	 */
	class ViewHolder {
		TextView com_que_text_tv;
		TextView com_que_errtext_tv;
		TextView com_que_time_tv;
	}
}
