/*
 * Downloads one URL into saveDir as threadNum parallel HTTP Range requests and can resume after a
 * pause. The constructor gets the size from a HEAD request and reloads each part's saved byte
 * count from SharedPreferences, keyed by the URL. download() then starts one thread per part; each
 * thread writes into its own slice of a file sized in advance. Under the object's lock it adds to
 * done, saves all counts and reports the running total. pauseDownload sets a volatile flag that
 * every part's read loop checks before each read.
 */
package com.zalsario.download.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 多线程断点续传下载器：文件按threadNum段用HTTP Range请求下载到saveDir中，
 * 每段已下载的字节数记在SharedPreferences里，暂停后再次download()从已保存处继续。
 */
public class SmartFileDownloader {
	private static final String PREFS = "SmartFileDownloader";
	private final SharedPreferences prefs;
	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private URL url;
	private int fileSize;
	private int[] done;// 每段已下载的字节数
	private volatile boolean stop = false;

	public SmartFileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		try {
			// 文件名含中文，按UTF-8转成%XX后再请求
			URL raw = new URL(downloadUrl);
			// The query is passed as null, so any query string in downloadUrl is left out of the
			// requested URL.
			url = new URL(new URI(raw.getProtocol(), raw.getAuthority(), raw.getPath(), null).toASCIIString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// fileSize stays 0 unless HEAD answers 200, and getContentLength gives -1 without
				// a length header; download() refuses both.
				fileSize = conn.getContentLength();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		done = new int[threadNum];
		String[] saved = prefs.getString(downloadUrl, "").split(",");
		// Counts are restored only if the file still exists and exactly threadNum entries were
		// saved; an absent key splits into one empty string, which the saved[0] check covers when
		// threadNum is 1.
		if (saveFile.exists() && saved.length == threadNum && !"".equals(saved[0])) {
			for (int i = 0; i < threadNum; i++) {
				done[i] = Integer.parseInt(saved[i]);
			}
		}
	}

	/**
	 * 文件大小，取不到时为0
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 该地址已保存到本地的字节数
	 */
	public int getFileDownloadSize(String path) {
		int size = 0;
		String saved = prefs.getString(path, "");
		for (String part : saved.split(",")) {
			size += "".equals(part) ? 0 : Integer.parseInt(part);
		}
		return size;
	}

	/**
	 * 暂停正在进行的下载
	 */
	public void pauseDownload() {
		stop = true;
	}

	/**
	 * 下载尚缺的部分，每收到数据便以已下载总数回调listener
	 * @return 已保存的字节数
	 */
	public int download(final SmartDownloadProgressListener listener) throws Exception {
		if (fileSize <= 0) {
			throw new IOException("can not get the size of " + downloadUrl);
		}
		if (downloadedSize() >= fileSize) {
			return fileSize;
		}
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		// Ceiling division gives the last part the remainder: 10 bytes over 3 threads gives block
		// 4 and ranges [0,4), [4,8), [8,10); a part starting at or past fileSize makes no request.
		final int block = (fileSize + threadNum - 1) / threadNum;
		final Exception[] error = new Exception[1];
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int part = i;
			threads[i] = new Thread() {
				public void run() {
					try {
						downloadPart(part, part * block, Math.min(fileSize, (part + 1) * block), listener);
					} catch (Exception e) {
						error[0] = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		if (error[0] != null) {
			throw error[0];
		}
		return downloadedSize();
	}

	private void downloadPart(int part, int start, int end, SmartDownloadProgressListener listener) throws IOException {
		if (start + done[part] >= end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// HTTP ranges are inclusive, hence end - 1: part 1 of block 4 with 2 bytes done asks for
		// bytes=6-7.
		conn.setRequestProperty("Range", "bytes=" + (start + done[part]) + "-" + (end - 1));
		InputStream in = conn.getInputStream();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			file.seek(start + done[part]);
			byte[] buffer = new byte[8192];
			int len;
			// Each read is capped at the bytes left in the part, so a thread never writes past its
			// range.
			while (!stop && start + done[part] < end && (len = in.read(buffer, 0, Math.min(buffer.length, end - start - done[part]))) != -1) {
				file.write(buffer, 0, len);
				// Update, save and callback happen as one step under the lock, so the listener
				// runs on a worker thread and sees totals that only grow.
				synchronized (this) {
					done[part] += len;
					saveProgress();
					listener.onDownloadSize(downloadedSize());
				}
			}
		} finally {
			file.close();
			in.close();
			conn.disconnect();
		}
	}

	private synchronized int downloadedSize() {
		int size = 0;
		for (int d : done) {
			size += d;
		}
		return size;
	}

	private void saveProgress() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < threadNum; i++) {
			// Saved as counts in part order, e.g. "4096,1024", the format the constructor and
			// getFileDownloadSize parse.
			sb.append(i == 0 ? "" : ",").append(done[i]);
		}
		prefs.edit().putString(downloadUrl, sb.toString()).commit();
	}
}
