/*
 * Supplies the rows of a list of IngFeed entries. Each row shows an avatar, the author, a time, an
 * HTML body with optional lucky and newbie icons appended, and up to 15 comment lines. Rows are
 * recycled: the first inflation builds a fixed pool of 15 comment views and caches every view in
 * ViewHolder and ComViewHolder tags, and each later bind only toggles visibility and rebinds text.
 * Tapping a comment opens IngPublicActivity with reply details. Tapping the "more comments" label
 * opens IngDetail with the feed's own fields. DBSharedPreferences is read on every bind to choose
 * avatar loading and the dark or light styling.
 */
package com.pelsanor.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanor.entity.IngFeed;
import com.pelsanor.tools.DBSharedPreferences;
import com.pelsanor.tools.FormatTime;
import com.pelsanor.tools.HtmlFormat;
import com.pelsanor.tools.ImageDownLoad;
import com.pelsanor.ui.IngDetail;
import com.pelsanor.ui.IngPublicActivity;
import com.obrerix.R;

import java.util.ArrayList;

public class IngFeedAdapter extends BaseAdapter {
	/**
	 * Held by reference. getCount, getItem and the click listeners all read it at the time of the
	 * call, so a click uses whatever entry sits at feedPos when it happens.
	 */
	private ArrayList<IngFeed> feedList=null;
	private Activity context=null;
	/**
	 * Shared across getView calls and re-pointed at the current row's holder each time, so it is
	 * valid only inside a single getView call.
	 */
	private ViewHolder holder;
	private DBSharedPreferences sp;
	
	public IngFeedAdapter(Activity context,ArrayList<IngFeed> feedList){
		this.context=context;
		this.feedList=feedList; 
		this.sp = new DBSharedPreferences(context);
	}

	@Override
	public int getCount() { 
		return feedList.size();
	}

