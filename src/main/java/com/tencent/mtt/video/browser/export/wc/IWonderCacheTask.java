package com.tencent.mtt.video.browser.export.wc;

/**
 * One cached download of a video URL (MP4, M3U8 or memory), shared by its owners.
 */
public interface IWonderCacheTask {

	public enum TaskState {
		State_Pause, State_Pause_NETWORKCHANGED, State_Downloading, State_Failed, State_Completed, State_Stop
	}

	public boolean start();

	public void stop();

	/** Removes the owner; true once the last owner left and the task stopped. */
	public boolean stop(IWonderCacheTaskOwner owner);

	public void pause(boolean inNetworkChanged);

	public void resume(boolean isAuto);

	public void resetState(boolean isWifi);

	public void setAsMaster(IWonderCacheTaskOwner owner);

	public long seek(int segNum, long segPos, int whence);

	/** Bytes read; 0 = wait, -1 = end, -2 = error. */
	public int fillBuffer(byte[] buffer, int offset, int bufferLen);

	public TaskState getState();

	/** 0 MP4, 1 M3U8, -1 memory. */
	public int getVideoType();

	public String getUrl();

	public String getJumpUrl();

	public int getHttpStatus();

	public boolean isSupportResume();

	public boolean isUseFileCache();

	public long getContentLength();

	public long getDownloadedSize();

	public long getRemainingSize();

	public long getReadPos();

	public int getProgress();

	public int getBufferedPercent();

	public boolean isComplete();

	public long getCostTime();

	public long getLastestConnectTime();

	public int updateCurrentSpeed();
}
