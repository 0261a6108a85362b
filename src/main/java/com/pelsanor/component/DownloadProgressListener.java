/*
 * Callback contract for receiving a download size as an int.
 */
package com.pelsanor.component;

public interface DownloadProgressListener {
	public void  onDownloadSize(int size);
}
