/*
 * Performs a blocking GET with 10-second connect and read timeouts and decodes the body as UTF-8,
 * so callers run it on a background thread, as GetMsgTask does.
 */
package com.pelsanor.tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步获取网页文本，失败时返回""
 */
public class GetTextFromWeb {

	public static String Get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 status gives the same empty string as an exception, so callers cannot tell
			// the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			return new String(IO.readInputStream(in), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
