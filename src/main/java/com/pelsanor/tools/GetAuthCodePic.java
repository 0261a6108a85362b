/*
 * Fetches a verification-code image over HTTP off the main thread and hands the decoded Bitmap to
 * a callback. doInBackground builds a GET request with browser-like headers and a cookie string
 * ending in the value passed to execute. It reads the whole body into memory and decodes it, and
 * every failure path returns null. onPostExecute then runs on the main thread and calls onSuccess
 * with the bitmap, or onFailed on null, so exactly one of the two is called.
 */
package com.pelsanor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAuthCodePic extends AsyncTask<String, Integer, Bitmap> {

	/**
	 * Must be non-null, because onPostExecute calls it without a check.
	 */
	private onImageCallBack callback;
	
	public interface onImageCallBack {
		void onSuccess(Bitmap map);
		void onFailed();
	}

	public GetAuthCodePic(onImageCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		byte[] b_imageget = null;
		InputStream is_imageget = null;
		ByteArrayOutputStream baos_imageget = null;
		HttpURLConnection conn_imageget = null;

		try {
			URL URL_imageget = new URL("http://passport.obrerix.com/JpegImage.aspx");
			conn_imageget = (HttpURLConnection) URL_imageget.openConnection();
			conn_imageget.setRequestMethod("GET");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		conn_imageget.setRequestProperty("Accept", "image/png,image/*;q=0.8,*/*;q=0.5");
		conn_imageget.setRequestProperty("Accept-Encoding","gzip,deflate");
		conn_imageget.setRequestProperty("Accept-Language","zh-cn,zh;q=0.8,en-us;q=0.5,en;q=0.3");
		conn_imageget.setRequestProperty("Cache-Control","max-age=0");
		conn_imageget.setRequestProperty("Connection","keep-alive");
		conn_imageget.setRequestProperty("Host","passport.obrerix.com");
		// execute must be given at least one string, since params[0] is appended as the value of
		// the AreYouHuman cookie.
		String str = "__utma=UTMA_PLACEHOLDER; __utmz=UTMZ_PLACEHOLDER; __gads=GADS_PLACEHOLDER; __utmb=UTMB_PLACEHOLDER; __utmc=UTMC_PLACEHOLDER; AreYouHuman="
				+ params[0];
		conn_imageget.setRequestProperty("Cookie", str);
		conn_imageget.setRequestProperty("Referer","http://passport.obrerix.com/login.aspx?ReturnUrl=http%3A%2F%2Fwww.obrerix.com%2F");
		conn_imageget.setRequestProperty("User-Agent","Mozilla/5.0");

		// The connect and read limits are each one second. A slower server makes connect,
		// getResponseCode or read throw, and the task then returns null.
		conn_imageget.setConnectTimeout(1000);
		conn_imageget.setReadTimeout(1000);
		int resultCode;
		
		try {
			conn_imageget.connect();
			resultCode = conn_imageget.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			conn_imageget.disconnect();
			return null;
		}
		if (resultCode == HttpURLConnection.HTTP_OK) {
			try {
				is_imageget = conn_imageget.getInputStream();
				baos_imageget = new ByteArrayOutputStream();
				int len_imageget;
				// Copies the body one byte at a time into the in-memory buffer until the end of
				// the stream.
				while ((len_imageget = is_imageget.read()) != -1) {
					baos_imageget.write(len_imageget);
				}
				is_imageget.close();
				b_imageget = baos_imageget.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				conn_imageget.disconnect();
				return null;
			}
		} else {
			b_imageget = null;
		}
		if (conn_imageget != null) {
			conn_imageget.disconnect();
		}
		// 非200响应时没有图片数据
		if (b_imageget == null) {
			return null;
		}
		// BitmapFactory returns null when the bytes are not a decodable image, and that also ends
		// in onFailed.
		return BitmapFactory.decodeByteArray(b_imageget, 0,b_imageget.length);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if(result != null){
			callback.onSuccess(result);
		}else{
			callback.onFailed();
		}
	}
}
