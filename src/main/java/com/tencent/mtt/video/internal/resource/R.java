package com.tencent.mtt.video.internal.resource;

/**
 * Video模块资源文件
 */
public final class R {

	public static final class drawable {
		
		public static final String video_bar_bg = "video_bar_bg";	//底部tab bar的背景。
		public static final String video_control = "video_control";	//亮度、音量控制器的背景图
		public static final String video_battery_bg_charging = "video_battery_bg_charging";	//充电状态的电池背景
		public static final String video_battery_border = "video_battery_border";	//没充电状态的电池背景
		public static final String video_fast_back = "video_fast_back";	//快退
		public static final String video_play_fullscreen = "video_play_fullscreen";	//播放按钮
		public static final String video_small_window_bg = "video_small_window_bg";	//小窗口的背景
		public static final String video_fast_forward = "video_fast_forward";	//快进
		public static final String video_control_press = "video_control_press";	//亮度调节控制器背景点击效果图
		public static final String video_crown = "video_crown";	//全屏模式下设置全屏时的logo
	    public static final String video_pop_clarity_bg = "video_pop_clarity_bg"; //清晰度弹出菜单背景
	    public static final String video_pop_menu_bg = "video_pop_menu_bg"; //弹出菜单背景
	    public static final String video_pause_fullscreen = "video_pause_fullscreen";	//暂停按钮
	    public static final String video_kuaibo_icon = "video_kuaibo_icon"; //三星挤压图标
	    public static final String video_transparent = "video_transparent";	//透明图片
	    public static final String video_next = "video_next";	//继续播放下一个视频的按钮
	    public static final String video_gesture_hint_arrow = "video_gesture_hint_arrow";	//小窗口时
	    public static final String video_gesture_hint_arrow_horizontal = "video_gesture_hint_arrow_horizontal"; // 横屏
	    public static final String video_gesture_hint_hand = "video_gesture_hint_hand";	//手势动画的小手效果
	    public static final String video_gesture_hint_hand_horizontal = "video_gesture_hint_hand_horizontal";
	    public static final String video_danmuhint = "video_danmuhint";	//弹幕动画效果图
        public static final String video_sound_hint = "video_sound_hint";	//音量调节悬浮窗背景
        public static final String video_sound_no_hint = "video_sound_no_hint";	//无音量提示
        public static final String video_brightness_hint = "video_brightness_hint";	//亮度提示窗背景
        public static final String video_product_op_close = "video_product_op_close";	//运营位关闭按钮
	    public static final String video_hint_bkg = "video_hint_bkg";
        public static final String video_toast_bkg = "video_toast_bkg";
	    public static final String video_danmu_head = "video_danmu_head";
        public static final String video_danmu_input_bg = "video_danmu_input_bg";	//弹幕发送界面背景图
        public static final String video_danmu_input_btn_clear_fg_normal = "video_danmu_input_btn_clear_fg_normal";	//清空输入框按钮效果图
        public static final String video_danmu_send = "video_danmu_send";	//发送弹幕按钮效果图
	    public static final String video_back = "video_back";	//返回按钮
	    public static final String video_btn_press = "video_btn_press";	//按钮按下效果图
        public static final String video_has_collected = "video_has_collected";
        public static final String video_full_screen = "video_full_screen";	//全屏
        public static final String video_menu_btn_fg = "video_menu_btn_fg";	//菜单
	    public static final String video_recomm_loading = "video_recomm_loading";
	    public static final String video_loading_fg_normal = "video_loading_fg_normal";	//加载中效果图
	    public static final String video_load_so_fialed = "video_load_so_fialed";	//下载解码组件失败提示图
		public static final String video_bottombar_icon_qb = "video_bottombar_icon_qb";	//底部qb按钮图标	
		public static final String video_list_bg = "video_list_bg";	//点击列表图标的背景
		public static final String video_small_tofullscreen = "video_small_tofullscreen";	//小窗口切回全屏按钮
		public static final String video_small_window_close = "video_small_window_close";	//小窗口的关闭按钮(在webkit的兼容下可以点击)
		public static final String video_network_2g = "video_network_2g";	//2G
		public static final String video_network_3g = "video_network_3g";	//3G
		public static final String video_network_4g = "video_network_4g";	//4G
		public static final String video_network_wifi = "video_network_wifi";	//wifi
		public static final String video_zoom_hint = "video_zoom_hint";	//放大
		public static final String video_hd_background = "video_hd_background";	//高清菜单背景
		public static final String video_episode_fullscreen = "video_episode_fullscreen";	//放大时的剧集logo
		public static final String video_loading_sdk_bg = "video_loading_sdk_bg";	//转圈背景
		public static final String video_loading_sdk_error_bg = "video_loading_sdk_error_bg";	//网速背景
		public static final String video_loading_sdk_error_text = "video_loading_sdk_error_text";	//网速text
		public static final String video_loading_sdk_fg = "video_loading_sdk_fg";	//转圈panel
		public static final String video_loading_sdk_text = "video_loading_sdk_text";	//文字panel
		public static final String video_do_cache_foreground_normal = "video_do_cache_foreground_normal";	//缓存页背景
		public static final String video_mid_play_fullscreen = "video_mid_play_fullscreen";
		public static final String video_lock = "video_lock";
		public static final String video_unlock = "video_unlock";
		public static final String video_inline_lite_bg = "video_inline_lite_bg"; //横屏状态，四房文件中图标的特殊背景
	}

