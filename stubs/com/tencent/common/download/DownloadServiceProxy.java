/*
 * Stand-in for the host browser's common library: the browser's download service as the module
 * sees it. Tasks are read from the "download" table of the browser's database ("database", the
 * one VideoDBHelper opens for the SDK host and LEFT JOINs on download.id), with the columns id,
 * url, status, file_folder, file_name and flags; without that database or table there is no task.
 * The download service itself is not rebuilt: observers are kept, and no task is started here.
 */
package com.tencent.common.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadServiceProxy {

	private static final String TAG = "DownloadServiceProxy";
	private static final String HOST_DB_NAME = "database";

	private static DownloadServiceProxy sInstance = null;

	private final Context mContext;
	private final ArrayList<DownloadTaskObserver> mObservers = new ArrayList<DownloadTaskObserver>();

	private DownloadServiceProxy(Context context) {
		mContext = context;
	}

	public static synchronized DownloadServiceProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadServiceProxy(context.getApplicationContext() != null ? context.getApplicationContext()
					: context);
		}
		return sInstance;
	}

	public void addTaskObserver(DownloadTaskObserver observer) {
		synchronized (mObservers) {
			if (observer != null && !mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void removeTaskObserver(DownloadTaskObserver observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}

	/** The wonder player's own download of url belongs to the browser's service; nothing runs here to cancel. */
	public void cancelTaskByWonderPlayer(String url) {
		LogUtils.d(TAG, "cancelTaskByWonderPlayer " + url + ": no download service here");
	}

	public DownloadTaskInfo getTaskFromDatabase(int id) {
		return queryTask("id = ?", String.valueOf(id));
	}

	public DownloadTaskInfo getTaskFromDatabase(String url) {
		if (url == null) {
			return null;
		}
		return queryTask("url = ?", url);
	}

	private DownloadTaskInfo queryTask(String where, String arg) {
		File dbFile = mContext.getDatabasePath(HOST_DB_NAME);
		if (!dbFile.exists()) {
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'download'", null);
			boolean hasTable = cursor.moveToFirst();
			cursor.close();
			cursor = null;
			if (!hasTable) {
				return null;
			}
			cursor = db.query("download", null, where, new String[] { arg }, null, null, "id DESC", "1");
			if (!cursor.moveToFirst()) {
				return null;
			}
			DownloadTaskInfo info = new DownloadTaskInfo();
			info.mId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			info.mUrl = getString(cursor, "url");
			info.mStatus = (int) getLong(cursor, "status");
			info.mFileFolderPath = getString(cursor, "file_folder");
			info.mFileName = getString(cursor, "file_name");
			info.mFlag = getLong(cursor, "flags");
			return info;
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
	}
}
