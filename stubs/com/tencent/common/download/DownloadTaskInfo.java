/*
 * Stand-in for the host browser's common library: one row of the browser's download table.
 */
package com.tencent.common.download;

public class DownloadTaskInfo {

	int mId;
	String mUrl;
	int mStatus;
	String mFileFolderPath;
	String mFileName;
	long mFlag;

	public String getTaskUrl() {
		return mUrl;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getFileFolderPath() {
		return mFileFolderPath;
	}

	public String getFileName() {
		return mFileName;
	}

	/** True when every bit of flag is set in the task's flags. */
	public boolean hasFlag(long flag) {
		return (mFlag & flag) == flag;
	}
}