	public static final class array {
		public static final String video_hd_items_list = "video_hd_items_list";	//高清清晰度原来的ID数组
	}
	
	public static final class anim {
		public static final String video_menu_showing_enter_anim = "video_menu_showing_enter_anim";	//播放菜单入场动画
		public static final String video_menu_showing_exit_anim = "video_menu_showing_exit_anim";	//播放菜单的推出动画
		public static final String video_clarity_showing_enter_anim = "video_clarity_showing_enter_anim";	//清晰度选择动画入场
		public static final String video_clarity_showing_exit_anim = "video_clarity_showing_exit_anim";	//清晰度选择动画的退出
		public static final String video_sub_menu_showing_enter_anim = "video_sub_menu_showing_enter_anim";	//子菜单动画入场
		public static final String video_sub_menu_showing_exit_anim = "video_sub_menu_showing_exit_anim";	//子菜单动画的退出
	}

	public static final class dimen {
		public static final String video_dp_1 = "video_dp_1";
		public static final String video_dp_2 = "video_dp_2";
		public static final String video_dp_3 = "video_dp_3";
		public static final String video_dp_4 = "video_dp_4";
		public static final String video_dp_5 = "video_dp_5";
		public static final String video_dp_6 = "video_dp_6";
		public static final String video_dp_7 = "video_dp_7";
		public static final String video_dp_8 = "video_dp_8";
		public static final String video_dp_9 = "video_dp_9";
		public static final String video_dp_10 = "video_dp_10";
		public static final String video_dp_11 = "video_dp_11";
		public static final String video_dp_12 = "video_dp_12";
		public static final String video_dp_13 = "video_dp_13";
		public static final String video_dp_14 = "video_dp_14";
		public static final String video_dp_14_5 = "video_dp_14_5";
		public static final String video_dp_15 = "video_dp_15";
		public static final String video_dp_16 = "video_dp_16";
		public static final String video_dp_18 = "video_dp_18";
		public static final String video_dp_20 = "video_dp_20";
		public static final String video_dp_25 = "video_dp_25";
		public static final String video_dp_26 = "video_dp_26";
		public static final String video_dp_27 = "video_dp_27";
		public static final String video_dp_29 = "video_dp_29";
		public static final String video_dp_30 = "video_dp_30";
		public static final String video_dp_32 = "video_dp_32";
    public static final String video_dp_35 = "video_dp_35";
		public static final String video_dp_40 = "video_dp_40";
		public static final String video_dp_42 = "video_dp_42";
		public static final String video_dp_48 = "video_dp_48";
		public static final String video_dp_50 = "video_dp_50";
		public static final String video_dp_64 = "video_dp_64";
		public static final String video_dp_69 = "video_dp_69";
		public static final String video_dp_76 = "video_dp_76";
		public static final String video_dp_80 = "video_dp_80";
		
		public static final String video_scale_base_width = "video_dp_360";
		public static final String video_scale_base_height = "video_dp_217";
		
