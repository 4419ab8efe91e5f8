/*
 * One ranged HTTP download. The owner sets a listener, user agent, privacy flag, attached object
 * and optional cache checker, then calls startDownload. Connection, data, errors and completion go
 * to the listener, and the state, HTTP code, redirect target, lengths and headers can be polled.
 */
package com.tencent.mtt.video.browser.export.wc;

import java.io.IOException;

/**
 * One ranged HTTP download feeding a listener.
 */
public interface IHttpDownloader {

	public enum DownloaderState {
		BEGIN_START, CONNECTED, DOWNLOAED, DOWNLOAD_ERROR, STOPPED
	}

	/**
	 * Each callback gets the downloader that raised it, so one listener can serve several
	 * downloads.
	 */
	public interface IHttpDownloaderListener {
		/** connectTime -2 means the connection failed. */
		public void onConnected(IHttpDownloader downloader, long connectTime);

		public void onError(IHttpDownloader downloader, int errorCode, String msg);

		/** Returns the bytes taken: 0 = offer again in 200 ms, below 0 = stop. */
		public int onDownloadProgress(IHttpDownloader downloader, byte[] buffer, int offset, int len, long contentOffset)
				throws IOException;

		public void onDownloadCompleted(IHttpDownloader downloader);
	}

	public interface IDownloaderCacheChecker {
		public boolean checkCached();
	}

	public void setListener(IHttpDownloaderListener listener);

	public void setUa(String ua);

	public void setPrivateBrowsing(boolean isPrivate);

	/**
	 * Lets the owner tie its own object to this downloader and read it back through
	 * getAttachObject.
	 */
	public void setAttachObject(Object object);

	public Object getAttachObject();

	public void setDownloaderCacheChecker(IDownloaderCacheChecker checker);

	public void startDownload();

	public void stop();

	public DownloaderState getDownloadState();

	public int getHttpCode();

	public String getJumpUrl();

	public long getConentLength();

	public long getFileContentLength();

	public String getHttpHeader(String key);

	public boolean isFileCached();
}
