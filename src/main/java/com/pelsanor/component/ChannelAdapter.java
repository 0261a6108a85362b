/*
 * Builds rows for a channel list in which isBigType entries are bold coloured headings and the
 * other entries are indented items with a day or night text colour. Unlike the category list, the
 * checked row is looked up through DBSharedPreferences.GetChannelIndex on every bind. The mark
 * therefore follows the stored index without a new adapter once notifyDataSetChanged triggers a
 * redraw.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanor.entity.ChannelFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 频道列表数据适配器
 * 
 */
public class ChannelAdapter extends BaseAdapter {

	private ArrayList<ChannelFeed> channelList = null;
	private Activity context = null;
	private ViewHolder holder;
	private boolean isDark;
	private DBSharedPreferences sp;


	public ChannelAdapter(Activity context, ArrayList<ChannelFeed> feedList) {
		this.context = context;
		this.channelList = feedList;
		sp=new DBSharedPreferences(context);
	}

	public int getCount() {
		return channelList.size();
	}

	public Object getItem(int position) {
		return channelList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The dark flag is read on each call, so a dark-mode change made elsewhere takes effect on
		// the next redraw.
		isDark=sp.GetIsDarkState();
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.channel_adapter_template, null);
			holder = new ViewHolder();
			holder.channel_text_tv = (TextView) convertView
					.findViewById(R.id.channel_text_tv);
			holder.channel_pic_iv = (ImageView) convertView
					.findViewById(R.id.channel_pic_iv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.channel_text_tv.setText(channelList.get(position).channel_text);
		
		if (channelList.get(position).isBigType) {
			holder.channel_text_tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			// A left padding of 10 for headings against 30 for items gives the two-level indent;
			// headings keep the same fixed colour in both modes.
			holder.channel_text_tv.setPadding(10, 3, 3, 0);
			holder.channel_text_tv.setTextColor(Color.parseColor("#00A2B5"));
		} else {
			holder.channel_text_tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			holder.channel_text_tv.setPadding(30, 3, 3, 0);
			if(isDark)
			{
				holder.channel_text_tv.setTextColor(context.getResources().
						getColor(R.color.con_butom_night));
			}
			else
			{
				holder.channel_text_tv.setTextColor(Color.parseColor("#000000"));
			}
		}
	

		// The stored index is compared with the adapter position, so heading rows are counted too;
		// e.g. index 2 checks the third row, whatever kind of row it is.
		if (position == sp.GetChannelIndex()) {
			holder.channel_pic_iv.setImageResource(R.drawable.main_popup_check_bon);
		} else {
			holder.channel_pic_iv.setImageResource(R.drawable.main_popup_check);
		}

		Log.i("ListView_position", position + "");

		return convertView;
	}

	/**
	 * 包含控件的类
	 */
	class ViewHolder {
		TextView channel_text_tv;
		ImageView channel_pic_iv;
	}

}
