/*
 * Stand-in for the host browser's common library: its plug-in service for the video decoder
 * plug-in. The browser downloads the plug-in from its plug-in server; here a session "downloads"
 * it by copying the files of a local folder, named by the system property video.plugin.dir (or
 * setPluginDir), into the app's own folder for that plug-in type (1 wonder player, 2 QVOD).
 */
package com.tencent.common.plugin;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;

public class QBZipPluginSessionManager {

	public static final String PLUGIN_DIR_PROPERTY = "video.plugin.dir";

	public enum DecodeType {
		UNKNOW(0), SOFTWARE(1), HARDWARE(2), HWNALU(3), QVOD(4);

		private final int mValue;

		DecodeType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}
	}

	private static QBZipPluginSessionManager sInstance = null;
	private static volatile String sPluginDir = null;

	private final Context mContext;
	private final SparseArray<QBZipPluginSession> mSessions = new SparseArray<QBZipPluginSession>();

	private QBZipPluginSessionManager(Context context) {
		mContext = context;
	}

	public static synchronized QBZipPluginSessionManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QBZipPluginSessionManager(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	/** Names the folder the plug-in is taken from, in place of the system property (null: the property again). */
	public static void setPluginDir(String dir) {
		sPluginDir = dir;
	}

	/** The folder the plug-in is taken from, or null when none is named. */
	static File getPluginSourceDir() {
		String dir = sPluginDir != null ? sPluginDir : System.getProperty(PLUGIN_DIR_PROPERTY);
		return dir == null || dir.length() == 0 ? null : new File(dir);
	}

	/** The one session of a plug-in type; callBack loads its libraries once they are in place. */
	public synchronized QBZipPluginSession getPluginSession(int type, QBZipPluginSession.ILoadLibsCallback callBack) {
		QBZipPluginSession session = mSessions.get(type);
		if (session == null) {
			session = new QBZipPluginSession(mContext, type, getInstallDir(type));
			mSessions.put(type, session);
		}
		session.setLoadLibsCallback(callBack);
		return session;
	}

	/** The decode type set for a plug-in type in the browser's settings; software unless set. */
	public DecodeType getVideoDecodeTypeSetting(int type) {
		int value = mContext.getSharedPreferences("qbzip_plugin", Context.MODE_PRIVATE)
				.getInt("decode_type_" + type, DecodeType.SOFTWARE.value());
		for (DecodeType decodeType : DecodeType.values()) {
			if (decodeType.value() == value) {
				return decodeType;
			}
		}
		return DecodeType.SOFTWARE;
	}

	/** The folder of the installed QVOD plug-in (type 2), ending with a separator. */
	public String geQVODLibPath() {
		return getInstallDir(2).getAbsolutePath() + File.separator;
	}

	private File getInstallDir(int type) {
		return mContext.getDir("qbzip_plugin_" + type, Context.MODE_PRIVATE);
	}
}