		public static final String video_mid_play_center_image_width = "video_mid_play_center_image_width";
		public static final String video_mid_play_center_image_height = "video_unlock_progress_padding_top";  //跟随video_unlock_progress_padding_top
		public static final String video_mid_play_btn_bottom_width = "video_mid_play_btn_bottom_width";
		public static final String video_mid_play_btn_bottom_height = "video_mid_play_btn_bottom_height";
		public static final String video_network_right = "video_network_right";
		public static final String video_bar_btn_padding = "video_dp_18";			//底部tab图标的padding
		public static final String video_bar_btn_padding_light = "video_dp_6";
		public static final String video_bar_hor_padding = "video_dp_20";
		public static final String video_bar_btn_padding_page = "video_dp_8";
		public static final String video_bar_hor_padding_page = "video_dp_17";

		public static final String video_bottom_bar_height = "video_dp_63";		//底部bar的高度
		public static final String video_bottom_bar_inline_height = "video_bottom_bar_inline_height";
		public static final String video_bottom_bar_text_time_fullscreen_textsize = "video_dp_12";	//底部FULLSCREEN时间标签高度
		public static final String video_bottom_bar_text_time_margin = "video_dp_14";	//底部bar时间标签距离最左边和最右边的边界值
		public static final String video_bottom_bar_seek_bar_height = "video_dp_27";	//底部bar基础seekbar的高度
		public static final String video_bottom_bar_seek_bar_min_height = "video_dp_1.5";	//底部bar basebar的最小高度
		public static final String video_bottom_bar_fullscreen_height = "video_bottom_bar_fullscreen_height";
		public static final String video_bottom_bar_seek_bar_thumb_offset = "video_dp_8";	//底部bar的seekbar的thumb上下偏移量
		public static final String video_bottom_bar_clarity_text_size = "video_dp_13";
		public static final String video_bottom_bar_height_page = "video_dp_57";
		public static final String video_bottom_bar_text_time_page_textsize = "video_dp_11";

		public static final String video_tips_height = "video_tips_height";				//提示框高度
		public static final String video_tips_textsize = "video_tips_textsize";			//提示框文字大小
		public static final String video_tips_padding = "video_tips_padding";			//提示框padding
		public static final String video_tips_image_width = "video_tips_image_width";	//提示框图片宽度
		public static final String video_tips_image_height = "video_tips_image_height";	//提示框图片高度
		public static final String video_tips_top_margin = "video_tips_top_margin";		//提示框距离顶部的偏移值		
		public static final String video_inline_func_btns_width = "video_inline_func_btns_width";
		public static final String video_inline_expand_btns_width = "video_inline_expand_btns_width";
		public static final String video_inline_expand_btns_height = "video_inline_expand_btns_height";
		public static final String video_inline_func_btns_text_size = "video_inline_func_btns_text_size";
		public static final String video_lite_wnd_mid_play_btn_dimen = "video_lite_wnd_mid_play_btn_dimen";
		
		public static final String video_battery_right = "video_battery_right";	//电池右边框
		public static final String video_battery_bottom = "video_battery_bottom";	//电池底部间距
		public static final String video_battery_top = "video_battery_top";	//电池顶部间距
		public static final String video_battery_left = "video_battery_left";	//电池左边框
		public static final String video_battery_margin_right = "video_battery_margin_right";
		public static final String video_system_battery_right = "video_system_battery_right";	//电池右边框
		public static final String video_system_battery_bottom = "video_system_battery_bottom";	//电池底部间距
		public static final String video_system_battery_top = "video_system_battery_top";	//电池顶部间距
		public static final String video_system_battery_left = "video_system_battery_left";	//电池左边框
		public static final String video_system_battery_margin_right = "video_system_battery_margin_right";
		
		public static final String video_small_window_borader_width = "video_small_window_borader_width";		//小窗口的边框宽度
		public static final String video_small_wnd_zoom_boarder_demin = "video_small_wnd_zoom_boarder_demin";	//小窗口的放大边距
		public static final String video_small_wnd_zoom_exceed_dimen = "video_small_wnd_zoom_exceed_dimen";	//放大的边距。
		public static final String video_move_thresh_dimen = "video_move_thresh_dimen";	//左右滑动或者上下滑动的阀值
		public static final String video_touch_x_range = "video_touch_x_range";							//用于判断大窗口下上下滑屏是否启动音量或亮度
		public static final String video_progresshint_full_topoffset = "video_progresshint_full_topoffset";	//SeekBar上方提示的信息
		public static final String video_progresshint_page_topoffset = "video_progresshint_page_topoffset";
		public static final String video_loading_progress_bar_width = "video_loading_progress_bar_width";	//加载时的progressbar宽度
		public static final String video_loading_progress_bar_height = "video_loading_progress_bar_height";//加载时的progressbar高度
		public static final String video_loading_progress_bar_dimen = "video_loading_progress_bar_dimen";//加载时的progressbar大小
		
