/*
 * Turns the Html img sources that hold a decimal drawable resource id into Drawables, each shifted
 * by the fixed left and top offset given to the constructor.
 */
package com.pelsanor.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class MyImageGetter implements Html.ImageGetter {
	private Context context=null;
	private int top;
	private int left;

	public MyImageGetter(Context context,int left,int top){
		this.context=context; 
		this.left=left;
		this.top=top;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A non-numeric source throws NumberFormatException. The size stays intrinsic: left 5 and
		// top -3 on a 20x20 icon give bounds (5, -3, 25, 17).
		int id=Integer.parseInt(source);
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(left, top, drawable.getIntrinsicWidth()+left, drawable.getIntrinsicHeight()+top);
		return drawable;
	}

}
