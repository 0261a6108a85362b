/*
 * Binds a list of CommentFeed items to rows of the comment_adapter_template layout. The list is
 * shared with the caller and read on every call, so after changing it the caller must call
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the view's tag. Each bind
 * reads the dark-mode flag from DBSharedPreferences again, so a mode change shows once the list is
 * redrawn.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanor.entity.CommentFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 评论列表数据适配器
 * 
 */
public class CommentAdapter extends BaseAdapter {

	private ArrayList<CommentFeed> feedList = null;
	private Activity context = null;
	/**
	 * Holds the row bound most recently; it is reassigned on every getView call, so its value only
	 * means something within one call.
	 */
	private ViewHolder holder;
	private DBSharedPreferences sp;

	public CommentAdapter(Activity context, ArrayList<CommentFeed> feedList) {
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
		// Row ids are plain positions, so they do not stay tied to a comment when the list
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.comment_adapter_template,
					null);
			holder = new ViewHolder();
			holder.comment_floor = (TextView) convertView
					.findViewById(R.id.comment_floor);
			holder.comment_user_name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			holder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentFeed feed = feedList.get(position);
		// Floor numbers count from 1: position 0 shows as the first floor.
		holder.comment_floor.setText((position + 1) + "楼  ");
		holder.comment_user_name.setText(feed.author);
		// The content is parsed as HTML, so markup in a comment becomes styled text rather than
		// literal tags.
		holder.comment_content.setText(Html.fromHtml(feed.content));
		holder.comment_time.setText(FormatTime.formatLong(feed.comment_time));

		// 夜间、日间模式
		holder.comment_content.setTextColor(context.getResources().getColor(
				sp.GetIsDarkState() ? R.color.con_text_night
						: R.color.con_text_light));
		return convertView;
	}

	class ViewHolder {
		TextView comment_floor;
		TextView comment_user_name;
		TextView comment_content;
		TextView comment_time;
	}
}
