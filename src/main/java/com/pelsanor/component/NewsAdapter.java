/*
 * Binds a list of NewsFeed items to list rows inflated from home_adapter_template, reusing
 * recycled rows through a ViewHolder stored as the row's tag. getCount, getItem and getView all
 * read the same list the caller passed in, which the adapter holds by reference rather than
 * copying. Every bind re-reads the dark-mode flag from DBSharedPreferences and restyles the
 * content text, so a theme change shows once the rows are bound again.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanor.entity.NewsFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.obrerix.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	class ViewHolder {
		TextView home_adapter_title_tv;
		TextView home_adapter_con_tv;
		TextView home_adapter_author_tv;
		TextView home_adapter_public_time_tv;
		TextView home_adapter_comment_tv;
		TextView home_adapter_hit_tv;
	}

	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the current row
	 * while a single bind is running.
	 */
	private ViewHolder holder;
	private ArrayList<NewsFeed> feedList = null;
	private Activity context = null;
	private DBSharedPreferences sp;

	public NewsAdapter(Activity ctx, ArrayList<NewsFeed> childList) {
		context = ctx;
		feedList = childList;
		sp = new DBSharedPreferences(context);
	}

	public int getCount() {

		return feedList.size();
	}

	public Object getItem(int position) {

		return feedList.get(position);
	}

	public long getItemId(int position) {

		// The id is the position itself, so ids are not stable when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row exists: the row is inflated, its six TextViews
		// are looked up once and cached in a new ViewHolder set as the tag. A recycled row returns
		// that holder through getTag and skips findViewById.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.home_adapter_template, null);
			holder = new ViewHolder();
			holder.home_adapter_title_tv = (TextView) convertView
					.findViewById(R.id.home_adapter_title_tv);
			holder.home_adapter_con_tv = (TextView) convertView
					.findViewById(R.id.home_adapter_con_tv);
			holder.home_adapter_author_tv = (TextView) convertView
					.findViewById(R.id.home_adapter_author_tv);
			holder.home_adapter_public_time_tv = (TextView) convertView
					.findViewById(R.id.home_adapter_public_time_tv);
			holder.home_adapter_comment_tv = (TextView) convertView
					.findViewById(R.id.home_adapter_comment_tv);
			holder.home_adapter_hit_tv = (TextView) convertView
					.findViewById(R.id.home_adapter_hit_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.home_adapter_title_tv.setText(feedList.get(position).title);
		holder.home_adapter_con_tv.setText(feedList.get(position).content);
		holder.home_adapter_author_tv.setText(feedList.get(position).author);
		// The raw public_time is passed through FormatTime.format before display, unlike the other
		// fields, which are shown as stored.
		holder.home_adapter_public_time_tv.setText(FormatTime
				.format(feedList.get(position).public_time));
		holder.home_adapter_comment_tv.setText(feedList.get(position).comment);
		holder.home_adapter_hit_tv.setText(feedList.get(position).hit);
		// Both branches set the background level and the text colour, because a recycled row keeps
		// whatever styling its previous bind gave it. Level 2 selects the dark drawable state and
		// level 1 the light one.
		if (sp.GetIsDarkState()) {
			holder.home_adapter_con_tv.getBackground().setLevel(2);
			holder.home_adapter_con_tv.setTextColor(context.getResources()
					.getColor(R.color.con_text_night));
		} else {
			holder.home_adapter_con_tv.getBackground().setLevel(1);
			holder.home_adapter_con_tv.setTextColor(context.getResources()
					.getColor(R.color.con_text_light));
		}
		// Logs every bound position under the ListView_position tag, once per bind.
		Log.i("ListView_position", position + "");
		return convertView;
	}
}
