/*
 * Shows a popup menu over a video player and turns taps on its rows into player actions. request()
 * opens the main menu, built by createH5VideoMenuDialogNew from the abilities the media controller
 * reports. showDialog closes any open menu, builds and places a new one, and registers itself to
 * hear when it closes. mCurrentDlg is the one menu this class tracks, and onDismiss clears it.
 * Taps on the aspect-ratio or subtitle entries post a message to mHandler, so the submenu opens on
 * a later turn of the message loop, after the tapped menu is dismissed; other taps call the media
 * controller directly.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.common.resources.TESResources;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;

import java.util.ArrayList;

public class H5VideoMenuController extends VideoMediaAbilityControllerBase
		implements View.OnClickListener, DialogInterface.OnDismissListener 
	{
	/**
	 * These ids become the view ids of the menu rows, so onClick finds the tapped entry through
	 * v.getId().
	 */
	public final static int MENUDIALOG_ITEM_COLLECTION = -64768;    //收藏
	public final static int MENUDIALOG_ITEM_DEVICE_SHARE = -64767;  //分享到设备
	public final static int MENUDIALOG_ITEM_ASPECT_RATIO = -64766;  //显示比例
	public final static int MENUDIALOG_ITEM_SUBTITLE = -64765;  //字幕
	public final static int MENUDIALOG_ITEM_FAVORITE = -64764;  //收藏
	public final static int MENUDIALOG_ITEM_DANMU = -64763;  //弹幕
	public final static int MENUDIALOG_ITEM_RECOMMEND = -64762;  //推荐

	/**
	 * Subtitle rows take ids counting up from this base: the base itself is the "off" row and
	 * subtitle n gets base + n, e.g. -63998 for subtitle 2.
	 */
	public final static int MENUDIALOG_ITEM_SUBTITLE_BASE = -64000;  //字幕

	//比例
	public final static int MENUDIALOG_SUB_ITEM_ADAPT_SCREEN = -64512; 
	public final static int MENUDIALOG_SUB_ITEM_FULLSCREEN = -64511; 
	public final static int MENUDIALOG_SUB_ITEM_CROP = -64510; 
	public final static int MENUDIALOG_SUB_ITEM_ORIGINAL = -64256; 

	//投屏
	public final static int MENUDIALOG_SUB_ITEM_DLNA = -64255; 

	/**
	 * The dialog type is stored in the dialog's mID so hideDialog and isDialogShow can tell which
	 * menu is open.
	 */
	public final static int DLG_TYPE_MAIN = 0;          // 打开主菜单栏
	public final static int DLG_TYPE_SCALE = 1;         // 打开比例菜单栏
	public final static int DLG_TYPE_CLARITY = 2;       // 打开清晰度菜单栏
	public final static int DLG_TYPE_HD_VIEW = 3;		// 打开高清画面菜单栏
	public final static int DLG_TYPE_SUBTITLE = 4;		//字幕
	
	/**
	 * For these messages, arg1 carries the dialog type, arg2 the row id to highlight and obj the
	 * anchor Point.
	 */
	public final static int MSG_SHOW_DIALOG = -64256;
	public final static int MSG_HIDE_DIALOG = -64255;
	public final int mHideAspectRatioDialogTimeOut = 5000;
	
	private H5VideoMediaController mMediaControllerInstance;
	private Context mContext;
	/**
	 * showDialog replaces this reference, and onDismiss sets it back to null when that same dialog
	 * closes.
	 */
	public H5VideoMenuDialog mCurrentDlg = null;

	public H5VideoMenuController(Context context, H5VideoMediaController controller){
		super(context, controller);
		mContext = context;
		mMediaControllerInstance = controller;
	}

	@Override
	public void request(Object o) {
		super.request(o);
		Point t = new Point();
		t.x = mMediaControllerInstance.getWidth() - TESResources.getDimensionPixelSize("video_dp_6");
		t.y = TESResources.getDimensionPixelSize("video_dp_67");
		this.showDialog(DLG_TYPE_MAIN, t, 0, -1);
	}
	
	public void showDialog(int dialogType, Point popPosition, int hideAspectDialogOnTimeout, int defaultSelected)
	{		
	    // Closing the open menu first keeps only one menu from this controller on screen.
	    hideCurrentDialog();
	    mCurrentDlg = createH5VideoMenuDialogNew(dialogType, defaultSelected);
	    if(mCurrentDlg == null)
	    	return;
	    Point showingPoint = calcDialogPoint(dialogType, popPosition, mCurrentDlg);
	    mCurrentDlg.setPopupPoint(showingPoint);
	    mCurrentDlg.mID = dialogType;
	    
	    // As the dismiss listener, this controller clears mCurrentDlg in onDismiss once this menu
	    // closes.
	    mCurrentDlg.setOnDismissListener(this);
		mCurrentDlg.show();
 
		mMediaControllerInstance.setControllerBtnStatus(35, 3);
	}

	/**
	 * The type check means a delayed hide request cannot close a different menu that has since
	 * replaced the one it targeted.
	 */
	public void hideDialog(int dialogType)
	{				
		if(mCurrentDlg != null && mCurrentDlg.mID == dialogType)
			mCurrentDlg.dismiss();
	}
	
	public void hideCurrentDialog()
	{		
		if(mCurrentDlg != null && mCurrentDlg.isShowing())
			mCurrentDlg.dismiss();
	}
	
	/**
	 * For submenus, the given point is ignored and the menu is placed at the fixed top-right spot,
	 * shifted left by its own width; e.g. with a 1080 px player, an 18 px margin and a 400 px
	 * menu, x = 662. For other types, the given Point is moved left in place, which changes the
	 * caller's object.
	 */
	private Point calcDialogPoint(int dialogType, Point popPosition, H5VideoMenuDialog mCurrentDlg){
		if (dialogType == DLG_TYPE_SCALE || dialogType == DLG_TYPE_SUBTITLE) {
			int width = mCurrentDlg.getContentTotalWidth();
			mCurrentDlg.getContentTotalHeight();
			int y = TESResources.getDimensionPixelSize("video_dp_67");
			int x = mMediaControllerInstance.getWidth() - TESResources.getDimensionPixelSize("video_dp_6") - width;
			popPosition = new Point(x, y);
		}else{
			popPosition.x -= mCurrentDlg.getContentTotalWidth();
		}
		return popPosition;
	}
	
	/**
	 * The show request runs after onClick returns, by which time the tapped menu has been
	 * dismissed; the isDialogShow check drops the request if a menu of that type is already
	 * showing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				if (!isDialogShow(msg.arg1))
				{
					Point t = (Point)msg.obj;
					showDialog(msg.arg1, t, 0, msg.arg2);
				}
				break;
			case MSG_HIDE_DIALOG:
				hideDialog(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	public boolean isDialogShow(int dialogType)
	{		
		if(mCurrentDlg != null && mCurrentDlg.mID == dialogType && mCurrentDlg.isShowing() == true)
			return true;
		else
			return false;
	}
	
	@Override
	public void onClick(View v) {
		// Any tap restarts the player's auto-hide timer.
		mMediaControllerInstance.resetAutoHide();
		int tag = v.getId();
		Message msg;
		
		switch (tag){
		case MENUDIALOG_ITEM_ASPECT_RATIO:{
			if(mCurrentDlg != null){
				msg = mHandler.obtainMessage(MSG_SHOW_DIALOG);
				msg.arg1 = DLG_TYPE_SCALE;
				// Highlights the ratio in use, or no row when getDialogRatio returns -1.
				msg.arg2 = getDialogRatio(DLG_TYPE_SCALE);
				// The main menu's anchor is passed on, but calcDialogPoint computes its own
				// position for this submenu type.
				msg.obj = mCurrentDlg.mClickPoint;
				mHandler.sendMessage(msg);
				QBServiceProxy.getInstance(mContext).userBehaviorStatistics("N359");
				mCurrentDlg.dismiss();				
			}	
			break;
		}
		
		case MENUDIALOG_ITEM_SUBTITLE:{
			if(mCurrentDlg != null){
				msg = mHandler.obtainMessage(MSG_SHOW_DIALOG);
				// arg2 stays 0 here because createH5VideoMenuDialogNew sets the subtitle selection
				// itself from getCurSubtitle.
				msg.arg1 = DLG_TYPE_SUBTITLE;
				msg.obj = mCurrentDlg.mClickPoint;
				mHandler.sendMessage(msg);
				mMediaControllerInstance.hidePanel();
				mCurrentDlg.dismiss();				
			}	
			break;
		}
		
		case MENUDIALOG_ITEM_FAVORITE:{
			mMediaControllerInstance.doFavorite();
			if(mCurrentDlg != null)
				mCurrentDlg.dismiss();
			break;
		}

		case MENUDIALOG_ITEM_DEVICE_SHARE:{
			mMediaControllerInstance.doVideoShare();
			if(mCurrentDlg != null)
				mCurrentDlg.dismiss();
			break;
		}
		case MENUDIALOG_ITEM_DANMU: {
			mMediaControllerInstance.doVideoDanmu();
			if (mCurrentDlg != null)
				mCurrentDlg.dismiss();
			break;
		}
		case MENUDIALOG_ITEM_RECOMMEND: {			
			mMediaControllerInstance.doRecommend();
			if (mCurrentDlg != null)
				mCurrentDlg.dismiss();
			break;
		}
		
		// Ratio rows keep the submenu open and only move the highlight to the tapped row; the
		// values 1 to 4 sent here are the same values getDialogRatio maps back to these ids.
		case MENUDIALOG_SUB_ITEM_ADAPT_SCREEN:
			//X5的兼容模式对应播放器内部信令值2，自适应屏幕
			mMediaControllerInstance.doVideoSetShowingRatio(2);
			setItemSelected(tag);
			break;
		case MENUDIALOG_SUB_ITEM_FULLSCREEN:					
			mMediaControllerInstance.doVideoSetShowingRatio(3);
			setItemSelected(tag);
			break;
		case MENUDIALOG_SUB_ITEM_CROP:
			mMediaControllerInstance.doVideoSetShowingRatio(4);
			setItemSelected(tag);
			break;
		case MENUDIALOG_SUB_ITEM_ORIGINAL:
			mMediaControllerInstance.doVideoSetShowingRatio(1);
			setItemSelected(tag);
			break;
		case MENUDIALOG_SUB_ITEM_DLNA:
			mMediaControllerInstance.doVideoDlna();
			if(mCurrentDlg != null)
				mCurrentDlg.dismiss();
			break;
		default:
			// Subtitle ids run from the base (the off row) up to base plus the subtitle count,
			// inclusive; with 3 subtitles that is -64000 to -63997. doSwitchSubtitle receives the
			// raw id, not an index.
			if(tag >= MENUDIALOG_ITEM_SUBTITLE_BASE && tag <= MENUDIALOG_ITEM_SUBTITLE_BASE + mMediaControllerInstance.getTotalSubtitles())
			{
				mMediaControllerInstance.doSwitchSubtitle(tag);
				setItemSelected(tag);				
			}
			break;
		}

	}
	
	protected void setItemSelected(int selectID)
	{
		if(mCurrentDlg != null)
			mCurrentDlg.setSelectItem(selectID);
	}

	/**
	 * Builds the row labels and their ids as two parallel lists that H5VideoMenuView pairs by
	 * index, so every label needs a matching id added in the same order. An unknown type gives an
	 * empty menu.
	 */
	public H5VideoMenuDialog createH5VideoMenuDialogNew(int dialogType, int defaultSelected){
		H5VideoMenuDialog dialog;
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		int animationStyle = H5VideoMenuDialog.ANIMATION_STYLE_SCALE;
		
		switch (dialogType) {
		case DLG_TYPE_MAIN:
			//收藏
			if (mMediaControllerInstance.can(3)) {
				if (mMediaControllerInstance.isFavorite() == false) {
					items.add(TESResources.getString("video_add_favorite"));
				} else {
					items.add(TESResources.getString("video_del_favorite"));
				}
				ids.add(MENUDIALOG_ITEM_FAVORITE);	
			}
			//比例
			if(mMediaControllerInstance.can(0)){
				items.add(TESResources.getString("video_menu_item_aspect_ratio"));
				ids.add(MENUDIALOG_ITEM_ASPECT_RATIO);
			}
			if (mMediaControllerInstance.can(2)) {
				items.add(TESResources.getString("video_menu_subtitle"));
				ids.add(MENUDIALOG_ITEM_SUBTITLE);
			}
			// The danmu label shows the current on/off state. It is read from the crossed player's
			// switch, from the SDK setting when the host type is 3, or from the general setting
			// otherwise.
			if (mMediaControllerInstance.can(4)) {
				if (mMediaControllerInstance.isCrossedPlayerFromSdk()) {
					if (mMediaControllerInstance.getCrossPlayerDanmuSwitch() == 1) {
						items.add(TESResources.getInstance().getString("video_menu_danmu_close"));
					}else if(mMediaControllerInstance.getCrossPlayerDanmuSwitch() == 0){
						items.add(TESResources.getInstance().getString("video_menu_danmu_open"));
					}
				}else if(VideoManager.getInstance().getVideoHostType() == 3){
					if (VideoSettingManager.getInstance().isVideoSdkDanmuOpen()) {
						items.add(TESResources.getInstance().getString("video_menu_danmu_close"));
					}else{
						items.add(TESResources.getInstance().getString("video_menu_danmu_open"));
					}
				}else{
					if (VideoSettingManager.getInstance().isVideoDanmuOpen()) {
						items.add(TESResources.getInstance().getString("video_menu_danmu_close"));
					} else {
						items.add(TESResources.getInstance().getString("video_menu_danmu_open"));
					}
				}
				ids.add(MENUDIALOG_ITEM_DANMU);
			}
			if (mMediaControllerInstance.can(5)) {
				items.add(TESResources.getString("video_menu_dlna"));
				ids.add(MENUDIALOG_SUB_ITEM_DLNA);
			}
			
			if (mMediaControllerInstance.can(6)) {
				items.add(TESResources.getString("video_menu_recommend"));
				ids.add(MENUDIALOG_ITEM_RECOMMEND);
			}					
			break;
		case DLG_TYPE_SUBTITLE: {
			int totalSubtitleCount = mMediaControllerInstance.getTotalSubtitles();			
			// add subtitle ID			
			ids.add(MENUDIALOG_ITEM_SUBTITLE_BASE);
			items.add(TESResources.getString("video_menu_subtitle_off"));
			for(int i = 1; i <= totalSubtitleCount; i++)
			{		
				ids.add(MENUDIALOG_ITEM_SUBTITLE_BASE +i);
				items.add(TESResources.getString("video_menu_subtitle") + " " +i);
			}
			
			// The passed selection is replaced with the current subtitle's id; e.g. getCurSubtitle
			// returning 0 highlights the off row at the base id.
			defaultSelected = MENUDIALOG_ITEM_SUBTITLE_BASE + mMediaControllerInstance.getCurSubtitle();
			
			break;
		}
		case DLG_TYPE_SCALE:{
			ids.add(MENUDIALOG_SUB_ITEM_ADAPT_SCREEN);
			items.add(TESResources.getString("video_menu_item_sub_title_adapt_screen"));
			ids.add(MENUDIALOG_SUB_ITEM_FULLSCREEN);
			items.add(TESResources.getString("video_menu_item_sub_title_fullscreen"));
			ids.add(MENUDIALOG_SUB_ITEM_CROP);
			items.add(TESResources.getString("video_menu_item_sub_title_crop"));
			ids.add(MENUDIALOG_SUB_ITEM_ORIGINAL);
			items.add(TESResources.getString("video_menu_item_sub_title_original"));
			break;
		}

		default:
			break;
		}


		// The dialog uses the activity context when one is available, and otherwise the context
		// given at construction.
		Context parent = mMediaControllerInstance.getActivityContext();
		if (parent==null)
			parent  = mContext;
		// The player height is passed as the free height, which caps the menu's height before it
		// starts to scroll.
		dialog = new H5VideoMenuDialog(mMediaControllerInstance, parent, defaultSelected, items, ids, this, mMediaControllerInstance.getHeight());
		// setAnimationStyle also installs the matching enter and exit animations.
		dialog.setAnimationStyle(animationStyle);		
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The identity check ignores the close of a menu that showDialog has already replaced, so
		// the new menu's reference is kept.
		if (mCurrentDlg == dialog) {
			mCurrentDlg = null;
			mMediaControllerInstance.setControllerBtnStatus(35, 0);
		}
	}

	/**
	 * Maps the player's frame mode to the matching ratio row id, the reverse of the values onClick
	 * sends; any other mode or dialog type gives -1, which matches no row.
	 */
	private int getDialogRatio(int type) {
		int mCurrentRatio = -1;
		if (DLG_TYPE_SCALE == type) {
			//当前比例压缩和选中项的关系，1原始，2适应屏幕
			int ratio = mMediaControllerInstance.getVideoFrameMode();//X5的兼容模式对应播放器内部信令值2，自适应屏幕
			switch (ratio) {
			case 1:
				mCurrentRatio = MENUDIALOG_SUB_ITEM_ORIGINAL;
				break;
			case 2:
				mCurrentRatio = MENUDIALOG_SUB_ITEM_ADAPT_SCREEN;
				break;
			case 3:
				mCurrentRatio = MENUDIALOG_SUB_ITEM_FULLSCREEN;
				break;
			case 4:
				mCurrentRatio = MENUDIALOG_SUB_ITEM_CROP;
				break;
			default:
				break;
			}
		}
		return mCurrentRatio;
	}
	
	public void onVideoStartShowing() {
	
	}

	@Override
	public void cancel() {
		hideCurrentDialog();
	}

	@Override
	public void destory() {
		
	}
}