		public static final String video_control_textsize_default = "video_control_textsize_default";
		public static final String video_loading_pb_wait_text_top_margin = "video_loading_pb_wait_text_top_margin";
		public static final String video_loading_pb_wait_text_size = "video_loading_pb_wait_text_size";
		public static final String video_loading_text_size = "video_dp_13";
		public static final String video_loading_rate_text_top_margin = "video_loading_rate_text_top_margin";
		public static final String video_loading_source_bottom_margin = "video_loading_source_bottom_margin";
		public static final String video_loading_source_right_margin = "video_loading_source_right_margin";
		public static final String video_loading_source_text_size = "video_loading_source_text_size";
		public static final String video_paused_rate_text_size = "video_paused_rate_text_size";
		public static final String video_paused_rate_text_top_margin = "video_paused_rate_text_top_margin";
		public static final String video_text_paint_offset_y = "video_text_paint_offset_y";
		public static final String video_loading_fulll_text_topoffset = "video_loading_fulll_text_topoffset";
		public static final String video_system_height = "video_dp_20";
		public static final String video_system_time_text_size = "video_system_time_text_size";
		public static final String video_system_gap = "video_system_gap";
		public static final String video_hd_pop_menu_width = "video_hd_pop_menu_width";
		public static final String video_center_pop_menu_line_height = "video_center_pop_menu_line_height";
		public static final String video_menu_popup_y = "video_menu_popup_y";
		public static final String video_menu_item_width = "video_menu_item_width"; //菜单条目宽度
		public static final String video_menu_item_height = "video_menu_item_height";  //条目高度
		public static final String video_menu_item_text_size = "video_menu_item_text_size"; //菜单条目文字字号
		public static final String video_top_bar_height = "video_dp_67";		//TOP BAR的高度
		public static final String video_top_bar_titlebar_height = "video_dp_47";		//titlebar的高度
		public static final String video_top_bar_text_size = "video_top_bar_text_size";	//顶部文字大小
		public static final String video_top_bar_item_width = "video_top_bar_item_width";	//顶部bar的｛recomm，danmu，subtitle，setting｝宽度
		public static final String video_float_btn_height = "video_float_btn_height";

	    public static final String video_control_loading_default = "video_control_loading_default";	//加载图片SIZE   
	    public static final String video_failed_img_dimen="video_failed_img_dimen";                        //加载失败图标的size;
	    public static final String video_loading_error_tips_gap="video_loading_error_tips_gap";
	    public static final String video_lock_progress_thumbOffset="video_lock_progress_thumbOffset";
	    public static final String video_lock_progress_padding_top="video_lock_progress_padding_top";
	    public static final String video_lock_progress_padding_bottom="video_lock_progress_padding_bottom";
	    public static final String video_unlock_progress_padding_top="video_unlock_progress_padding_top";
	    public static final String video_fail_text_size="video_fail_text_size";                        //加载失败文字的Size
	    public static final String video_so_load_percent_text_width="video_so_load_percent_text_width";                        //加载失败位置文字的WIDTH
	    public static final String video_so_load_percent_text_height="video_so_load_percent_text_height";
	    public static final String video_lock_btn_left_margin="video_lock_btn_left_margin";                        //锁屏按钮左边的margin
	    public static final String video_fullscreen_area_bottom_rightview_rightmargin="video_fullscreen_area_bottom_rightview_rightmargin"; //全屏模式下，底部bar上的右边view的marginright
	}
	
