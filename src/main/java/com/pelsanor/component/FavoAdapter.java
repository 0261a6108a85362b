/*
 * Binds a list of FavFeed items to rows showing a title and the time it was saved, recycling rows
 * through a ViewHolder kept in the view's tag. The list is shared with the caller and read on each
 * call, so changes need notifyDataSetChanged. Each bind reads the dark-mode flag and sets both the
 * row background and the title colour, so a recycled row never keeps the previous mode's look.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanor.entity.FavFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 收藏列表数据适配器
 * 
 */
public class FavoAdapter extends BaseAdapter {

	private ArrayList<FavFeed> feedList = null;
	private Activity context = null;
	private ViewHolder holder;
	private DBSharedPreferences sp;

	public FavoAdapter(Activity context, ArrayList<FavFeed> feedList) {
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
			convertView = View.inflate(context,
					R.layout.favorite_adapter_template, null);
			holder = new ViewHolder();
			holder.favorite_title = (TextView) convertView
					.findViewById(R.id.favorite_title);
			holder.fav_time_tv = (TextView) convertView
					.findViewById(R.id.fav_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.favorite_title.setText(feedList.get(position).title);
		holder.fav_time_tv.setText("收藏于"
				+ FormatTime.format(feedList.get(position).favo_time));

		// 夜间、日间模式
		if (sp.GetIsDarkState()) {
			// The row background drawable is switched by level: 2 when dark mode is on, 1
			// otherwise, the same levels SearchActivity uses for its panels.
			convertView.getBackground().setLevel(2);
			holder.favorite_title.setTextColor(context.getResources().getColor(
					R.color.title_text_night));
		} else {
			convertView.getBackground().setLevel(1);
			holder.favorite_title.setTextColor(context.getResources().getColor(
					R.color.title_text_light));
		}
		return convertView;
	}

	class ViewHolder {
		TextView favorite_title;
		TextView fav_time_tv;
	}
}
