/*
 * Loads native decoder libraries for a player plugin and forwards plugin-session control to a
 * shared session manager. One process-wide instance keeps the manager in a static field, and most
 * public methods look up the session for a numeric type and delegate status, size, download,
 * cancel and prepare calls to it. When the session asks for libraries, load(boolean, ...) builds a
 * per-play-type list of library file names. That list is chosen by CPU type code and SDK level. It
 * then loads the software entries and, if asked, the hardware ones from the given directory, and
 * returns a bit mask. Load failures are reported back to the session as numeric error codes.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.plugin.IQBZipPluginSession;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSession;
import com.tencent.common.plugin.QBZipPluginSession.ILoadLibsCallback;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.plugin.QBZipPluginSessionManager.DecodeType;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WonderPlayerSoSession implements ILoadLibsCallback, IQBZipPluginSession {
	/**
	 * Pairs a library file name with a decode type; the loading passes pick entries by this type.
	 */
	public class SOInfo {
		public DecodeType mType;
		public String mSoName;
		public SOInfo(String soname, DecodeType type){
			this.mType 		= type;
			this.mSoName 	= soname;
		}
	}
	public static WonderPlayerSoSession sInstance = null;
	public static QBZipPluginSessionManager mSessionManager = null;
	/**
	 * Built lazily by genSoList and reused across load calls; load clears it when the requested
	 * play type differs from mRequestType.
	 */
	List<SOInfo>	mPluginSOList	= new ArrayList<SOInfo>();
	private int		mRequestType	= 0;
	private final static String TAG = "WonderPlayerSoSession";
	/**
	 * Assigns the static manager, so every later caller shares the manager made from the first
	 * Context.
	 */
	private WonderPlayerSoSession(Context ct){
		mSessionManager = 	QBZipPluginSessionManager.getInstance(ct);
	}

	/**
	 * The Context matters only on the first call; later calls return the existing instance
	 * whatever Context they pass.
	 */
	public static WonderPlayerSoSession getInstance(Context ct){
		if(sInstance == null){
			sInstance = new WonderPlayerSoSession(ct);
		}
		return sInstance;
	}

	public QBZipPluginSession getZipPluginSession(int type) {
		return mSessionManager.getPluginSession(type,this);
	}
	
	/**
	 * True when the session's current status equals the expected status value.
	 */
	public boolean checkSoSessionStatus(int type, int status) {
		QBZipPluginSession 	mSoSession = null;
		mSoSession = mSessionManager.getPluginSession(type,this);
		return mSoSession.getPluginSessionStatus() == status;
	}
	
	public int getPluginSize(int type){
		QBZipPluginSession 	mSoSession = null;
		mSoSession = mSessionManager.getPluginSession(type,this);
		return mSoSession.getSoSize();	
	}
	
	public int getSoSessionStatus(int type){
		QBZipPluginSession 	mSoSession = null;
		mSoSession = mSessionManager.getPluginSession(type,this);
		return mSoSession.getPluginSessionStatus();
	}
	
	/**
	 * bload true loads the locally stored plugin; false starts a download instead.
	 */
	public void downloadPluginOrLoadLocal(int type, boolean bload) {
		if (!bload) {
    		mSessionManager.getPluginSession(type,this).startDownloadPlugin();
		} else {
			mSessionManager.getPluginSession(type,this).loadLoaclPlugin();
		}
	}
	
	public void stopDownloadPlugin(int type, boolean isDeletePlugin) {
		QBZipPluginSession 	mSoSession = null;
		mSoSession = mSessionManager.getPluginSession(type,this);
		mSoSession.cancelPrepare(isDeletePlugin);
	}
	
	/**
	 * Always returns true; the outcome of prepare arrives later through the listener.
	 */
	public boolean prepareSoSessionIfNeed(int type, IQBZipPluginSessionListener listener,
			boolean loadsoLocal, 	//false 时候需要下载
			boolean need2G3GNotify	//false 时不需要提示2，3G
	) {
		QBZipPluginSession 	mSoSession = null;
		mSoSession = mSessionManager.getPluginSession(type,this);
		mSoSession.prepare(listener,loadsoLocal,need2G3GNotify);
		return true;
	}

	public QBZipPluginSessionManager.DecodeType getVideoDecodeTypeSetting(int type) {
		return mSessionManager.getVideoDecodeTypeSetting(type);
	}	

	public boolean isHwNALU(int type) {
		String extStr = mSessionManager.getPluginSession(type, this).getPluginExtInfo();
		// True only when the extra info is non-empty and contains "nalu".
		return !TextUtils.isEmpty(extStr) && extStr.contains("nalu") ? true : false;
	}	
	
    /**
     * Returns a bit mask: 1 when the software libraries loaded, 2 when the hardware ones did. With
     * bSW=true and bHW=true and both succeeding, the result is 1|2=3. If bSW is set and the
     * software pass fails, it returns 0 at once and hardware loading is not tried. With bSW=false
     * and a successful hardware pass the result is 2.
     */
    public int load(boolean bSW, boolean bHW, String path, int playType, QBZipPluginSession callBack) {
    	int ret = 0;
		LogUtils.d(TAG, "WDP: WonderPlayerSoSession loadPluginSO");
		if(mRequestType != playType){ //如果请求的type 已经变化
			mPluginSOList.clear();
		}
		// genSoList only fills an empty list, so a cached list is reused as is.
		if(mPluginSOList.size() == 0){
			genSoList(playType, mPluginSOList );
		}
		if(bSW){
			if(loadCommonLibs(playType, path, callBack)){
				ret = ret | 1;
			} else
				return ret;
		}
		
		if(bHW && loadHWLibs(path, playType, callBack)){
			ret = ret | 2;
		}
    	return ret;
    }
    
	/**
	 * The path is joined to soName with no separator, so it must already end with one. A missing
	 * file reports error 20, a System.load failure reports the code from getErrCode, and an empty
	 * path or name returns false without reporting.
	 */
	private boolean	load(String path, String soName, QBZipPluginSession callBack){
		boolean isSuccess = true;
		if(TextUtils.isEmpty(path) || TextUtils.isEmpty(soName)){
			return false;
		}
		String libPath = path + soName;
		File plugin = new File(libPath);
		LogUtils.d(TAG, "will load " + libPath);
		if (!plugin.exists()) {
			LogUtils.d(TAG, "not found [ " + libPath + " ]");
			callBack.notifyPluginSessionError(20);
			isSuccess = false;
			return isSuccess;
		} else {
            try {
				// Catching Throwable is needed because link failures surface as Errors, not
				// Exceptions.
				System.load(libPath);
				LogUtils.d(TAG, "success to load [ "+ libPath + " ]");
			} catch (Throwable e) {
				callBack.notifyPluginSessionError(getErrCode(e.toString()));
				isSuccess = false;
				LogUtils.e(TAG, e);
			}		
		}
		return isSuccess;
	}
	
	/**
	 * Maps the failure text to a code: ending in "' not found" gives 21, containing "no vspace
	 * available" gives 22, and anything else, including empty text, gives 30.
	 */
	private int getErrCode(String loadErr) {
		int err = 30;
		if (!TextUtils.isEmpty(loadErr)) {
			if (loadErr.endsWith("' not found")) {
				err = 21;
			} else if (loadErr.contains("no vspace available")) {
				err = 22;
			} else {
				err = 30;
			}
		}
		return err;
	}
	
    /**
     * Loads every SOFTWARE entry of the list and ANDs the results, so one failure makes the result
     * false while the remaining entries are still tried. Play type 1 also pushes SDK level, device
     * model and CPU type to WonderPlayer when all loads succeed. Other types return false.
     */
    private boolean loadCommonLibs(int playType, String path, QBZipPluginSession callBack) {
    	boolean result = true;
    	if (playType == 1) {
    		Iterator<SOInfo> it = mPluginSOList.iterator();
            while (it.hasNext()) {
            	SOInfo childinfo =  it.next();
            	if(childinfo.mType == DecodeType.SOFTWARE)
            		result &= load(path,childinfo.mSoName,callBack);
            }

	        if(result) {  
	            WonderPlayer.setAndroidSDKVersion(DeviceUtils.getSdkVersion());
	            // The pattern strips spaces, '|', '/', '_' and '&' before lower-casing, so a model
	            // "GT I9300" becomes "gti9300".
	            WonderPlayer.setMachineModel((Build.MODEL).replaceAll("[ |\\/|\\_|\\&|\\|]","").toLowerCase());
	            WonderPlayer.setCPUType(CpuInfoUtils.getCPUType());
	            LogUtils.d(TAG, "WDP: LoadLibs success:  wonderplayer_common");        	
	        }
    	} else if(playType == 2) {
    		Iterator<SOInfo> it = mPluginSOList.iterator();
            while (it.hasNext()) {
            	SOInfo childinfo =  it.next();
            	if(childinfo.mType == DecodeType.SOFTWARE)
            		result &= load(path,childinfo.mSoName,callBack);
            }
    	} else {
    		result = false;
    	}
    	
    	return result;
    }
    
    /**
     * For type 1 it adds at most one codec library chosen by CPU type code (17, 9, -2 or 6; other
     * codes add none), then the common library, then the hardware library named by SDK string. For
     * type 2 it adds a utility library, a codec/player pair for code 17, for 9 or 6, or for 33,
     * and then four QVOD-typed libraries. Other types return false. A list that is already filled
     * is left unchanged and true is returned.
     */
    private boolean genSoList(int type, List<SOInfo> solist){
    	boolean result = true;
    	if(solist.size() <= 0){
    		if (type == 1) {
    			if(CpuInfoUtils.getCPUType() == 17) {
    				solist.add(new SOInfo("libffmpeg_neon.so",DecodeType.SOFTWARE));
	            } else if(CpuInfoUtils.getCPUType() == 9) {
	            	solist.add(new SOInfo("libffmpeg_v7vfp.so",DecodeType.SOFTWARE));
	            } else if(CpuInfoUtils.getCPUType() == -2) {
	            	solist.add(new SOInfo("libffmpeg_v6.so",DecodeType.SOFTWARE));
	            } 
	            else if(CpuInfoUtils.getCPUType() == 6) {
	            	solist.add(new SOInfo("libffmpeg_x86sse3.so",DecodeType.SOFTWARE));
	            }
	            
	            solist.add(new SOInfo("libwonderplayer_common.so",DecodeType.SOFTWARE));
    			// For SDK 10 this gives "libwonderplayer_hw2.3.so", and the next check adds
    			// "libwonderplayer_hw2.3_ti.so" as well.
    			String old = "libwonderplayer_hw" + parseSdkVersion2String(DeviceUtils.getSdkVersion()) + ".so";
    			solist.add(new SOInfo(old,DecodeType.HARDWARE));
    			if(old.endsWith("2.3.so")){
    				solist.add(new SOInfo("libwonderplayer_hw" + parseSdkVersion2String(DeviceUtils.getSdkVersion()) + "_ti.so",DecodeType.HARDWARE));
    			}
    		} else if (type == 2) {
    			solist.add(new SOInfo("libqvodplayerutil.so",DecodeType.SOFTWARE));
    			if(CpuInfoUtils.getCPUType() == 17) {
    				solist.add(new SOInfo("libffmpeg-7neon.so",DecodeType.SOFTWARE));
    				solist.add(new SOInfo("libplayer-7neon.so",DecodeType.SOFTWARE));
	            } else if(CpuInfoUtils.getCPUType() == 9
	            		|| CpuInfoUtils.getCPUType() == 6) {
	            	solist.add(new SOInfo("libffmpeg-7.so",DecodeType.SOFTWARE));
	            	solist.add(new SOInfo("libplayer-7.so",DecodeType.SOFTWARE));
	            } else if (CpuInfoUtils.getCPUType() == 33) {	            	
	            	solist.add(new SOInfo("libffmpeg-6.so",DecodeType.SOFTWARE));
	            	solist.add(new SOInfo("libplayer-6.so",DecodeType.SOFTWARE));
	            }
    			solist.add(new SOInfo("libhash.so",DecodeType.QVOD));
    			solist.add(new SOInfo("libqvodbase.so",DecodeType.QVOD));
    			solist.add(new SOInfo("libqvodnetjni.so",DecodeType.QVOD));
    			solist.add(new SOInfo("libstlport_shared.so",DecodeType.QVOD));
    		} else
    			result = false;
    	}
    	
    	return result;
    }
	/**
	 * API 8 gives "2.2", 9–13 give "2.3", 14–15 give "4.0", and 16–19 give 4.1–4.4. Any other
	 * level, below 8 or above 19, falls to "4.4".
	 */
	private String parseSdkVersion2String(int sdkversion) {
		String ret = "";
		
         switch (sdkversion) {
            case 8:
            	ret = "2.2";
                break;
            case 9:
            case 10:
			case 11:
			case 12:
			case 13:
                ret = "2.3";
                break;
            case 14:
			case 15:
				ret = "4.0";
				break;
			case 16:
				ret = "4.1";
				break;
			case 17:
				ret = "4.2";
				break;
			case 18:
				ret = "4.3";
				break;
			case 19:
				ret = "4.4";
				break;
            default:
            	ret = "4.4";
                break;
        }
		return ret;
	}
	
    /**
     * Builds the same hardware names as genSoList directly, without reading mPluginSOList. Only
     * play type 1 can succeed, and on a 2.3 level both libraries must load.
     */
    private boolean loadHWLibs(String libsPath, int playType, QBZipPluginSession callBack) {

        boolean result = false;

    	if(playType == 1) {
	        String old = "libwonderplayer_hw" + parseSdkVersion2String(DeviceUtils.getSdkVersion()) + ".so";
	        result = load(libsPath, old,callBack);
                if(old.endsWith("2.3.so")){
                    result &= load(libsPath, "libwonderplayer_hw" + parseSdkVersion2String(DeviceUtils.getSdkVersion()) + "_ti.so",callBack);
                }
    	}
		return result;
    }	
}
