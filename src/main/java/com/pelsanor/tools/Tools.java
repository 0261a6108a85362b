/*
 * Two helpers: reading this app's own package info, and drawing a bitmap with rounded corners.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 工具方法
 */
public class Tools {

	/**
	 * 本程序的包信息（版本号、版本名）
	 */
	public static PackageInfo GetPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// If the app's own package is not found, a PackageInfo holding only the package name
			// is returned, so callers get no null, but the version fields are left empty.
			PackageInfo info = new PackageInfo();
			info.packageName = context.getPackageName();
			return info;
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap only where
		// the mask was drawn, which cuts away the corners. pixels is the corner radius on both
		// axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
