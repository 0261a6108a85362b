/*
 * Binds unpublished draft records to list rows, each showing a title, a shortened body preview, an
 * error text and a formatted draft time. Rows are inflated from draft_adapter_template only when
 * no recycled view is given, and are reused through a ViewHolder tag. The preview box's background
 * level and text colour follow the dark flag, which is read from DBSharedPreferences on every
 * bind.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanor.entity.BlogDraftFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 未发表的博文数据适配器
 * 
 */
public class BlogDraftAdapter extends BaseAdapter {

	private ArrayList<BlogDraftFeed> feedList = null;
	private Activity context = null;
	private ViewHolder holder;
	private DBSharedPreferences sp;

	public BlogDraftAdapter(Activity context, ArrayList<BlogDraftFeed> feedList) {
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
					R.layout.draft_adapter_template, null);
			holder = new ViewHolder();

			holder.draft_adapter_title_tv = (TextView) convertView
					.findViewById(R.id.draft_adapter_title_tv);
			holder.draft_adapter_con_tv = (TextView) convertView
					.findViewById(R.id.draft_adapter_con_tv);
			holder.draft_adapter_err_text_tv = (TextView) convertView
					.findViewById(R.id.draft_adapter_err_text_tv);
			holder.draft_adapter_public_time_tv = (TextView) convertView
					.findViewById(R.id.draft_adapter_public_time_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets both the level and the colour, so a recycled row never keeps the other
		// mode's look.
		if (sp.GetIsDarkState()) {
			holder.draft_adapter_con_tv.getBackground().setLevel(2);
			holder.draft_adapter_con_tv.setTextColor(context.getResources()
					.getColor(R.color.con_text_night));
		} else {
			holder.draft_adapter_con_tv.getBackground().setLevel(1);
			holder.draft_adapter_con_tv.setTextColor(context.getResources()
					.getColor(R.color.con_text_light));
		}

		String title = feedList.get(position).txbTitle;
		// A draft without a title shows a fixed placeholder instead of an empty line.
		if (title == null) {
			title = "无标题";
		}
		holder.draft_adapter_title_tv.setText(title);
		String con;
		// 处理截取长度
		if (feedList.get(position).EditorBody.length() > 150) {
			// The cut happens before newlines and spaces are removed, so a 200-character body
			// becomes 150 characters plus "..." and may then shrink further; a body of exactly 150
			// characters stays whole.
			con = feedList.get(position).EditorBody.substring(0, 150) + "...";
		} else {
			con = feedList.get(position).EditorBody;
		}
		// 处理空格等特殊符号
		con = con.replace("\n", "");
		// Removing every newline and space keeps the preview on one compact line, and it also
		// joins words that were separated by spaces.
		con = con.replace(" ", "");

		holder.draft_adapter_con_tv.setText(con);
		holder.draft_adapter_err_text_tv
				.setText(feedList.get(position).err_text);
		holder.draft_adapter_public_time_tv.setText(FormatTime
				.format( feedList.get(position).draft_time));

		return convertView;
	}

	/**
	 * 包含控件的类
	 */
	class ViewHolder {
		TextView draft_adapter_title_tv;
		TextView draft_adapter_con_tv;
		TextView draft_adapter_err_text_tv;
		TextView draft_adapter_public_time_tv;
	}
}
