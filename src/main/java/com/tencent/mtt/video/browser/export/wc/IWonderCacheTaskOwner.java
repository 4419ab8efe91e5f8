package com.tencent.mtt.video.browser.export.wc;

/**
 * A user of a cache task (a player, or the cache manager for a preload); the task's master is the
 * owner with the highest priority.
 */
public interface IWonderCacheTaskOwner {

	public void onCacheProgress(IWonderCacheTask task, int progress, long downloadedSize, int bufferedPercent);

	public void onCacheCompletion(IWonderCacheTask task, long downloadedBytes, long totalBytes, boolean isBuffered);

	public void onCacheInfo(IWonderCacheTask task);

	public void onCacheError(IWonderCacheTask task, int errorCode, String errorInfo);

	public String getUA();

	public boolean getPrivateBrowsing(String url);

	public int getPriority();

	public boolean supportParallelDownload();

	public boolean canMemoryCache();
}
