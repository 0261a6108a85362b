/*
 * Feeds a list view with author rows built from a list of Author objects supplied by the caller.
 * getView inflates author_adapter_template only when no recycled view is passed in, keeps its
 * child views in a ViewHolder stored as the row's tag, then fills avatar, name, update time and
 * post count. It then applies day or night colours according to the dark flag from
 * DBSharedPreferences. The adapter keeps the caller's list rather than a copy, so changes to that
 * list show up on the next redraw.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanor.entity.Author;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.ImageDownLoad;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 博主列表数据适配器
 * 
 */
public class AuthorListAdapter extends BaseAdapter {

	private ArrayList<Author> authorList = null;
	private Activity context = null;
	/**
	 * A single slot that every getView call reassigns; it points only at the holder of the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private DBSharedPreferences sp;

	public AuthorListAdapter(Activity context, ArrayList<Author> authorList) {
		this.context = context;
		this.authorList = authorList;
		sp = new DBSharedPreferences(context);
	}

	public int getCount() {
		return authorList.size();
	}

	public Object getItem(int position) {
		return authorList.get(position);
	}

	/**
	 * Uses the position as the id, so an id follows list order rather than any particular author.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.author_adapter_template, null);
			holder = new ViewHolder();
			holder.author_adapter_head_iv = (ImageView) convertView
					.findViewById(R.id.author_adapter_head_iv);
			holder.author_adapter_username = (TextView) convertView
					.findViewById(R.id.author_adapter_username);
			holder.author_adapter_create_time_tv = (TextView) convertView
					.findViewById(R.id.author_adapter_create_time_tv);
			holder.author_adapter_article_tv = (TextView) convertView
					.findViewById(R.id.author_adapter_article_tv);
			holder.home_adapter_mask = (ImageView) convertView
					.findViewById(R.id.home_adapter_mask);
			convertView.setTag(holder);

		} else {
			// A recycled row already carries its holder as a tag, so the child lookups above run
			// once per inflated view.
			holder = (ViewHolder) convertView.getTag();
		}

		// 读取图片

		if (!authorList.get(position).avatar.equals("")) {
			// A non-empty avatar string is handed to ImageDownLoad for the head image; the else
			// branch sets the bundled face, so a recycled row does not keep the previous author's
			// picture.
			ImageDownLoad.loadDrawable(authorList.get(position).avatar,
					holder.author_adapter_head_iv);
		} else {
			holder.author_adapter_head_iv
					.setImageResource(R.drawable.sample_face);
		}

		holder.author_adapter_username.setText(authorList.get(position).name);
		holder.author_adapter_create_time_tv
				.setText(authorList.get(position).updated);
		// The post count is wrapped into a label, e.g. a postcount of 12 gives "(12)博文".
		holder.author_adapter_article_tv.setText("("
				+ authorList.get(position).postcount + ")博文");

		// Both branches set the mask level and all three text colours, and the flag is read on
		// every bind, so a recycled row switches fully when the dark preference changes.
		if (sp.GetIsDarkState()) {
			holder.home_adapter_mask.getBackground().setLevel(2);
			holder.author_adapter_create_time_tv.setTextColor(context
					.getResources().getColor(R.color.con_text_night));
			holder.author_adapter_article_tv.setTextColor(context
					.getResources().getColor(R.color.con_text_night));
			holder.author_adapter_username.setTextColor(context.getResources()
					.getColor(R.color.con_butom_night));

		} else {
			holder.home_adapter_mask.getBackground().setLevel(1);
			holder.author_adapter_create_time_tv.setTextColor(context
					.getResources().getColor(R.color.con_text_light));
			holder.author_adapter_article_tv.setTextColor(context
					.getResources().getColor(R.color.con_text_light));
			holder.author_adapter_username.setTextColor(context.getResources()
					.getColor(R.color.con_text_light));
		}

		return convertView;
	}

	/**
	 * 包含控件的类
	 */
	class ViewHolder {
		ImageView author_adapter_head_iv;
		TextView author_adapter_username;
		TextView author_adapter_create_time_tv;
		TextView author_adapter_article_tv;
		ImageView home_adapter_mask;
	}
}
