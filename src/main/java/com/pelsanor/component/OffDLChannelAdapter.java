/*
 * Lists channels for offline download, one row per ChannelFeed, and shows three things per row:
 * the channel text, the last download time stored in preferences under the channel's name, and a
 * checked or unchecked image. The image comes from a boolean array indexed by position that the
 * caller owns. Entries with isBigType render as bold, less indented headers. Other entries are
 * indented further and coloured by the dark-mode flag, which is re-read on every bind.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanor.entity.ChannelFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.obrerix.R;

import java.util.ArrayList;

public class OffDLChannelAdapter extends BaseAdapter {

	class ViewHolder {
		TextView off_dl_channel_text_tv;
		TextView off_dl_time_text_tv;
		ImageView off_dl_channel_check_iv;
	}

	private ViewHolder holder;
	private ArrayList<ChannelFeed> channelList = null;
	private Activity context = null;
	/**
	 * Held by reference and never resized here: it must hold at least as many entries as
	 * channelList. Changes the caller makes to it show up on the next bind.
	 */
	private boolean[] bechecks;
	private DBSharedPreferences sp;
	private boolean isDark;

	public OffDLChannelAdapter(Activity ctx, ArrayList<ChannelFeed> childList,
			boolean[] bs) {
		context = ctx;
		channelList = childList;
		bechecks = bs;
		sp = new DBSharedPreferences(context);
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
		// Read on every bind, so switching themes takes effect without rebuilding the adapter.
		isDark = sp.GetIsDarkState();
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.off_dl_channel_adapter_template, null);
			holder = new ViewHolder();
			holder.off_dl_channel_text_tv = (TextView) convertView
					.findViewById(R.id.off_dl_channel_text_tv);
			holder.off_dl_channel_check_iv = (ImageView) convertView
					.findViewById(R.id.off_dl_channel_check_iv);
			holder.off_dl_time_text_tv = (TextView) convertView
					.findViewById(R.id.off_dl_time_text_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.off_dl_channel_text_tv.setText(
				channelList.get(position).channel_text);
		// An empty stored value for the channel_name key leaves the time text blank. Otherwise the
		// text is the formatted time followed by two spaces and 已下载. The preference is fetched
		// twice per row.
		holder.off_dl_time_text_tv
				.setText(sp.GetStrVarValue(
						channelList.get(position).channel_name).equals("") ? ""
						: FormatTime.format(sp
								.GetStrVarValue(channelList
										.get(position).channel_name))
								+ "  已下载");
		// Header rows get bold text, a left padding of 10 and a fixed colour. Child rows get
		// normal text and a left padding of 30, which indents them 20 pixels further. Both
		// branches set typeface, padding and colour because recycled views keep their earlier
		// styling.
		if (channelList.get(position).isBigType) {
			holder.off_dl_channel_text_tv.setTypeface(
					Typeface.DEFAULT_BOLD, Typeface.BOLD);
			holder.off_dl_channel_text_tv.setPadding(10, 3, 3, 0);
			holder.off_dl_channel_text_tv.setTextColor(Color
					.parseColor("#00A2B5"));
		} else {
			holder.off_dl_channel_text_tv.setTypeface(
					Typeface.DEFAULT, Typeface.NORMAL);
			holder.off_dl_channel_text_tv.setPadding(30, 3, 3, 0);
			if (isDark) {
				holder.off_dl_channel_text_tv.setTextColor(context
						.getResources().getColor(R.color.con_butom_night));
			} else {
				holder.off_dl_channel_text_tv.setTextColor(Color
						.parseColor("#000000"));
			}
		}
		// Indexes bechecks by the row position, so an array shorter than the list throws
		// ArrayIndexOutOfBoundsException for the later rows.
		if (bechecks[position])
			holder.off_dl_channel_check_iv
					.setImageResource(R.drawable.check_true);
		else
			holder.off_dl_channel_check_iv
					.setImageResource(R.drawable.check_false);
		return convertView;
	}

}