	@Override
	public Object getItem(int index) {
		return feedList.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	if(convertView==null){ 
    		convertView=View.inflate(this.context,R.layout.ing_adapter_template, null);
    		holder=new ViewHolder();
    		holder.ing_avatar=(ImageView)convertView.findViewById(R.id.ing_avatar);
    		holder.int_mask=(ImageView)convertView.findViewById(R.id.int_mask);
    		holder.ing_author=(TextView)convertView.findViewById(R.id.ing_author);
    		holder.ing_time=(TextView)convertView.findViewById(R.id.ing_time);
    		holder.ing_con=(TextView)convertView.findViewById(R.id.ing_con);
    		holder.ing_com_body=(LinearLayout)convertView.findViewById(R.id.ing_com_body);
    		holder.ing_has_more_com=(TextView)convertView.findViewById(R.id.ing_has_more_com);

    		// Builds a pool of exactly 15 comment rows per recycled view. The rebinding loop below
    		// walks the same 15 children and relies on this count.
    		for(int i=0;i<15;i++){
    			View comView=View.inflate(this.context,R.layout.ing_com_template, null);
    			ComViewHolder comHolder=new ComViewHolder();
    			comHolder.ing_com_text_tv = (TextView)comView.findViewById(R.id.ing_com_text_tv);
    			comView.setTag(comHolder);
    			holder.ing_com_body.addView(comView);
    		}
    		convertView.setTag(holder);
    	}
    	else{ 
    		holder=(ViewHolder)convertView.getTag(); 
    	}
    	
    	final int feedPos=position;
    	int com_size=this.feedList.get(position).com_feeds.size();
    	
    	if(com_size>0)
    		holder.ing_com_body.setVisibility(View.VISIBLE);
    	else
    		holder.ing_com_body.setVisibility(View.GONE);
    	
    	// Every pooled row is hidden first, then the first com_size rows are shown and rebound.
    	// For example, with com_size 3, rows 0–2 are shown and rows 3–14 stay hidden even if a
    	// previous binding used them. Comments past the fifteenth get no row.
    	for(int i=0;i<15;i++){
    		final View comView=holder.ing_com_body.getChildAt(i);
    		comView.setVisibility(View.GONE);
    		
    		if(i<com_size){
    			comView.setVisibility(View.VISIBLE);
    			final ComViewHolder comHolder=(ComViewHolder)comView.getTag();
    			final int comPos=i;
    			// The listener is replaced on every bind, so a recycled row always points at the
    			// current feedPos and comPos.
    			comView.setOnClickListener(new View.OnClickListener(){
    				public void onClick(View v) { 
    			        Intent hintent = new Intent();
    			        hintent.setClass(context, IngPublicActivity.class);
    			        hintent.putExtra("position", feedPos);
    			        hintent.putExtra("AtAuthor", feedList.get(feedPos).com_feeds.get(comPos).author);
    			        hintent.putExtra("ContentId", Integer.parseInt(feedList.get(feedPos).id));
    			        // A null author_id is sent as 0. The feed id and the comment id are parsed
    			        // as they are, so a non-numeric value throws NumberFormatException when
    			        // the comment is clicked.
    			        hintent.putExtra("ReplyTo", Integer.parseInt(feedList.get(feedPos).com_feeds.get(comPos).author_id==null?"0":feedList.get(feedPos).com_feeds.get(comPos).author_id)); //判断是否为空值
    			        hintent.putExtra("ParentCommentId", Integer.parseInt(feedList.get(feedPos).com_feeds.get(comPos).id));
    			        hintent.putExtra("FromMsg", feedList.get(feedPos).com_feeds.get(comPos).content); 
    			        context.startActivity(hintent); 
    			        Log.i("comViewClick", feedList.get(feedPos).com_feeds.get(comPos).author);
    				}
    		    });
    			
    			// Builds one HTML string: the author in one font colour, the content passed
    			// through HtmlFormat.FormatIngAt, then the short time in a second colour.
    			String text="<font color=#6699cc >"+this.feedList.get(position).com_feeds.get(i).author+"</font>:  ";
    			text+=HtmlFormat.FormatIngAt(this.feedList.get(position).com_feeds.get(i).content);
    			text+="  <font color=#c2c2c2 >"+FormatTime.formatShort(this.feedList.get(position).com_feeds.get(i).com_time)+"</font>";
    			comHolder.ing_com_text_tv.setText(Html.fromHtml(text));	
    		}
    	}
    	
    	// Only the value 1 shows the label. Any other value hides it.
    	if(this.feedList.get(position).has_more_com==1) {
    		holder.ing_has_more_com.setVisibility(View.VISIBLE);
    		holder.ing_has_more_com.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v){
    		        Intent mintent = new Intent();
    		        mintent.setClass(context, IngDetail.class);
    		        mintent.putExtra("position", feedPos);
    		        mintent.putExtra("ingid", feedList.get(feedPos).id);
    		        mintent.putExtra("author", feedList.get(feedPos).author);
    		        mintent.putExtra("author_id", feedList.get(feedPos).author_id);
    		        mintent.putExtra("avatar", feedList.get(feedPos).avatar);
    		        mintent.putExtra("com_time", feedList.get(feedPos).com_time);
    		        mintent.putExtra("body", feedList.get(feedPos).body);
    		        context.startActivity(mintent);
    			}
    		});
    	}
    	else
    		holder.ing_has_more_com.setVisibility(View.GONE);
    	
    	// The placeholder is set first, so a recycled row does not keep the previous row's avatar
    	// when pictures are turned off.
    	holder.ing_avatar.setImageResource(R.drawable.sample_face);
    	if(sp.GetIsShowPic())
			ImageDownLoad.loadDrawable(this.feedList.get(position).avatar,holder.ing_avatar);
    	// Both branches set all three values: background level 2 or 1 and the body text colour.
    	// This keeps a recycled row from carrying over the other theme.
    	if(sp.GetIsDarkState()) {
    		holder.int_mask.getBackground().setLevel(2);
    		holder.ing_com_body.getBackground().setLevel(2);
    		holder.ing_con.setTextColor(this.context.getResources().getColor(R.color.con_butom_night));
    	} else {
    		holder.int_mask.getBackground().setLevel(1);
    		holder.ing_com_body.getBackground().setLevel(1);
    		holder.ing_con.setTextColor(Color.parseColor("#000000"));
    	}
    	// The author and body are rendered as HTML, not as plain text.
    	holder.ing_author.setText(Html.fromHtml(this.feedList.get(position).author));
    	holder.ing_time.setText(FormatTime.formatShort(this.feedList.get(position).com_time));
    	holder.ing_con.setText(Html.fromHtml(this.feedList.get(position).body));
    	
    	//显示lucky标志
    	if(this.feedList.get(position).lucky==1){
    		int left=5,top=-3;
    		// The drawable resource id goes into the img src as a decimal string, and
    		// MyImageGetter parses it back and shifts it by left and top. Appending after setText
    		// puts the icons after the body, with lucky before newbie.
    		holder.ing_con.append(Html.fromHtml("<img src='" + R.drawable.ing_lucky + "'/>", new MyImageGetter(context,left,top), null));
    	}
    	//显示新手标志
    	if(this.feedList.get(position).newbie==1){
    		int left=8,top=-3;
    		holder.ing_con.append(Html.fromHtml("<img src='" + R.drawable.newbie + "'/>", new MyImageGetter(context,left,top), null));
    	}
		return convertView;
	}
	
	/**
	 * Caches one row's views in the row's tag so rebinding skips findViewById.
	 */
	class ViewHolder{ 
    	ImageView ing_avatar;
    	ImageView int_mask;
    	TextView ing_author;
    	TextView ing_time;
    	TextView ing_con;
    	LinearLayout ing_com_body; 
    	TextView ing_has_more_com;
    }  
	class ComViewHolder{
		TextView ing_com_text_tv; 
	}
}
