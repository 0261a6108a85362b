/*
 * Downloads one URL into a file with several threads, each fetching its own byte range with an
 * HTTP Range request. The constructor asks the server for the content length; download then loads
 * saved progress from the table, presizes the file, starts the threads and joins them all. Every
 * chunk written passes through append, which updates the shared counters and the thread's row
 * under the object's lock, so an interrupted download resumes from the saved lengths. The rows are
 * deleted once the whole file has arrived.
 */
package com.pelsanor.tools;

import android.content.Context;
import android.database.Cursor;

import com.pelsanor.component.DownloadProgressListener;
import com.pelsanor.entity.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载文件；每个线程已下载的长度记在filedownlog表中，中断后从那里续传
 */
public class FileDownloader {

	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	/**
	 * Stays 0 when the size request fails or the reply is not 200, and download then refuses to
	 * start.
	 */
	private int fileSize = 0;
	private int downloadSize = 0;
	private int[] threadLength;
	private DBHandler db;
	private DownloadProgressListener listener;

	public FileDownloader(Context context, String downloadUrl, File saveDir,
			String fileName, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(saveDir, fileName);
		this.threadNum = threadNum;
		this.threadLength = new int[threadNum];
		this.db = new DBHandler(context);
		HttpURLConnection conn = null;
		try {
			conn = open();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 开始下载，返回已下载的长度；未下载完整时抛出异常
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		if (fileSize <= 0) {
			throw new Exception("unknown file size");
		}
		this.listener = listener;
		readLog();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Presizing lets every thread seek to its own offset and write in any order.
		file.setLength(fileSize);
		file.close();
		// Rounded up: 10 bytes over 3 threads gives 4, so the ranges are 0-3, 4-7 and 8-9.
		final int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		// A one-element array so the thread bodies can set the flag; a failing thread does not
		// stop the others.
		final boolean[] failed = new boolean[1];
		for (int i = 0; i < threadNum; i++) {
			final int threadId = i;
			threads[i] = new Thread() {
				public void run() {
					try {
						downloadBlock(threadId, block);
					} catch (Exception e) {
						e.printStackTrace();
						failed[0] = true;
					}
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// Checking the total as well catches a range that ended early without an exception.
		if (failed[0] || downloadSize < fileSize) {
			throw new Exception("download failed");
		}
		db.wdb.delete(AppConfig.DB_DownLoad_TB, "downpath=?",
				new String[] { downloadUrl });
		db.close();
		return downloadSize;
	}

	private void downloadBlock(int threadId, int block) throws Exception {
		// Resumes after the bytes already saved: with block 4 and 2 bytes done, thread 1 starts at
		// 6. A finished block, or one past the end of a small file (5 bytes over 4 threads leaves
		// thread 3 with start 6 and end 4), returns at once.
		int start = threadId * block + threadLength[threadId];
		int end = Math.min((threadId + 1) * block, fileSize) - 1;
		if (start > end) {
			return;
		}
		HttpURLConnection conn = open();
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.seek(start);
		byte[] buffer = new byte[8192];
		int len;
		try {
			// Each read is capped at the bytes left in the range, so a reply longer than the range
			// cannot make a thread write past its block.
			while (start <= end && (len = in.read(buffer, 0, Math.min(buffer.length, end - start + 1))) != -1) {
				file.write(buffer, 0, len);
				start += len;
				append(threadId, len);
			}
		} finally {
			file.close();
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * Synchronized because all threads update downloadSize and the same table; the stored length
	 * is the thread's running total, not the chunk.
	 */
	private synchronized void append(int threadId, int len) {
		threadLength[threadId] += len;
		downloadSize += len;
		db.wdb.execSQL("UPDATE " + AppConfig.DB_DownLoad_TB
				+ " SET downlength=? WHERE downpath=? AND threadid=?",
				new Object[] { threadLength[threadId], downloadUrl, threadId });
		listener.onDownloadSize(downloadSize);
	}

	/**
	 * 读出上次各线程的下载长度；记录不全或文件已不在时从头下载
	 */
	private void readLog() {
		Cursor cursor = db.rdb.rawQuery("SELECT threadid, downlength FROM "
				+ AppConfig.DB_DownLoad_TB + " WHERE downpath=?",
				new String[] { downloadUrl });
		int rows = 0;
		while (cursor.moveToNext()) {
			int threadId = cursor.getInt(0);
			if (threadId >= 0 && threadId < threadNum) {
				threadLength[threadId] = cursor.getInt(1);
				rows++;
			}
		}
		cursor.close();
		// Anything but one row per thread id, or a missing target file, makes the saved progress
		// unusable, so the rows are rebuilt at zero.
		if (rows != threadNum || !saveFile.exists()) {
			db.wdb.delete(AppConfig.DB_DownLoad_TB, "downpath=?",
					new String[] { downloadUrl });
			for (int i = 0; i < threadNum; i++) {
				threadLength[i] = 0;
				db.wdb.execSQL("INSERT INTO " + AppConfig.DB_DownLoad_TB
						+ " (downpath, threadid, downlength) VALUES (?, ?, 0)",
						new Object[] { downloadUrl, i });
			}
		}
		downloadSize = 0;
		for (int length : threadLength) {
			downloadSize += length;
		}
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl)
				.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}
}
