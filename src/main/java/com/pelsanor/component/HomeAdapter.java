/*
 * Supplies the main feed list with one row per Feed, showing title, summary, author, formatted
 * publish time, comment count and hit count. getView inflates home_adapter_template only when no
 * recycled view is given and keeps its six text views in a ViewHolder tag. It fills them from the
 * feed at that position, then tints the summary box for day or night using DBSharedPreferences.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanor.entity.Feed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 博客园主页面数据适配器
 * 
 */
public class HomeAdapter extends BaseAdapter {

	private ArrayList<Feed> feedList = null;
	private Activity context = null;
	/**
	 * Each getView call reassigns this to the holder of the row being bound; it carries no state
	 * from one row to the next.
	 */
	private ViewHolder holder;
	private DBSharedPreferences sp;

	public HomeAdapter(Activity context, ArrayList<Feed> feedList) {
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

	/**
	 * The position doubles as the id, so ids shift whenever the feed list is reordered or items
	 * are inserted.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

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
			// Reuse skips inflation and the six child lookups; every text view is overwritten
			// below, so nothing from the previous row stays on screen.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.home_adapter_title_tv.setText((feedList.get(position).title));
		
		holder.home_adapter_con_tv.setText(feedList.get(position).content);
		holder.home_adapter_author_tv.setText(feedList.get(position).author);
		holder.home_adapter_public_time_tv.setText(FormatTime
				 .format(feedList.get(position).public_time));
		holder.home_adapter_comment_tv.setText(feedList.get(position).comment);
		holder.home_adapter_hit_tv.setText(feedList.get(position).hit);

		// The dark flag is read for each row, and both branches set level and colour, so switching
		// modes fully repaints reused rows.
		if(sp.GetIsDarkState())
		{	
			holder.home_adapter_con_tv.getBackground().setLevel(2);
			holder.home_adapter_con_tv.setTextColor(context.getResources().
					getColor(R.color.con_text_night));
		}
		else
		{
			holder.home_adapter_con_tv.getBackground().setLevel(1);
			holder.home_adapter_con_tv.setTextColor(context.getResources().
					getColor(R.color.con_text_light));
		}
		
		Log.i("ListView_position", position+"");

		return convertView;
	}

	/**
	 * 包含控件的类
	 */
	class ViewHolder {
		TextView home_adapter_title_tv;
		TextView home_adapter_con_tv;
		TextView home_adapter_author_tv;
		TextView home_adapter_public_time_tv;
		TextView home_adapter_comment_tv;
		TextView home_adapter_hit_tv;
	}

}
