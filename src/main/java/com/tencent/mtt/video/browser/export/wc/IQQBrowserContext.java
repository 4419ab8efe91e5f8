package com.tencent.mtt.video.browser.export.wc;

/**
 * What the cache tasks need from their surroundings: free space and HTTP downloaders.
 */
public interface IQQBrowserContext {

	public long getDownloadSdcardFreeSpace(String downloadCacheDir);

	/** endPos -1 means to the end of the file. */
	public IHttpDownloader createDownloader(String url, long startPos, long endPos);
}
