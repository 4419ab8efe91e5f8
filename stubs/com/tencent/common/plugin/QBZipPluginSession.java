/*
 * Stand-in for the host browser's common library: the session of one plug-in type. prepare loads
 * the installed plug-in, or "downloads" it (copies the files of the folder QBZipPluginSessionManager
 * names, reporting size and progress) and then loads it through ILoadLibsCallback.load with the
 * installed folder. With no folder named, or nothing in it, the prepare finishes with an error.
 * A prepare reports to the listener it is given, and to none when given none.
 */
package com.tencent.common.plugin;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QBZipPluginSession {

	/** Loads the plug-in's libraries from path; answers a bit mask, 1 software loaded, 2 hardware loaded. */
	public interface ILoadLibsCallback {
		int load(boolean bSW, boolean bHW, String path, int playType, QBZipPluginSession callBack);
	}

	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOADING = 4;
	public static final int STATUS_LOADED = 8;

	/** onPrepareFinished status of a prepare that did not load the plug-in. */
	public static final int PREPARE_FAILED = 1;

	/** No plug-in folder is named, it holds no file, or the copy failed. */
	public static final int ERROR_DOWNLOAD_FAILED = 3;
	/** A local load was asked and nothing is installed. */
	public static final int ERROR_NOT_INSTALLED = 4;
	/** The libraries were in place but did not load (the callback reports the detail). */
	public static final int ERROR_LOAD_FAILED = 30;
	/** No room to install the plug-in. */
	public static final int ERROR_NO_SPACE = 19;

	private static final String TAG = "QBZipPluginSession";
	private static final String EXT_INFO_FILE = "ext_info";

	private final Context mContext;
	private final int mType;
	private final File mInstallDir;
	private volatile ILoadLibsCallback mLoadLibsCallback;
	/** The last listener a prepare was given: startDownloadPlugin and loadLoaclPlugin, called after it, report to it. */
	private volatile IQBZipPluginSessionListener mListener;
	/** The listener the running download reports to; none when it was started without one. */
	private volatile IQBZipPluginSessionListener mDownloadListener;
	private volatile int mStatus = STATUS_NONE;
	private volatile boolean mCancelled = false;
	private volatile int mLastError = 0;

	QBZipPluginSession(Context context, int type, File installDir) {
		mContext = context;
		mType = type;
		mInstallDir = installDir;
	}

	void setLoadLibsCallback(ILoadLibsCallback callBack) {
		if (callBack != null) {
			mLoadLibsCallback = callBack;
		}
	}

	public int getPluginSessionStatus() {
		return mStatus;
	}

	/**
	 * Loads the plug-in, downloading it first when it is not installed. loadLocal asks for no
	 * download; with need2G3GNotify a needed download goes to the listener's onNeedDownloadNotify
	 * (which starts it, or asks the user first). A listener given while a download runs hears how
	 * it ends.
	 */
	public void prepare(IQBZipPluginSessionListener listener, boolean loadLocal, boolean need2G3GNotify) {
		if (listener != null) {
			mListener = listener;
		}
		if (mStatus == STATUS_LOADED) {
			notifyFinished(listener, 0, 0);
			return;
		}
		if (mStatus == STATUS_DOWNLOADING) {
			if (listener != null) {
				mDownloadListener = listener;
			}
			return;
		}
		if (listener != null) {
			listener.onPrepareStart();
		}
		if (isInstalled()) {
			loadLoaclPlugin(listener);
		} else if (loadLocal) {
			notifyFinished(listener, PREPARE_FAILED, ERROR_NOT_INSTALLED);
		} else if (need2G3GNotify && listener != null) {
			listener.onNeedDownloadNotify(false);
		} else {
			startDownloadPlugin(listener);
		}
	}

	/** Copies the plug-in from its folder on a worker thread, then loads it. */
	public void startDownloadPlugin() {
		startDownloadPlugin(mListener);
	}

	private void startDownloadPlugin(IQBZipPluginSessionListener listener) {
		synchronized (this) {
			if (mStatus == STATUS_DOWNLOADING) {
				if (listener != null) {
					mDownloadListener = listener;
				}
				return;
			}
			mStatus = STATUS_DOWNLOADING;
			mCancelled = false;
			mDownloadListener = listener;
		}
		new Thread("QBZipPluginDownload" + mType) {
			@Override
			public void run() {
				if (download()) {
					loadLoaclPlugin(mDownloadListener);
				}
			}
		}.start();
	}

	/** Loads the installed plug-in through the ILoadLibsCallback, one load at a time. */
	public void loadLoaclPlugin() {
		loadLoaclPlugin(mListener);
	}

	private synchronized void loadLoaclPlugin(IQBZipPluginSessionListener listener) {
		if (mStatus == STATUS_LOADED) {
			notifyFinished(listener, 0, 0);
			return;
		}
		ILoadLibsCallback callBack = mLoadLibsCallback;
		if (!isInstalled() || callBack == null) {
			mStatus = STATUS_NONE;
			notifyFinished(listener, PREPARE_FAILED, ERROR_NOT_INSTALLED);
			return;
		}
		mLastError = 0;
		boolean hw = QBZipPluginSessionManager.getInstance(mContext).getVideoDecodeTypeSetting(mType)
				== QBZipPluginSessionManager.DecodeType.HARDWARE;
		int ret = callBack.load(true, hw, mInstallDir.getAbsolutePath() + File.separator, mType, this);
		if ((ret & 1) != 0) {
			mStatus = STATUS_LOADED;
			notifyFinished(listener, 0, 0);
		} else {
			mStatus = STATUS_NONE;
			notifyFinished(listener, PREPARE_FAILED, mLastError != 0 ? mLastError : ERROR_LOAD_FAILED);
		}
	}

	/**
	 * Stops a running download (no callback follows); what it copied so far is deleted, so here
	 * deletePlugin changes nothing. An installed plug-in stays.
	 */
	public void cancelPrepare(boolean deletePlugin) {
		mCancelled = true;
		if (mStatus == STATUS_DOWNLOADING) {
			mStatus = STATUS_NONE;
		}
	}

	/** The plug-in's size in bytes: the installed files, else the files to copy; 0 when neither. */
	public int getSoSize() {
		long size = isInstalled() ? sizeOf(mInstallDir) : sizeOf(QBZipPluginSessionManager.getPluginSourceDir());
		return (int) Math.min(size, Integer.MAX_VALUE);
	}

	/** The text of the plug-in's ext_info file (e.g. "nalu" for a NAL-unit hardware decoder); "" when none. */
	public String getPluginExtInfo() {
		File file = new File(mInstallDir, EXT_INFO_FILE);
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) Math.min(file.length(), 4096)];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, "UTF-8").trim();
		} catch (IOException e) {
			return "";
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	/** Keeps the error code of a failed library load; the prepare reports it. */
	public void notifyPluginSessionError(int errorCode) {
		LogUtils.d(TAG, "notifyPluginSessionError " + errorCode);
		mLastError = errorCode;
	}

	private boolean download() {
		File source = QBZipPluginSessionManager.getPluginSourceDir();
		File[] files = source == null ? null : source.listFiles();
		long total = sizeOf(source);
		boolean hasFile = false;
		for (int i = 0; files != null && i < files.length; i++) {
			hasFile |= files[i].isFile();
		}
		if (!hasFile) {
			LogUtils.d(TAG, "no plug-in folder: set -D" + QBZipPluginSessionManager.PLUGIN_DIR_PROPERTY);
			mStatus = STATUS_NONE;
			notifyFinished(mDownloadListener, PREPARE_FAILED, ERROR_DOWNLOAD_FAILED);
			return false;
		}
		IQBZipPluginSessionListener l = mDownloadListener;
		if (l != null) {
			l.onDownloadStart((int) Math.min(total, Integer.MAX_VALUE));
		}
		clearInstallDir();
		if (FileUtils.getSdcardFreeSpace(mInstallDir.getAbsolutePath()) < total) {
			mStatus = STATUS_NONE;
			notifyFinished(mDownloadListener, PREPARE_FAILED, ERROR_NO_SPACE);
			return false;
		}
		long copied = 0;
		int lastPercent = -1;
		byte[] buffer = new byte[64 * 1024];
		try {
			for (File file : files) {
				if (!file.isFile()) {
					continue;
				}
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(new File(mInstallDir, file.getName()));
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						if (mCancelled) {
							clearInstallDir();
							return false;
						}
						out.write(buffer, 0, n);
						copied += n;
						int percent = total > 0 ? (int) (copied * 100 / total) : 100;
						l = mDownloadListener;
						if (percent != lastPercent && l != null) {
							l.onDownloadProgress(percent);
						}
						lastPercent = percent;
					}
				} finally {
					FileUtils.closeQuietly(in);
					FileUtils.closeQuietly(out);
				}
			}
		} catch (IOException e) {
			LogUtils.e(TAG, e);
			clearInstallDir();
			mStatus = STATUS_NONE;
			notifyFinished(mDownloadListener, PREPARE_FAILED, ERROR_DOWNLOAD_FAILED);
			return false;
		}
		l = mDownloadListener;
		if (l != null) {
			l.onDownloadSuccessed(mInstallDir.getAbsolutePath());
		}
		return true;
	}

	private boolean isInstalled() {
		File[] files = mInstallDir.listFiles();
		return files != null && files.length > 0;
	}

	private void clearInstallDir() {
		File[] files = mInstallDir.listFiles();
		if (files != null) {
			for (File file : files) {
				FileUtils.deleteQuietly(file);
			}
		}
	}

	private void notifyFinished(IQBZipPluginSessionListener listener, int status, int errorCode) {
		LogUtils.d(TAG, "type " + mType + " prepare finished: status=" + status + ", error=" + errorCode);
		if (listener != null) {
			listener.onPrepareFinished(status, errorCode);
		}
	}

	private static long sizeOf(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		long size = 0;
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return size;
	}
}