	public static final class color {
		public static final String video_loading_source_text_normal = "video_loading_source_text_normal";	//视频播放页加载视频的源	
		public static final String video_menu_text_color = "video_menu_text_color";	//播放菜单的文字颜色
		public static final String video_radar_btn_color = "video_radar_btn_color";	//nightmode图片效果颜色
		public static final String video_pop_line_color1 = "video_pop_line_color1";
		public static final String video_pop_line_color2 = "video_pop_line_color2";
		public static final String video_loading_text_normal = "video_loading_text_normal";	//加载文字效果颜色
		public static final String video_loading_pb_wait_text_normal = "video_loading_pb_wait_text_normal";	//默认加载文字效果颜色
		public static final String video_loading_error_tips_second_text_normal = "video_loading_error_tips_second_text_normal";	//每日推荐中文字提示效果颜色
		public static final String video_loading_pb_wait_text_color = "video_loading_pb_wait_text_color";
		public static final String video_paused_rate_text_normal = "video_paused_rate_text_normal";	//视频暂停时网速提示效果颜色
		public static final String video_bottom_text_time_normal = "video_bottom_text_time_normal";	//播放页底部时间文字颜色
		public static final String video_seekbar_bg = "video_seekbar_bg";	//七寸板和平板的seekbar缺省颜色
		public static final String video_seekbar_cache = "video_seekbar_cache";	//七寸板和平板的seekbar缓存颜色
		public static final String video_seekbar_played = "video_seekbar_played";	//七寸板和平板的seekbar播放颜色
		public static final String video_loading_so_percent_text_normal = "video_loading_so_percent_text_normal";	//解码组件下载百分比
	    public static final String video_system_status_bar_bg = "video_system_status_bar_bg";	//7寸板和系统状态栏
	    public static final String video_pop_menu_item_press = "video_pop_menu_item_press";	//菜单浮层item
	    public static final String video_transparent = "video_transparent";	//透明颜色
        public static final String video_info_bar_bg = "video_info_bar_bg";
        public static final String video_bar_bg = "video_bar_bg";
        public static final String video_battery_color = "video_battery_color";
        public static final String video_controller_view_bg = "video_controller_view_bg";
        public static final String video_btn_pressed = "video_btn_pressed";
		    public static final String video_lock_progress_bg = "video_lock_progress_bg";
	    public static final String video_topbar_text_normal = "video_topbar_text_normal";	//topbar text字体颜色
	    public static final String video_topbar_text_title_normal = "video_topbar_text_title_normal";	//topbar text title字体颜色
	    public static final String video_topbar_text_secondtitle_normal = "video_topbar_text_secondtitle_normal";	//topbar text second title字体颜色
	    
	    public static final String video_recomm_bg = "video_recomm_bg";   //加载失败页背景
	    
	    public static final String video_recomm_error = "video_recomm_error";   //挂起页背景
	    public static final String video_recomm_error_remen = "video_recomm_error_remen";   
	    
	    public static final String video_recomm_loading = "video_recomm_loading";   
	    
	}
	
	public static final class string {	//字符串资源
		public static final String video_unknown = "video_unknown";	//未知
		public static final String video_livestreaming = "video_livestreaming";
		public static final String video_title_myvideo_mycollection_tips_hint = "video_title_myvideo_mycollection_tips_hint"; //win版我的视频我的收藏提示语

