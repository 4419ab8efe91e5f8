/*
 * Wraps the "qb_video_settings" preferences to store player state such as shown hints, danmu
 * switches, the 2G/3G confirmation time, the WDP decode type and the barrage status. Each setter
 * writes through commit, and each getter supplies its own default. A second store, "x5_config", is
 * opened only for host type 3 and only read here. Its two getters return fixed defaults when that
 * store is absent.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoSettingManager {
	public static final String SHARE_PREFERENCES_NAME = "qb_video_settings";
	public static final String X5_CONFIG_FILE = "x5_config";
	private static final String KEY_VIDEO_2G3G_CONFIRM_TIME = "key_video_2g3g_confirm_time";
	private static final String KEY_VIDEO_UPDATED = "key_video_updated";
	private static final String KEY_VIDEO_MIUI_LITE_HINT = "key_video_miui_lite_hint";
	private static final String KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT = "key_video_sound_bright_gestrue_hint";
	private static final String KEY_VIDEO_SEEK_GESTRUE_HINT = "key_video_seek_gestrue_hint";
	private static final String KEY_VIDEO_PULLED = "key_video_pulled";
	private static final String KEY_VIDEO_DANMU_HINT = "key_video_danmu_hint";
	private static final String KEY_VIDEO_DANMU_SWITCH ="key_video_danmu_switch";
	private static final String KEY_VIDEO_FRIEND_DANMU_SWITCH ="key_video_friend_danmu_switch";
	private static final String KEY_VIDEO_SDK_DANMU_SWITCH ="key_video_sdk_danmu_switch";
	private static final String KEY_VIDEO_DANMU_SETTING_OPERATION ="key_video_danmu_setting_operation";


	private static final String VIDEO_LITEWND_ENABLED = "video_litewnd_enabled";

	//x5 config
	private static final String VIDEO_DAMNU_CONFIG = "video_danmu_config";
	//qb config
	private static final String VIDEO_QB_DAMNU_CONFIG = "video_qb_danmu_config";
	
	//record current video wdpDecodeType
	private static final String KEY_WDP_DECODE_TYPE = "key_wdp_decode_type";
	// 弹幕状态
	private static final String KEY_VIDEO_DANMU_CURRENT_STATUS = "key_video_danmu_current_status";

	private static VideoSettingManager sInstance = null;
	
	private SharedPreferences mPreference;
	/**
	 * Null unless the host type is 3. canLiteWndInSdk and getDanmuconfigInSdk check for this
	 * before reading.
	 */
	private SharedPreferences mX5Config;

	public static VideoSettingManager getInstance() {
		if (null == sInstance) {
			// Created lazily from VideoManager's application context, so VideoManager must be
			// usable before the first call.
			sInstance = new VideoSettingManager(VideoManager.getInstance().getApplicationContext());
		}

		return sInstance;
	}

	private VideoSettingManager(Context ctx) {
		mPreference = ctx.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		int videoHostType=VideoManager.getInstance().getVideoHostType();
		// 3: x5 host
		if (videoHostType==3)
			mX5Config = ctx.getSharedPreferences(X5_CONFIG_FILE, Context.MODE_PRIVATE);
	}

	public boolean getIsMIUILiteHint() {
		return mPreference.getBoolean(KEY_VIDEO_MIUI_LITE_HINT, false);
	}

	public void setIsMIUILiteHint(boolean mode) {
		// commit writes synchronously on the calling thread and returns a success flag, which
		// these setters ignore.
		mPreference.edit().putBoolean(KEY_VIDEO_MIUI_LITE_HINT, mode).commit();
	}

	public void setMyVideoUpdated(boolean updated) {
		mPreference.edit().putBoolean(KEY_VIDEO_UPDATED, updated).commit();
	}

	public boolean isMyVideoUpdated() {
		return mPreference.getBoolean(KEY_VIDEO_UPDATED, false);
	}

	public boolean isVideoPulled() {
		return mPreference.getBoolean(KEY_VIDEO_PULLED, false);
	}

	public void setVideoPulled(boolean pulled) {
		mPreference.edit().putBoolean(KEY_VIDEO_PULLED, pulled).commit();
	}

	public void putVideoGestrueSoundAndBrightHint(boolean isShow) {
		mPreference.edit().putBoolean(KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT, isShow).commit();
	}

	public boolean getVideoGestrueSoundAndBrightHint() {
		return mPreference.getBoolean(KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT, false);
	}

	public void putVideoGestrueSeekHint(boolean isShow) {
		mPreference.edit().putBoolean(KEY_VIDEO_SEEK_GESTRUE_HINT, isShow).commit();
	}

	public boolean getVideoGestrueSeekHint() {
		return mPreference.getBoolean(KEY_VIDEO_SEEK_GESTRUE_HINT, false);
	}

	/**
	 * Returns 0 until a confirmation time has been stored.
	 */
	public long getVideo2g3gConfirmTime() {
		return mPreference.getLong(KEY_VIDEO_2G3G_CONFIRM_TIME, 0L);
	}

	public void setVideo2g3gConfirmTime(long val) {
		mPreference.edit().putLong(KEY_VIDEO_2G3G_CONFIRM_TIME, val).commit();
	}

	public void setVideoDanmuHint(boolean hint) {
		mPreference.edit().putBoolean(KEY_VIDEO_DANMU_HINT, hint).commit();
	}

	/**
	 * Unlike the other hint flags, this one defaults to true, so it reads true until false is
	 * stored.
	 */
	public boolean isVideoDanmuHint() {
		return mPreference.getBoolean(KEY_VIDEO_DANMU_HINT, true);
	}

	public void setVideoDanmuSwitch(boolean open) {
		mPreference.edit().putBoolean(KEY_VIDEO_DANMU_SWITCH, open).commit();
	}

	public boolean isVideoDanmuOpen() {
		return mPreference.getBoolean(KEY_VIDEO_DANMU_SWITCH, false);
	}

	public void setVideoFriendDanmuSwitch(boolean open) {
		mPreference.edit().putBoolean(KEY_VIDEO_FRIEND_DANMU_SWITCH, open).commit();
	}

	public boolean isVideoFriendDanmuOpen() {
		return mPreference.getBoolean(KEY_VIDEO_FRIEND_DANMU_SWITCH, false);
	}

	public void setVideoSdkDanmuSwitch(boolean open) {
		mPreference.edit().putBoolean(KEY_VIDEO_SDK_DANMU_SWITCH, open).commit();
	}

	public boolean isVideoSdkDanmuOpen() {
		return mPreference.getBoolean(KEY_VIDEO_SDK_DANMU_SWITCH, false);
	}

	public void setVideoDanmuSettingOperation(boolean notTip) {
		mPreference.edit().putBoolean(KEY_VIDEO_DANMU_SETTING_OPERATION, notTip).commit();
	}

	public boolean isVideoDanmuSettingOperation() {
		return mPreference.getBoolean(KEY_VIDEO_DANMU_SETTING_OPERATION, false);
	}

	/**
	 * Returns true both when there is no x5 store and when the key is missing from it.
	 */
	public boolean canLiteWndInSdk() {
		if (mX5Config != null)
			return mX5Config.getBoolean(VIDEO_LITEWND_ENABLED,true);

		return true;
	}

	public int getDanmuconfigInSdk() {
		if (mX5Config != null) {
			// Returns 0 both for a missing key and for a missing store, so callers cannot tell
			// these cases apart.
			return mX5Config.getInt(VIDEO_DAMNU_CONFIG, 0);
		}
		return 0;
	}
	
	public int getVideoQbDanmuconfig() {
		// Defaults to 1, unlike the SDK-side danmu config, which falls back to 0.
		return mPreference.getInt(VIDEO_QB_DAMNU_CONFIG, 1);
	}
	
	public void setVideoQbDanmuconfig(int type) {
		mPreference.edit().putInt(VIDEO_QB_DAMNU_CONFIG, type).commit();
	}
	
	public void setVideoCurWDPDecodeType(int videoType) {
		mPreference.edit().putInt(KEY_WDP_DECODE_TYPE, videoType).commit();
	}
	
	public int getVideoCurWDPDecodeType() {
		// Returns 99 until a decode type has been stored.
		int DEFAULT_VALUE = 99;
		return mPreference.getInt(KEY_WDP_DECODE_TYPE, DEFAULT_VALUE);
	}
	//保存当前弹幕状态到SharedPreferences
	public void setCurrentBarrageStatus(int status) {
		mPreference.edit().putInt(KEY_VIDEO_DANMU_CURRENT_STATUS, status).commit();
	}
	//从SharedPreferences中获取当前弹幕状态
	public int getCurrentBarrageStatus() {
		return mPreference.getInt(KEY_VIDEO_DANMU_CURRENT_STATUS, 0);
	}

}
