/*
 * Adjusts the music-stream volume from hardware keys and swipe gestures and shows the result as a
 * short-lived tip; it also owns the gesture hint dialogs and toasts. mRealAudioPercent holds the
 * current volume as 0 to 100: initPara seeds it from the system and each adjustment updates it.
 * Every tip goes through showTextTip, which creates one VideoTipsDialog on demand and updates its
 * icon and text. removeTips schedules TEXT_TIP_FADE_OUT on a main-looper Handler, which dismisses
 * the dialog and drops it, so the next tip builds a new dialog for its own type.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;

public class VideoTipsController implements DialogInterface.OnDismissListener {
	public static final String TAG = VideoTipsController.class.getName();
	
	public static final int VOLUME_TEXT_TIP = 0;
	
	public static final int VOLUME_TEXT_TIP_SILENT = 1;
	
	public static final int BRIGHTNESS_TEXT_TIP = 2;
	
	public static final int PLAY_PROGRESS_TEXT_TIP = 3;
	static final int TEXT_TIP_FADE_OUT = 9;
	private AudioManager mAudioManager;
	H5VideoMediaController mMediaController;
	protected int mRealAudioPercent;
	private VideoToast mToast;
	private VideoTipsDialog mTipsDialog;
	private Context mContext;
	private H5VideoGestureHintDialog mProgressGestureHintDialog;
	private H5VideoGestureHintDialog mSoundBrightGestureHintDialog;

	private int mScreenWidth;
	int mScreenHeight;
	protected float mAudioPercentPerPix;
	
	public VideoTipsController(H5VideoMediaController mediaController, Context context){
		mContext = context;
		mMediaController = mediaController;
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		initPara();
	}
	
	private void initPara() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Together with the swap below, this leaves mScreenWidth as the shorter side and
		// mScreenHeight as the longer one, whatever the orientation.
		mScreenWidth = Math.max(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		mScreenHeight = Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		
		if(mScreenHeight < mScreenWidth) {
			int temp = mScreenHeight;
			mScreenHeight = mScreenWidth;
			mScreenWidth = temp;
		}
		
		if(mScreenWidth != 0) {
			// A swipe across the whole short side covers 100%; with a 1080px side each pixel is
			// worth about 0.093%.
			mAudioPercentPerPix = 100.0f / (float) mScreenWidth;
		} else {
			mAudioPercentPerPix = 0.125f;
		}
		
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curPos = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if(maxVol != 0) {
			// Integer percentage; for example, index 7 of 15 gives 46.
			mRealAudioPercent = 100 * curPos / maxVol;
		} else {
			mRealAudioPercent = 50;
		}

	}
	
	public void adjustVolumeFromKey(boolean way) {
		if(!VideoSettingManager.getInstance().getVideoGestrueSoundAndBrightHint() && 
				mMediaController.getPlayerScreenMode() == 102){
			mMediaController.showSoundBrightGestureHintDialog();
			VideoSettingManager.getInstance().putVideoGestrueSoundAndBrightHint(true);
		}
		int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curPos = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(way) {
			// Steps one index up or down, clamped to the range 0 to maxVol.
			curPos = (curPos + 1 >= maxVol)?maxVol:(curPos + 1);
		} else {
			curPos = (curPos - 1 <= 0)?0:(curPos - 1);
		}
		try {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curPos, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} catch (IllegalArgumentException e) {
			
		}
		// The percentage comes from the requested index even if setStreamVolume threw; for
		// example, stepping from 7 to 8 of 15 gives 53%.
		mRealAudioPercent = 100 * curPos / maxVol;
		int mode = mRealAudioPercent > 0?VideoTipsController.VOLUME_TEXT_TIP : 
			VideoTipsController.VOLUME_TEXT_TIP_SILENT;
		showTextTip(mode, String.valueOf(mRealAudioPercent) + "%", false);
		// Hides the tip 2 seconds after the last key press.
		removeTips(2000);
		
	}
	
	public void changeVolumnFromGesture(float distance) {
		LogUtils.d("taoyong" ,"changeVolumnFromGesture distanceY:" + distance);
		if(distance > 0) {

			LogUtils.d(TAG,"adjustVolumnFromGesture mRealAudioPercent1" + " = " + mRealAudioPercent);
			// The extra 1 makes any nonzero movement change the volume: 46% plus a 30px swipe at
			// 0.093%/px gives 46 + 2 + 1 = 49. A distance of 0 leaves the volume alone.
			int volPercent = mRealAudioPercent + (int)(mAudioPercentPerPix * Math.abs(distance)) + 1;
			
			adjustVolumnFromGesture(volPercent);	
			
		} else if(distance < 0) {
	
			LogUtils.d(TAG,"adjustVolumnFromGesture mRealAudioPercent2" + " = " + mRealAudioPercent);
			
			int volPercent = mRealAudioPercent - (int)(mAudioPercentPerPix * Math.abs(distance)) - 1;
			
			adjustVolumnFromGesture(volPercent);
				
		}	
		
		stopBrightGestureHintAnim();
		stopSoundGestureHintAnim();	
	}

	public void showTextTip(int type, String text, boolean isForward) {
		// Null or empty text shows nothing.
		if(!TextUtils.isEmpty(text)) {
			// The dialog is built with the type of the first tip and reused for later tips of any
			// type until it is dropped.
			if(mTipsDialog==null)
				mTipsDialog =  new VideoTipsDialog(mMediaController, mMediaController.getActivityContext(), type);
			if(!mTipsDialog.isShowing()){
				mTipsDialog.show();
			}

			String imageid = "";
			switch(type) {
			case VOLUME_TEXT_TIP:
				imageid = "video_sound_hint";
				break;
			case VOLUME_TEXT_TIP_SILENT:
				imageid = "video_sound_no_hint";
				break;
			case BRIGHTNESS_TEXT_TIP:
				imageid = "video_brightness_hint";
				break;
			case PLAY_PROGRESS_TEXT_TIP:
				imageid = isForward ? "video_fast_forward" : "video_fast_back";
				break;
			// An unknown type leaves imageid empty.
			default:
				break;
			}
			mTipsDialog.updateTextTip(text, imageid);

		}

	}
	
	public void removeTips(int delay) {
		// Cancelling the pending fade first restarts the timer, so only the latest delay counts.
		mHandler.removeMessages(TEXT_TIP_FADE_OUT);
		mHandler.sendEmptyMessageDelayed(TEXT_TIP_FADE_OUT, delay);
	}
	
	public void stopBrightGestureHintAnim() {
		
	}
	
	public void stopSoundGestureHintAnim() {
		
	}
	
	public void stopSeekGestureHintAnim() {
		
	}
	
	public void adjustVolumnFromGesture(int volumn) {
		if(!VideoSettingManager.getInstance().getVideoGestrueSoundAndBrightHint()) {
			VideoSettingManager.getInstance().putVideoGestrueSoundAndBrightHint(true);
		}
		if(volumn > 100) {
			volumn = 100;
		}if(volumn < 0) {
			volumn = 0;
		}
				
		int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curPos = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Percentages 1 to 7 map to index 1, so a small nonzero value does not round down to mute;
		// with 15 steps, 5% would otherwise give index 0, while 49% gives index 7.
		if(volumn > 0 && volumn < 8){
			curPos = 1;
		}else{
			curPos = volumn * maxVol / 100;
		}
		
		// The unrounded percentage is kept, so successive gestures build on it rather than on the
		// coarser stream index.
		mRealAudioPercent = volumn;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curPos, 8);
		int mode = mRealAudioPercent > 0 ? VideoTipsController.VOLUME_TEXT_TIP : 
			VideoTipsController.VOLUME_TEXT_TIP_SILENT;
		showTextTip(mode, String.valueOf(volumn) + "%", false);
		
	}

	public void showToast(String toast){
		// Only one toast is shown at a time; any toast already showing is dismissed before the new
		// one appears.
		if(mToast != null && mToast.isShowing())mToast.dismiss();
		mToast = new VideoToast(mMediaController,mMediaController.getActivityContext(), toast);
		mToast.show();
	}
	
	public void showSoundBrightGestureHintDialog() {
		if(mSoundBrightGestureHintDialog == null) {
			mSoundBrightGestureHintDialog = new H5VideoGestureHintDialog(mMediaController.getActivityContext(),
					mMediaController, 0);
		}
		
		mSoundBrightGestureHintDialog.show();
	}
	
	public void showProgressGestureHintDialog() {
		if(mProgressGestureHintDialog == null) {
			mProgressGestureHintDialog = new H5VideoGestureHintDialog(mMediaController.getActivityContext(),
					mMediaController, 1);
		}
		
		mProgressGestureHintDialog.show();
	}
	
	public void closeGestureHintDialog(){
		// A hint dialog is dropped only if it was showing; a hidden one is kept for reuse.
		if(mProgressGestureHintDialog != null && mProgressGestureHintDialog.isShowing()) {
			mProgressGestureHintDialog.dismiss();
			mProgressGestureHintDialog = null;
		}
		if(mSoundBrightGestureHintDialog != null && mSoundBrightGestureHintDialog.isShowing()){
			mSoundBrightGestureHintDialog.dismiss();
			mSoundBrightGestureHintDialog = null;
		}
	}
	
	public void hideAllTips(){
		// The tips dialog is dismissed but kept, so the next showTextTip shows that same dialog
		// again.
		if(mTipsDialog!=null && mTipsDialog.isShowing())
			mTipsDialog.dismiss();
		closeGestureHintDialog();
	}
	
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog == mToast) mToast = null;
	}
	
	/**
	 * Bound to the main looper, so the fade-out runs on the UI thread whichever thread called
	 * removeTips.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case TEXT_TIP_FADE_OUT: 
				if(mTipsDialog != null && mTipsDialog.isShowing()) {
					mTipsDialog.dismiss();
					mTipsDialog = null;
				}
				break;
			default:
				break;
			}
		}
	};


}
