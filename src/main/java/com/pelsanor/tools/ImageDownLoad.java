/*
 * Loads bitmaps on AsyncTask threads and delivers them on the UI thread. All three loadDrawable
 * forms end in one Download task. Only the named form reads and writes a file cache, and only the
 * ImageView form records the last requested URL per view, so an earlier, slower request cannot
 * overwrite a newer image. Download never calls the no-argument onSuccess.
 */
package com.pelsanor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步下载图片，回调在UI线程
 */
public class ImageDownLoad {

	private static final String CACHE_FOLDER = "/sdcard/MyCnblogs/";

	/** 每个ImageView最后要显示的地址，复用的行不会显示迟到的旧图 */
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public interface ImageCallBack {
		void onSuccess();

		void onSuccess(Bitmap bitmap);

		void onFailed();
	}

	/**
	 * 下载后显示在ImageView上
	 */
	public static void loadDrawable(final String url, final ImageView imageView) {
		// Recorded before the task starts, so an earlier task for this view finds a different URL
		// when it finishes and drops its bitmap.
		wanted.put(imageView, url);
		loadDrawable(url, new ImageCallBack() {
			public void onSuccess() {
			}

			public void onSuccess(Bitmap bitmap) {
				if (url.equals(wanted.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}

			public void onFailed() {
			}
		});
	}

	public static void loadDrawable(String url, ImageCallBack callback) {
		new Download(url, null, callback).execute();
	}

	/**
	 * 以name为文件名缓存在SD卡上，有缓存时不再下载
	 */
	public static void loadDrawable(String url, String name,
			ImageCallBack callback) {
		new Download(url, new File(CACHE_FOLDER, name), callback).execute();
	}

	private static class Download extends AsyncTask<Void, Integer, Bitmap> {
		private String url;
		private File cache;
		private ImageCallBack callback;

		Download(String url, File cache, ImageCallBack callback) {
			this.url = url;
			this.cache = cache;
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// A cached file that fails to decode is ignored; the image is downloaded again and the
			// file overwritten.
			if (cache != null && cache.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(cache.getPath());
				if (bitmap != null) {
					return bitmap;
				}
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				byte[] data = IO.readInputStream(conn.getInputStream());
				// The raw bytes are cached, not the decoded bitmap, so the file holds exactly what
				// the server sent.
				if (cache != null) {
					cache.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(cache);
					out.write(data);
					out.close();
				}
				// decodeByteArray returns null for data that is not an image, and onPostExecute
				// reports that as a failure.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				callback.onSuccess(result);
			} else {
				callback.onFailed();
			}
		}
	}
}
