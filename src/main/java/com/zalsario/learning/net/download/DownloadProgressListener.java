package com.zalsario.learning.net.download;

/**
 * 下载进度监听器
 */
public interface DownloadProgressListener {
	/**
	 * 下载进度
	 * 
	 * @param downloadSize 已下载的大小
	 */
	public void onDownloadSize(int downloadSize);
}
