/*
 * Renders a category list in which rows flagged isBigType appear as bold, coloured headings and
 * the other rows as indented entries. The row whose position equals the CurrId passed to the
 * constructor gets the checked icon, and rows with cate_id 0 hide the icon. The dark flag is read
 * again from DBSharedPreferences at the start of each getView, and only regular entries change
 * text colour with it.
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

import com.pelsanor.entity.CateFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

import java.util.ArrayList;

/**
 * 分类列表数据适配器
 * 
 */
public class CateAdapter extends BaseAdapter {

	private ArrayList<CateFeed> catelList = null;
	private Activity context = null;
	private ViewHolder holder;
	private boolean isDark;
	private DBSharedPreferences sp;
	// 当前选中位置
	private int CurrId;
	
	/**
	 * CurrId is compared with the list position, not with cate_id, and this class has no way to
	 * change it after construction.
	 */
	public CateAdapter(Activity context,int CurrId, ArrayList<CateFeed> feedList) {
		this.context = context;
		this.CurrId=CurrId;
		this.catelList = feedList;
		sp=new DBSharedPreferences(context);
	}

	public int getCount() {
		return catelList.size();
	}

	public Object getItem(int position) {
		return catelList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		isDark=sp.GetIsDarkState();
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.cate_adapter_template, null);
			holder = new ViewHolder();
			holder.cate_text_tv = (TextView) convertView
					.findViewById(R.id.cate_text_tv);
			holder.cate_pic_iv = (ImageView) convertView
					.findViewById(R.id.cate_pic_iv);
			

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.cate_text_tv.setText(catelList.get(position).cate_name);

		if (catelList.get(position).isBigType) {
			holder.cate_text_tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			// Headings get a left padding of 10 and entries 30, which produces the indent between
			// the two levels.
			holder.cate_text_tv.setPadding(10, 3, 3, 0);
			holder.cate_text_tv.setTextColor(Color.parseColor("#00A2B5"));
		} else {
			holder.cate_text_tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			holder.cate_text_tv.setPadding(30, 3, 3, 0);
			if(isDark)
			{
				holder.cate_text_tv.setTextColor(context.getResources().
						getColor(R.color.con_butom_night));
			}
			else
			{
				holder.cate_text_tv.setTextColor(Color.parseColor("#000000"));
			}
		}
		
		// A row with cate_id 0 still gets a check image assigned below, so the icon is correct if
		// that view is later reused for a visible row.
		if (catelList.get(position).cate_id == 0) {
			holder.cate_pic_iv.setVisibility(View.GONE);
		} else {
			holder.cate_pic_iv.setVisibility(View.VISIBLE);
		}

		if (position ==CurrId) {
			holder.cate_pic_iv.setImageResource(R.drawable.main_popup_check_bon);
		} else {
			holder.cate_pic_iv.setImageResource(R.drawable.main_popup_check);
		}

		Log.i("ListView_position", position + "");

		return convertView;
	}

	/**
	 * 包含控件的类
	 */
	class ViewHolder {
		TextView cate_text_tv;
		ImageView cate_pic_iv;
	}
}
