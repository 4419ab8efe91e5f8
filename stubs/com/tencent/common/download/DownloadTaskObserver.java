/*
 * Stand-in for the host browser's common library: an observer of the browser's download tasks.
 */
package com.tencent.common.download;

public interface DownloadTaskObserver {
	void onTaskCreated(DownloadTaskInfo info);

	void onTaskStarted(DownloadTaskInfo info);

	void onTaskProgress(DownloadTaskInfo info);

	void onTaskCompleted(DownloadTaskInfo info);

	void onTaskFailed(DownloadTaskInfo info);

	void onTaskExtEvent(DownloadTaskInfo info);
}
