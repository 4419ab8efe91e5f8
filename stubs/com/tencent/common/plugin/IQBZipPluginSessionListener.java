/*
 * Stand-in for the host browser's common library: what a plug-in session tells the one who asked
 * it to prepare (QBZipPluginSession.prepare).
 */
package com.tencent.common.plugin;

public interface IQBZipPluginSessionListener {
	void onPrepareStart();

	/** A download is needed; the listener starts it (startDownloadPlugin) or asks the user first. */
	void onNeedDownloadNotify(boolean isUpdate);

	/** totalSize in bytes. */
	void onDownloadStart(int totalSize);

	/** progress in percent. */
	void onDownloadProgress(int progress);

	void onDownloadSuccessed(String pluginDir);

	/** status 0: loaded; otherwise errorCode tells why not. */
	void onPrepareFinished(int status, int errorCode);
}
