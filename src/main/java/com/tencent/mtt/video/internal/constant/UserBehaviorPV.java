/*
 * Holds one user-behavior page-view record and a catalogue of string keys for player and
 * video-page events. getKeyValue builds the key the record is reported under. A non-negative type
 * gives "N" followed by the type number. A type left at -1 falls back to the action string:
 * actions starting with "H" are used as they are, and all others get an "N" prefix.
 */
package com.tencent.mtt.video.internal.constant;

public final class UserBehaviorPV {

	/**
	 * The value -1 marks that no numeric type is set, so getKeyValue builds the key from
	 * mBehaviorAction instead.
	 */
	public int mBehaviorType = -1;
	/**
	 * Must stay non-null whenever mBehaviorType is -1, because getKeyValue then calls startsWith
	 * on it.
	 */
	public String mBehaviorAction = "";

	public int mPV = 0;
	public boolean mIsAccu = false;


	// 播放器菜单/清晰度按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_HD = "N335";

	// 播放器菜单/分享按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_SHARE = "N334";

	// 播放器菜单/小窗口播放按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_SMALLWINDOW = "N333";

	// 播放器菜单/收藏按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_FAVORITE = "N332";

	// 播放器菜单/取消锁屏按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_UNLOCKSCREEN = "N331";

	// 播放器菜单/锁屏按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_LOCKSCREEN = "N330";

	// 播放器菜单/DLNA按钮/点击次数
	public static final String VIDEO_PLAYER_MENU_DLNA = "N462";

	// 播放器-浏览器外观/退出横屏/点击次数
	public static final String VIDEO_PLAYER_EXITFULLSCREEN = "N329";

	// 播放器菜单/下载按钮/点击次数
	public static final String VIDEO_PLAYER_DOWNLOAD = "N328";

	// 播放器菜单/更多按钮/点击次数
	public static final String VIDEO_PLAYER_MENU = "N344";

	// 播放器-垂直/我的视频点击次数
	public static final String VIDEO_PLAYER_OPEN_MYVIDEO = "N310";

	// 播放器-横屏/我的视频点击次数
	public static final String VIDEO_DESK_OPEN_MYVIDEO = "N311";

	// 首页/我的视频点击次数
	public static final String VIDEO_QB_OPEN_MYVIDEO = "N312";

	// 视频我的/历史点击次数
	public static final String VIDEO_HISTORY_OPEN_MYVIDEO = "N313";

	// 视频我的/收藏点击次数
	public static final String VIDEO_FAVORITE_OPEN_MYVIDEO = "N314";

	// 视频我的/离线点击
	public static final String VIDEO_MYVIDEO_OPEN_CACHE = "N315";

	// 我的视频/本地播放点击次数
	public static final String VIDEO_LOCAL_COUNT = "N316";

	// 本地播放入口点击次数
	public static final String VIDEO_MYVIDEO_OPEN_LOCAL = "N317";

	// 离线点击视频
	public static final String VIDEO_DOWNLOAD_PLAY = "N318";

	// 我的视频/收藏点击
	public static final String VIDEO_MYVIDEO_OPEN_FAVORITE = "N319";
	
	// 历史点击
	public static final String VIDEO_MYVIDEO_HISTORY_ITEM = "N384";
	// 全部 历史点击
	public static final String VIDEO_MYVIDEO_ALLHISTORY = "N386";
	// 雷达页面隐藏
	public static final String VIDEO_RADARPAGE_HIDE = "N387";
	// 收藏点击
	public static final String VIDEO_MYVIDEO_FAVORITE_ITEM = "N385";
	// 添加到桌面
	public static final String VIDEO_MYVIDEO_ADDLAUNCHER = "N388";

	// 首页/收藏点击次数
	public static final String VIDEO_QB_OPEN_FAVORiTE = "N320";

	// 视频我的/视频雷达点击
	public static final String VIDEO_MYVIDEO_OPEN_RADAR = "N321";

	// 首页/视频雷达点击
	public static final String VIDEO_QB_OPEN_RADAR = "N322";

	// 视频我的/猜你喜欢点击
	public static final String VIDEO_MYVIDEO_OPEN_GUESS = "N323";

	// 视频雷达/精彩节目点击
	public static final String VIDEO_RADAR_CLICK = "N324";
	
	// 周边入口点击
	public static final String VIDEO_MYVIDEO_OPEN_AROUNDPLACE = "N325";

	// 非WiFi网络下离线视频点击星级弹窗确认
	public static final String VIDEO_NODOWNLOAD_JUMP = "H121";

	// 视频播放/小窗口播放/双击次数
	public static final String VIDEO_SMALLWINDOW_DOUBLECLICK = "N339";

	// 视频播放/小窗口播放/关闭/点击次数 
	public static final String VIDEO_SMALLWINDOW_CLOSE = "N340";

	// 离线缓存/点击多缓存直接播放
	public static final String VIDEO_MULTICACHE_CACHE = "N341";

	// 离线缓存/点击多下载高清
	public static final String VIDEO_MULTICACHE_HD = "N342";

	// 离线/网页选集
	public static final String VIDEO_PLAYER_EPISODE = "N343";

	// 离线/网页上的下载tab
	public static final String VIDEO_PAGE_DOWNLOAD = "N337";

