package com.tencent.mtt.video.browser.export.wc;

/**
 * The video cache: its tasks by URL, the single preload, and the playlist helpers.
 */
public interface IWonderCacheTaskMgr {

	/** What one preload did; kept by URL until rolled back or stopped. */
	public static class PreloadStat {
		public String url;
		public int viodeType;
		public long startime;
		public long endtime;
		public long preloadSize;
		public boolean privateBrowsing;
		public boolean error;
		public boolean stoped;
		public IHttpDownloader downloader;
	}

	public IWonderCacheTask createCacheTask(String url, String fileName, String fileFolderPath, int isM3u8);

	public IWonderCacheTask findWonderCacheTask(String url);

	public void putCacheTask(String url, IWonderCacheTask cacheTask);

	public void removeCacheTask(String url);

	public void transferCache(String url, String srcMediaDir, String destMediaDir, long position);

	public void preloadVideo(String url, String userAgent, boolean privateBrowsing);

	public void rollbackPreDownload(String url);

	public void stopPreloadVideo(String url);

	public PreloadStat getPreloadStat(String url);

	public void clear();

	/** 1 when the playlist has #EXT-X-ENDLIST. */
	public int checkM3U8(String filePath);

	public long getM3U8TotalDuration(String filePath);
}
