/*
 * Callback through which download code reports a size as an int.
 */
package com.zalsario.download.impl;

public interface SmartDownloadProgressListener {
		public void onDownloadSize(int size);
	}