	// 离线/网页上的全屏
	public static final String VIDEO_PAGE_FULLSCREEN = "N338";
	
	// 弹幕/开关
	public static final String VIDEO_OPEN_DANMU = "H148";
	// 弹幕/关闭
	public static final String VIDEO_CLOSE_DANMU = "H146";
	// 弹幕/服务器下发
	public static final String VIDEO_FRIEND_DANMU = "H147";
	// 弹幕/播放器menu
	public static final String VIDEO_MENU_DANMU = "H149";
	// 弹幕/登录失败
	public static final String VIDEO_DANMU_LOGIN = "H150";
	// 弹幕/使用SDK
	public static final String VIDEO_OPEN_DANMU_SDK = "H151";

	//minieye 上报cp投放广告标志位
	public static final String KUAIBO_LAUNCH = "N238";
	/**
	 * Player-menu key that sits in the same group as KUAIBO_LAUNCH.
	 */
	public static final String VIDEO_PLAYER_MENU_KUAIBO = "N336";
	
	// 直播视频入口点击
	public static final String VIDEO_PLAYER_LIVE = "N393";
	// 直播视频点击
	public static final String VIDEO_PLAYER_LIVE_ITEM = "N394";
	
	// 播放器长宽比点击，key 以 N390_ 为前缀
	public static final String VIDEO_PLAYER_SCREEN_RATIO = "N390_";
	
	// 缓存集数打点
	public static final String VIDEO_PLAYER_LOCALEPISODE = "N389";
	/**
	 * Item-level and all-episodes keys that complete the cached-episode group begun by
	 * VIDEO_PLAYER_LOCALEPISODE.
	 */
	public static final String VIDEO_PLAYER_LOCALEPISODE_item = "N391";
	public static final String VIDEO_PLAYER_LOCALEPISODE_ALL = "N392";
	
	// 轻量化外显
	public static final String VIDEO_LITE__FULL_MODE_COUNT = "N358"; //总量
	public static final String VIDEO_PAGE_LITE_MODE_COUNT = "N357"; //页面级受限场景
	public static final String VIDEO_ASPECT_RATIO_COUNT = "N359"; //宽高比导致	
	public static final String VIDEO_CP_APP_TIPS_COUNT = "N354"; //cp行为-弹出处理提示框
	public static final String VIDEO_CP_APP_DOWNLOAD_COUNT = "N355"; //cp行为-下载APP
	public static final String VIDEO_CP_APP_OPEN_COUNT = "N356"; //cp行为-打开APP
	

	// minieye上报作为websdk统计播放时长的标志位
	public static final String VIDEO_OP_PAUSE_SDK = "ABNP1";
	/**
	 * The ABNP keys form three triples (pause, menu, completion), each with a base, close and
	 * click variant. They match the ABHP keys further down one for one and in the same order, but
	 * are the SDK variants.
	 */
	public static final String VIDEO_OP_PAUSE_CLOSE_SDK = "ABNP2";
	public static final String VIDEO_OP_PAUSE_CLICK_SDK = "ABNP3";

	public static final String VIDEO_OP_MENU_SDK = "ABNP4";
	public static final String VIDEO_OP_MENU_CLICK_SDK = "ABNP5";
	public static final String VIDEO_OP_MENU_CLOSE_SDK = "ABNP6";

	public static final String VIDEO_OP_COMPLETION_SDK = "ABNP7";
	public static final String VIDEO_OP_COMPLETION_CLOSE_SDK = "ABNP8";
	public static final String VIDEO_OP_COMPLETION_CLICK_SDK = "ABNP9";

	// minieye上报是否用webkit去播放同层标志位
	public static final String VIDEO_QBLOGO_LOADING_SHOW = "ZZNV1";

	// minieye上报同层播放时-错误码
	public static final String VIDEO_OP_WEB_ERROR = "ZZNV2";

	// ====================
	public static final String VIDEO_OP_PAUSE = "ABHP1";
	/**
	 * Non-SDK counterparts of the ABNP triples above, in the same pause, menu, completion order.
	 */
	public static final String VIDEO_OP_PAUSE_CLOSE = "ABHP2";
	public static final String VIDEO_OP_PAUSE_CLICK = "ABHP3";

	public static final String VIDEO_OP_MENU = "ABHP4";
	public static final String VIDEO_OP_MENU_CLICK = "ABHP5";
	public static final String VIDEO_OP_MENU_CLOSE = "ABHP6";

	public static final String VIDEO_OP_COMPLETION = "ABHP7";
	public static final String VIDEO_OP_COMPLETION_CLOSE = "ABHP8";
	public static final String VIDEO_OP_COMPLETION_CLICK = "ABHP9";

	/**
	 * Examples: type 7 gives "N7" whatever the action is; type -1 with action "H121" gives "H121";
	 * type -1 with action "335" gives "N335".
	 */
	public String getKeyValue() {
		// This value is computed first and is overwritten only in the type -1 branch.
		String value = "N" + Integer.toString(mBehaviorType);
		// The if/else below has no braces, so the else binds to the inner startsWith test, and any
		// type other than -1 keeps the "N"+type value.
		if (mBehaviorType == -1)
			if (mBehaviorAction.startsWith("H"))
				value = mBehaviorAction;
			else
				value = "N" + mBehaviorAction;

		return value;
	}
}
