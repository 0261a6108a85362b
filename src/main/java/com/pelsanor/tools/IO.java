/*
 * Small file and stream helpers used by the network code.
 */
package com.pelsanor.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 文件与流操作
 */
public class IO {

	/**
	 * 删除文件或文件夹（含其中全部内容）
	 */
	public static void del(String path) throws Exception {
		File file = new File(path);
		// listFiles gives null for a plain file, so a file goes straight to delete; a folder is
		// emptied depth-first first, since a non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				del(child.getPath());
			}
		}
		file.delete();
	}

	/**
	 * 读出整个流
	 */
	public static byte[] readInputStream(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stream is closed here, so callers cannot reuse it.
		in.close();
		return out.toByteArray();
	}
}