		public static final String video_request_episode_error = "video_request_episode_error";		//设置浮层的title栏，请求剧集出错
		public static final String video_source_url_hunt = "video_source_url_hunt";		//url来源提示文字
		public static final String video_cannot_play_error_message = "video_cannot_play_error_message";		//视频播放失败
		public static final String video_unkown_error_message = "video_unkown_error_message";		//视频播放失败,因出现未知错误
		public static final String video_invalid_url_message = "video_invalid_url_message";	//视频播放失败，因为url无效
		public static final String video_url_not_found = "video_url_not_found";	//没有找到视频地址
		public static final String video_no_memory_error_message = "video_no_memory_error_message";	//视频播放失败,因手机内存不足
		public static final String video_SDcard_error_message = "video_SDcard_error_message";		//视频播放失败,因SD卡空间不足
		public static final String video_no_SDcard_error_message = "video_no_SDcard_error_message";		//视频播放失败,因没有检测到SD卡
		public static final String video_network_error_message = "video_network_error_message";		//视频播放失败,因网络不佳或链接断开
		public static final String video_nonetwork_message = "video_nonetwork_message";		//无网络显示
		public static final String video_nonetwork_message_forToast = "video_nonetwork_message_forToast";		//在线播放无网络
		public static final String video_cp_error_message = "video_cp_error_message";		//视频播放失败,因内部视频CP源错误
		public static final String video_format_notsupport_error_message = "video_format_notsupport_error_message";		//暂不支持播放该格式视频
		public static final String video_system_error_message = "video_system_error_message";		//视频播放失败
		public static final String video_no_data_tips = "video_no_data_tips";		//对不起，没有找到可以播放的地址
		public static final String video_no_data_qvod_tips = "video_no_data_qvod_tips";		//播放速度慢，点击超清可能更快
		public static final String video_has_discollect_tips = "video_has_discollect_tips";	//取消收藏
		public static final String video_no_title = "video_no_title";		//尚未播放
		public static final String video_video_network_notwifi = "video_video_network_notwifi";	//网络类型-wifi
		public static final String video_video_network_invisible = "video_video_network_invisible";		//网络类型-2g
		public static final String video_gestrue_bright_hint = "video_gestrue_bright_hint";		//亮度字符串
		public static final String video_gestrue_volumn_hint = "video_gestrue_volumn_hint";		//音量字符串
		public static final String video_gestrue_seek_hint = "video_gestrue_seek_hint";		//进度字符串
		public static final String video_hint_to_play_next_video = "video_hint_to_play_next_video";		//顶部提示条，开始播放下一个视频
		public static final String video_hint_to_play_next_local_video = "video_hint_to_play_next_local_video";		//播放下一个本地视频
		public static final String video_progress_wait_for_init = "video_progress_wait_for_init";		//正在初始化
		public static final String video_progress_wait_for_play = "video_progress_wait_for_play";		//即将播放
		public static final String video_progress_wait_for_decode = "video_progress_wait_for_decode";	//正在解码
		public static final String video_btn_episodes = "video_btn_episodes";	//剧集
	    public static final String video_add_favorite = "video_add_favorite";
	    public static final String video_del_favorite = "video_del_favorite";
	    public static final String video_collect_to_tips = "video_collect_to_tips";
		public static final String video_progress_hint_text = "video_progress_hint_text";	//fast to
		public static final String video_title_episode_no_prefix = "video_title_episode_no_prefix";	//第
		public static final String video_title_episode_no_surfix = "video_title_episode_no_surfix";	//话
		public static final String video_btn_local = "video_btn_local";
		public static final String video_from_qvod = "video_from_qvod";	//qvod优选
		public static final String video_from_bdhd = "video_from_bdhd";
		public static final String video_from_what = "video_from_what";	//播放源-网页视频
		public static final String video_from_local = "video_from_local";	//播放源-本地视频
		public static final String video_play_from_weburl = "video_play_from_weburl";	//播放源-网页视频信息提示
		public static final String video_btn_videoshare = "video_btn_videoshare";	//视频分享
		public static final String video_notify_check_img = "video_notify_check_img";	//视频分享，检测图片中
		public static final String video_site_name_fun = "video_site_name_fun";	//风行网
		public static final String video_site_name_iqiyi = "video_site_name_iqiyi";	//爱奇艺
		public static final String video_site_name_ku6 = "video_site_name_ku6";	//ku6
		public static final String video_site_name_letv = "video_site_name_letv";	//乐视网
		public static final String video_site_name_pps = "video_site_name_pps";	//pps影音
		public static final String video_site_name_pptv = "video_site_name_pptv";	//pptv
		public static final String video_site_name_qq = "video_site_name_qq";	//腾讯视频
		public static final String video_site_name_sina = "video_site_name_sina";	//新浪视频
		public static final String video_site_name_sohu = "video_site_name_sohu";	//搜狐
		public static final String video_site_name_tudou = "video_site_name_tudou";	//土豆
		public static final String video_site_name_56 = "video_site_name_56";	//56网
		public static final String video_site_name_youku = "video_site_name_youku";	//优酷
			public static final String video_download_so_failed_text = "video_download_so_failed_text";
		public static final String video_file_invalid_error_message_left = "video_file_invalid_error_message_left";
		public static final String video_bdhd2qvod_error = "video_bdhd2qvod_error";
		public static final String video_around_place_suspend = "video_around_place_suspend";
		public static final String video_download_complete = "video_download_complete";
		public static final String video_download_complete_content = "video_download_complete_content";
		public static final String video_download_kuaibo = "video_download_kuaibo";
		public static final String video_download_resume = "video_download_resume";
		public static final String video_download_reduce_all_time = "video_download_reduce_all_time";
		public static final String video_load_so_error = "video_load_so_error";
		public static final String video_dlso_failed_switch_systemplayer = "video_dlso_failed_switch_systemplayer";
        public static final String video_progress_connect_excepiton = "video_progress_connect_excepiton";
		public static final String video_p2p_server_error = "video_p2p_server_error";
		public static final String video_p2p_no_data = "video_p2p_no_data";
		public static final String video_p2p_download_slow = "video_p2p_download_slow";
        public static final String video_menu_item_sub_title_adapt_screen = "video_menu_item_sub_title_adapt_screen"; // 字幕设置--适应屏幕
        public static final String video_menu_item_sub_title_crop = "video_menu_item_sub_title_crop";                 // 裁剪PC端字幕
        public static final String video_menu_item_sub_title_fullscreen = "video_menu_item_sub_title_fullscreen";     // 字幕铺满屏幕
        public static final String video_menu_item_aspect_ratio = "video_menu_item_aspect_ratio";                     // 视频比例
        public static final String video_menu_item_sub_title_original = "video_menu_item_sub_title_original";//字幕--原始字幕
        public static final String video_menu_subtitle_off = "video_menu_subtitle_off";//字幕--关闭
        public static final String video_subtitle_format_not_support = "video_subtitle_format_not_support";

        public static final String video_data_dir_no_space = "video_data_dir_no_space"; // 私有数据目录无剩余空间
        public final static String video_download_no_space_oneSD_left = "video_download_no_space_oneSD_left"; // 只有一块SD卡左周
        public final static String video_download_no_space_oneSD_center = "video_download_no_space_oneSD_center";//只有一块SD卡中周
        public static final String video_download_no_space_oneSD_right = "video_download_no_space_oneSD_right"; //只有一块SD卡的提示文字

        public final static String video_download_no_space_moreSD_left = "video_download_no_space_moreSD_left";    // 左 有多块SD卡
        public final static String video_download_no_space_moreSD_center = "video_download_no_space_moreSD_center"; //中有多块SD卡的提示文字
        public final static String video_download_no_space_moreSD_right = "video_download_no_space_moreSD_right";  //右有多块SD卡的提示文字

        public final static String video_format_notsupport_error_message_left = "video_format_notsupport_error_message_left";
        public final static String video_format_notsupport_error_message_right = "video_format_notsupport_error_message_right";
		public static final String video_error_adress = "video_error_adress";
		public static final String video_error_sniff_failed_head = "video_error_sniff_failed_head";
		public static final String video_error_sniff_failed_tail = "video_error_sniff_failed_tail";
		public static final String video_sniff_failed = "video_sniff_failed";
        public final static String video_download_so_failed_retry = "video_download_so_failed_retry"; // 下载解码组件失败，重试
        public static final String video_download_so_failed_end = "video_download_so_failed_end";     // 下载失败，请使用其他播放器播放该视频。
        public static final String video_no_so_not_support = "video_no_so_not_support";       // 抱歉，暂不支持播放该格式视频
        public static final String video_no_so_need_download = "video_no_so_need_download";    // 正在初始化组件，请耐心等待...
        public static final String video_no_so_need_retry_download = "video_no_so_need_retry_download"; // 暂不支持该格式播放，点击重试下载组件，完成后可进行播放
        public static final String video_get_so_update_failed = "video_get_so_update_failed";
        public final static String video_download_start_content = "video_download_start_content";
        public final static String video_download_start_content_percene = "video_download_start_content_percene";
        public final static String video_download_message = "video_download_message";
        public final static String video_recomm_error_tips_prefix = "video_recomm_error_tips_prefix";
        public final static String video_recomm_error_tips_middle = "video_recomm_error_tips_middle";
        public final static String video_recomm_error_tips_surfix = "video_recomm_error_tips_surfix";
        public final static String video_recomm_loading = "video_recomm_loading";

        public static final String video_2g_not_support_tips = "video_2g_not_support_tips";            //对不起，2G网络下不能播放，请到3G或wifi下
        public static final String video_2g3g_no_so_tips = "video_2g3g_no_so_tips";            //在非Wifi环境下播放，获得更快加载速度 
        public static final String video_wifi_to_2g3g_msg = "video_wifi_to_2g3g_msg";            //建议切换到Wifi环境下播放

        public static final String video_no_recomm_becauseof_no_network = "video_no_recomm_becauseof_no_network";//无推荐，检测网络后重试
        public static final String video_menu_recommend = "video_menu_recommend";//为您推荐
        public static final String video_menu_subtitle = "video_menu_subtitle";//字幕
        public static final String video_menu_danmu_all = "video_menu_danmu_all";  //弹幕---全部
        public static final String video_menu_danmu_friend = "video_menu_danmu_friend";//弹幕---仅显示好友的
        public static final String video_menu_danmu_close = "video_menu_danmu_close";  //关闭弹幕
        public static final String video_menu_danmu_open = "video_menu_danmu_open";//打开弹幕

        public static final String video_top_bar_danmu_btn = "video_top_bar_danmu_btn";
        public static final String video_top_bar_menu_btn = "video_top_bar_menu_btn";
        public static final String video_top_bar_recommend_btn = "video_top_bar_recommend_btn";
        public static final String video_top_bar_small_wnd_btn = "video_top_bar_small_wnd_btn";

        public static final String video_play_start_switching_hd = "video_play_start_switching_hd";//开始切换清晰度

        public static final String video_menu_dlna = "video_menu_dlna";

        public final static String video_home = "video_home";//主页
        public final static String video_switch_win = "video_switch_win";
        public static final String video_miui_lite_setting = "video_miui_lite_setting";//miui 好窗口
        public static final String video_miui_lite_setting_content = "video_miui_lite_setting_content";//好窗口设置提示语句
    }

    public static final class id {
    	public static final int video_id_mid_play_wrapper = 0;
    	
    	public static final int video_id_paused_rate_text = 1;
   
    	public static final int video_iv_mid_play = 2;
    	
    	public static final int video_rl_mid_play = 3;
    	
    	public static final int video_rl_root = 4;         
    	
    	public static final int video_btn_bottom = 5;		//底部控制条
    	
    	public static final int video_progress_bar_loading = 6;     
    	
    	public static final int video_load_layout = 7;	           //进度loading页面
    	public static final int video_pb_wait_text = 9;
        public static final int video_rate_text = 10;

    	public static final int video_rl_load_so_failed=11;
    	
    	//异常和加载的序列
    	public static final int video_load_failed_image = 12;	//加载Failed的图片

        public static final int video_play_error_tips_first = 13;
        public static final int video_play_error_tips_second = 14;
        public static final int video_play_error_tips_third = 15;
        public static final int video_play_error_tips_four = 16;
        public static final int video_so_load_percent_text = 17;
        
        public static final int video_loading_center = 18;	//loading center View
        public static final int video_source_url = 19;			//来源url
        
        public static final int video_iv_battery_level = 20;	//电池
        public static final int video_iv_network_symbol = 21;	//网络状态
        
    	public static final int video_center_loading = 22;	//加载时容器
    	public static final int video_center_error = 23;	//错误时容器
    	public static final int video_center_pause = 24;	//暂停时容器

    	public static final int video_progress_hint_arrow = 25;	//进度提示arrow
    	public static final int video_brightness_hint_arrow = 26;	//亮度提示arrow
    	public static final int video_sound_hint_arrow = 27;	//音量提示arrow
    	
    	//中间部分的序列
    	public static final int video_center_pause_rate_txt = 28;	//数据速率
        public static final int video_center_play_btn = 29;
    	
        //底部控制条序列
        public static final int video_btn_download = 30;		//下载按钮
		public static final int video_btn_collect = 31;
		public static final int video_btn_close = 32;
		public static final int video_btn_litewnd = 33;
		public static final int video_btn_played = 34;
		public static final int video_btn_menu = 35;
        public static final int video_btn_danmu = 36;
        public static final int video_btn_danmu_send = 37;
        public static final int video_btn_recommend = 38;
        public static final int video_btn_next = 39;
        public static final int video_btn_clarity = 40;
        public static final int video_btn_episode = 41;
        public static final int video_btn_dlna = 43;
        public static final int video_btn_back = 48;
        
        public static final int video_btn_close_lite = 44;
        public static final int video_btn_fullscreen_lite = 46;
        public static final int video_btn_fullscreen = 45;
        public static final int video_btn_litewnd_page = 47;
        public static final int video_btn_small_fullscreen = 49;		//小窗口切回全屏按钮
        public static final int video_btn_qb_logo = 50;
        public static final int video_container_video = 52;
       
        public static final int video_container_danmu = 51;
        public static final int video_container_panel = 53;
        public static final int video_container_subtitle = 54;
        
        public static final int video_load_fail_qb_text = 56;//底部bar中的文字qb logo
        public static final int video_tv_video_toast_to_download = 55;
        
        public static final int video_container_splash = 57;
    }
}
