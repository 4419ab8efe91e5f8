/*
 * Drives subtitle display for the video player. Public calls post messages to a handler on its own
 * background thread, and that handler calls the native methods to load a subtitle source, look up
 * the entry for the current playback time and switch tracks, then passes the text to the player. A
 * timing loop keeps re-posting the time message: it waits until the next entry starts, shows it,
 * and schedules a hide at its end, and the hide posts the time message again. Pause stops the loop
 * by clearing pending messages and play restarts it, while the view is created, sized and removed
 * through the player.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.SubtitleTextView;

import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class SubtitleController
{
	private static final String TAG = "SubtitleController";
	
	private EventHandler mEventHandler = null;
	private HandlerThread mHandlerThread = null;
	/**
	 * Buffer the native lookup fills with the current entry's bytes; it is one byte longer than
	 * the maximum length passed in, and mSutitleLen holds how many bytes are valid.
	 */
	byte[] mSubtitleData = null;
	int mSutitleLen = 0;

	/**
	 * Raw result of the native source call: positive means subtitles loaded (hundreds digit is the
	 * default track, the rest the count), negative means an unsupported format, and zero means
	 * none. The public control methods do nothing until it is positive.
	 */
	int mSubFilesNum = 0;
	/**
	 * In/out array shared with the native lookup. Slot 0 goes in as the frame rate and comes back
	 * as the entry start, slot 1 is the entry end, and slot 2 is positive for UTF-8 text. Start
	 * and end of -1 mean no current entry.
	 */
	int[] mOutArray = new int[5];
	private SubtitleTextView mSubtitleView;
	private Context mContext;
	private H5VideoPlayer mPlayer = null;
	/**
	 * True until the current entry has been shown once, so later ticks inside the same entry don't
	 * show it again.
	 */
	boolean mCurSubNeedShow = true;
	boolean mIsUnicode = false;
	int mDelayTime = 50;
	/**
	 * Selected track, counted from 1; zero or below keeps the timing loop from running.
	 */
	int mCurSubtitleIdx = -1;

	/**
	 * Starts as STATUS_PLAY, so the loop schedules follow-up ticks before any setPlay call.
	 */
	int mStatus = 2;
	int mFrameRate = 0;
	int mPreTimeStamp = -1;
	
	static final int ON_SUBTITLE_SOURCE = 1;
    static final int ON_SUBTITLE_TIME = 2;
    static final int ON_SUBTITLE_PAUSE = 3;
    static final int ON_SUBTITLE_RELEASE = 4;
    static final int ON_SUBTITLE_RESET = 5;
    static final int ON_SUBTITLE_DELAY = 6;
    static final int ON_SUBTITLE_HIDE = 7;
    static final int ON_SUBTITLE_SWITCH = 8;
    static final int ON_SUBTITLE_PLAY = 9;
    
    static final int SUBTITLE_MAX_LEN = 1000;
    static final int STATUS_PAUSE = 1;
    static final int STATUS_PLAY = 2;
    
    private native int setSubDataSource(String path) throws IOException;
    private native int getSubtitleByTime(byte[] bytesSubtitle, int strMaxLen, int timeStamp, boolean nextSub, int[] outArray);
    private native int switchSubSource(int idx);
    private native void interruptScan();
    private native void releaseSubSource();
    
	public SubtitleController(Context c, H5VideoPlayer player)
	{
		mContext = c;
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		// The thread is started first because getLooper hands back its looper only once the
		// running thread has prepared it.
		mEventHandler =new EventHandler(mHandlerThread.getLooper());
		mSubtitleData = new byte[SUBTITLE_MAX_LEN+1];
		mPlayer = player;
		// No current entry, so the first tick falls into the lookup branch.
		mOutArray[0] = -1;
		mOutArray[1] = -1;
		mIsUnicode = false;
		mFrameRate = 0;
	}
	
	public void showTextSubtitle(String text)
	{
		// Empty text, or a player without a created video view, only hides the view, so it can be
		// shown again without being re-created.
		if(!mPlayer.mVideoViewCreate || text.length() <= 0 || mPlayer.getVideoView() == null)
		{
			hideSubtitleView();
            return;
		}
		addSubtitleView();
		mSubtitleView.setText(text);
	}
	
	public void addSubtitleView()
	{
		// The view is created on first use and anchored to the bottom of the player with a margin.
		// It is sized once here if sizing is still pending and the video view exists.
		if(mSubtitleView == null)
        {
			mSubtitleView = new SubtitleTextView(mContext);
			mSubtitleView.setId(54);
			FrameLayout.LayoutParams subtitleParams = new FrameLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			subtitleParams.setMargins(0, 0, 0, TESResources.getDimensionPixelSize("video_dp_14"));
			subtitleParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
			mPlayer.addView(mSubtitleView, subtitleParams);
			if(mNeedAdjustSize && mPlayer.getVideoView() != null)
			{
				int screenwidth = VideoManager.getInstance().getWidth();
				LogUtils.d(TAG, "screenwidth" + screenwidth);
				adjustSubtitleSize(screenwidth);
			}
        } else
        {
        	mSubtitleView.setVisibility(View.VISIBLE);
        }
	}
	
	public void removeSubtitleView()
	{
		if(mSubtitleView != null)
        {
            // Only a view that has a parent is detached and dropped; a parentless view stays
            // referenced.
            if(mSubtitleView.getParent() != null)
            {
            	mPlayer.removeView(mSubtitleView);
            	mSubtitleView = null;
            }
        }
	}
	
	public void hideSubtitleView()
	{
		if(mSubtitleView != null)
			mSubtitleView.setVisibility(View.INVISIBLE);
	}
	
	public TextView getSubtitleView()
	{
		return mSubtitleView;
	}
	
	/**
	 * Picks a base text size (20, 18 under 1000 wide, 16 under 700, four fifths of that for
	 * portrait) and base paddings, scales each by screenwidth/videowidth, then clamps. Example:
	 * video 640x360 and screen 1280 give size 16 scaled to 32, clamped to 20; horizontal padding
	 * 80 clamped to 40; vertical padding 8 clamped to 4.
	 */
	private void adjustSubtitleSize(int screenwidth)
	{
		if(mSubtitleView == null || mPlayer.getTotalSubtitles() <= 0)
			return;
		// The flag is cleared before sizing so later ticks don't repeat it;
		// setAdjustSubtitleSizeFlag re-arms it.
		mNeedAdjustSize = false;
		int videowidth = VideoManager.getInstance().getWidth();
		int videoheight = VideoManager.getInstance().getHeight();
		float txtSize = 20f;
		int hpdding = 40;
		int vpdding = 4;
		if(videowidth < 1000)
			txtSize = 18f;
		if(videowidth < 700)
			txtSize = 16f;
		if(videowidth < videoheight) 
		{
			txtSize = 4*txtSize/5;
			hpdding = 25;
			vpdding = 3;
		}
		txtSize = screenwidth*txtSize/videowidth;
		// The negated comparison also sends a NaN size to the floor of 10.
		if(!(txtSize > 10))
			txtSize = 10;
		if(txtSize > 20)
			txtSize = 20;
		
		hpdding = screenwidth*hpdding/videowidth;
		if(hpdding <= 5)
			hpdding = 5;
		if(hpdding > 40)
			hpdding = 40;
		vpdding = screenwidth*vpdding/videowidth;
		if(vpdding <= 0)
			vpdding = 1;
		if(vpdding > 4)
			vpdding = 4;
		LogUtils.d(TAG, "adjustSubtitleSize:" + txtSize + ", " + hpdding + ", " + vpdding);
		mSubtitleView.setPadding(hpdding, vpdding, hpdding, vpdding);
		mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
	}
	
	/**
	 * Always returns 0 at once; the real load result reaches the player later through
	 * setSubtitleCount or a toast.
	 */
	public int setDataSource(String path)
	{
		LogUtils.d(TAG, "setDataSource:" + path);
		sendMessage(ON_SUBTITLE_SOURCE, 0, path);
		return 0;
	}
	
	public void releaseNativeSubSource()
	{
		LogUtils.d(TAG, "releaseNativeSubSource");
		// Called directly on the caller's thread so a native scan running on the worker can stop;
		// the release message then frees the source and quits the thread.
		interruptScan();
		sendMessage(ON_SUBTITLE_RELEASE, 0, null);
	}
	
	/**
	 * Removes any pending message of the same kind first, so only the latest request of each kind
	 * waits. For example, two quick switchSubtitle calls leave only the second index pending.
	 */
	private void sendMessage(int what, int arg1, Object obj) 
	{
        if (mEventHandler != null) 
        {
        	mEventHandler.removeMessages(what);
            Message m = mEventHandler.obtainMessage(what, arg1, 0);
            m.obj = obj;
            mEventHandler.sendMessage(m);
        } 
    }
	
	public void seekReset()
	{
		if(mSubFilesNum > 0)
		{
			LogUtils.d(TAG, "seekReset");
			sendMessage(ON_SUBTITLE_RESET, 0, null);
		}
	}
	
	public void switchSubtitle(int idx)
	{
		if(mSubFilesNum > 0)
		{
			LogUtils.d(TAG, "switchSubtitle");
			sendMessage(ON_SUBTITLE_SWITCH, idx, null);
		}
	}
	
	public void setPause()
	{
		if(mSubFilesNum > 0)
		{
			LogUtils.d(TAG, "setPause");
			sendMessage(ON_SUBTITLE_PAUSE, 0, null);
		}
	}
	
	public void setPlay()
	{
		if(mSubFilesNum > 0)
		{
			LogUtils.d(TAG, "setPlay");
			sendMessage(ON_SUBTITLE_PLAY, 0, null);
		}
	}
	
	/**
	 * Dropping the delayed-show, tick and hide messages stops the timing loop until something
	 * posts a tick again.
	 */
	private void removeShowSubtitleMsg()
	{
		if(mEventHandler != null)
		{
			mEventHandler.removeMessages(ON_SUBTITLE_DELAY);
			mEventHandler.removeMessages(ON_SUBTITLE_TIME);
            mEventHandler.removeMessages(ON_SUBTITLE_HIDE);
		}
	}
	
	boolean mNeedAdjustSize = true;
	public void setAdjustSubtitleSizeFlag()
	{
		mNeedAdjustSize = true;
	}
	
	/**
	 * Runs on the worker thread, so every native call happens there; timeStamp keeps the position
	 * from the previous tick.
	 */
	private class EventHandler extends Handler
	{
		int timeStamp = -1;
		public EventHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
        public void handleMessage(Message msg)
		{
			switch (msg.what)
            {
			// Example: a native result of 305 selects track 3 of 5, while a result of 5 has no
			// hundreds digit and falls back to track 1 of 5.
			case ON_SUBTITLE_SOURCE:
				try {
					mSubFilesNum = setSubDataSource(msg.obj.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(mSubFilesNum > 0)
				{
					// hundreds carry the default subtitle index, the rest the subtitle count
					mCurSubtitleIdx = mSubFilesNum/100;
					if(mCurSubtitleIdx <= 0)
						mCurSubtitleIdx = 1;
					if(mPlayer != null)
						mPlayer.setSubtitleCount(mSubFilesNum%100, mCurSubtitleIdx);
					// Starts the timing loop.
					sendEmptyMessage(ON_SUBTITLE_TIME);
				} else if(mSubFilesNum < 0)
				{
					if(mPlayer != null)
						mPlayer.sendMakeText(TESResources.getString("video_subtitle_format_not_support"));
				} else
				{
					mCurSubtitleIdx = -1;
					if(mPlayer != null)
						mPlayer.setSubtitleCount(0, mCurSubtitleIdx);
				}
			break;
			case ON_SUBTITLE_TIME:	
				if(mPlayer != null && mCurSubtitleIdx > 0)
				{
					if(mNeedAdjustSize && mPlayer.getVideoView() != null)
					{
						final int screenwidth = VideoManager.getInstance().getWidth();
						LogUtils.d(TAG, "screenwidth" + screenwidth);
						// The view is sized on the main thread, which owns it.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								adjustSubtitleSize(screenwidth);
							}
						});
					}
					// The old position is kept before reading the new one so a backward jump can
					// be detected.
					mPreTimeStamp = timeStamp;
					timeStamp = mPlayer.getCurrentPosition();
					// Until playback reports a positive position, the tick retries every 200 ms.
					if(timeStamp <= 0)
					{
						sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
						return;
					}
					LogUtils.d(TAG, "currentTime:" + timeStamp + ", start:" + mOutArray[0] + ", end:" + mOutArray[1]);
					// A position below the previous one, as after a backward seek, clears the
					// current entry and the shown text so the lookup runs again.
					if(mPreTimeStamp > 0 && mPreTimeStamp > timeStamp)
					{
						mOutArray[0] = -1;
						mOutArray[1] = -1;
						mPlayer.showSubtitle("");
					}
					// The frame rate is read once it is positive and goes to the native lookup
					// through slot 0.
					if(mFrameRate <= 0)
						mFrameRate = mPlayer.getFrameRate();
					// Inside the current entry. Example: entry 1000 to 3000 at time 1500 shows the
					// text once and schedules a hide after 1500 ms; later ticks just poll every
					// 200 ms.
					if(timeStamp >= mOutArray[0] && timeStamp <= mOutArray[1])
					{
						if(mCurSubNeedShow)
						{
							mCurSubNeedShow = false;
							LogUtils.d(TAG, "need showSubtitle currentTime:" + timeStamp + ", start:" + mOutArray[0] + ", end:" + mOutArray[1]);
	                        if(mIsUnicode)
	                        	mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "UTF-8"));
	                        else
	                        	mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "GB2312"));
	                        if(mStatus == STATUS_PLAY)
	                        	sendEmptyMessageDelayed(ON_SUBTITLE_HIDE, mOutArray[1] - timeStamp);
						}else
						{
							if(mStatus == STATUS_PLAY)
							{
								mDelayTime = mOutArray[1] - timeStamp;
								mDelayTime = mDelayTime > 200 ? mDelayTime : 200;
								sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
							}
						}
					} else if(timeStamp < mOutArray[0])
					{
						if(mStatus == STATUS_PLAY)
						{
							mDelayTime = mOutArray[0] - timeStamp;
							mDelayTime = mDelayTime > 50 ? mDelayTime : 50;
							sendEmptyMessageDelayed(ON_SUBTITLE_TIME, mDelayTime);
						}
					} else
					{
						// Past the entry end, the next entry is fetched.
						mCurSubNeedShow = true;
						mOutArray[0] = mFrameRate;
						// Returns the text length. Zero means no entry yet, retried after 100 ms;
						// a negative result posts nothing, so the loop stays idle until another
						// message restarts it.
						mSutitleLen = getSubtitleByTime(mSubtitleData, SUBTITLE_MAX_LEN, timeStamp, true, mOutArray);
						if(mSutitleLen > 0)
                        {
                            if(mOutArray[2] > 0)
                            {
                            	mIsUnicode  = true;
                            	LogUtils.d(TAG, "mSubtitleData:" + EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "UTF-8"));
                            }
                            else
                            {
                            	mIsUnicode = false;
                            	LogUtils.d(TAG, "mSubtitleData:" + EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "GB2312"));
                            }
                            // An entry still in the future is posted as a delayed show 50 ms past
                            // its start; start 8000 at time 7000 waits 1050 ms.
                            if(timeStamp < mOutArray[0])
                            {
                            	Message m = obtainMessage(ON_SUBTITLE_DELAY, 0, 0);
                            	if(mIsUnicode)
                            		m.obj = EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "UTF-8");
                            	else
                            		m.obj = EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "GB2312");
                            	if(mStatus == STATUS_PLAY)
                            		sendMessageDelayed(m, mOutArray[0] - timeStamp + 50);
                            } else
                            {
                            	// An entry already under way is shown now and hidden at its end.
                            	mCurSubNeedShow = false;
                            	LogUtils.d(TAG, "showSubtitle currentTime:" + timeStamp + ", start:" + mOutArray[0] + ", end:" + mOutArray[1]);
	                            if(mIsUnicode)
	                            	mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "UTF-8"));
	                            else
	                            	mPlayer.showSubtitle(EncodingUtils.getString(mSubtitleData, 0, mSutitleLen, "GB2312"));
	                            if(mStatus == STATUS_PLAY)
	                            	sendEmptyMessageDelayed(ON_SUBTITLE_HIDE, mOutArray[1] - timeStamp);
                            }
                        } else
                        {
                        	if(mSutitleLen == 0)
                        	{
                        		if(mStatus == STATUS_PLAY)
        							sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 100);
                        	}
                        }
					}
				}
			break;
			case ON_SUBTITLE_PAUSE:
				// With status paused, the branches above stop re-posting.
				mStatus = STATUS_PAUSE;
				if(mCurSubtitleIdx > 0)
					removeShowSubtitleMsg();
			break;
			// After a seek, the entry and text are cleared and the loop restarts in 200 ms.
			case ON_SUBTITLE_RESET:
				mOutArray[0] = -1;
				mOutArray[1] = -1;
				removeShowSubtitleMsg();
				if(mPlayer != null)
					mPlayer.showSubtitle("");
				if(mCurSubtitleIdx > 0)
					sendEmptyMessageDelayed(ON_SUBTITLE_TIME, 200);
			break;
			case ON_SUBTITLE_DELAY:
				if(mPlayer != null)
				{
					mCurSubNeedShow = false;
					LogUtils.d(TAG, "showSubtitle, start:" + mOutArray[0] + ", end:" + mOutArray[1]);
					mPlayer.showSubtitle((String)msg.obj);
				}
				// The hide waits for the entry's full length, end minus start.
				sendEmptyMessageDelayed(ON_SUBTITLE_HIDE, mOutArray[1] - mOutArray[0]);
			break;
			// Clearing the text and ticking at once makes the loop fetch the following entry.
			case ON_SUBTITLE_HIDE:
				if(mPlayer != null)
					mPlayer.showSubtitle("");
				if(mCurSubtitleIdx > 0)
					sendEmptyMessage(ON_SUBTITLE_TIME);
			break;
			case ON_SUBTITLE_SWITCH:
				mOutArray[0] = -1;
				mOutArray[1] = -1;
				removeShowSubtitleMsg();
				if(mPlayer != null)
					mPlayer.showSubtitle("");
				// arg1 carries the track; zero or below leaves the loop stopped with nothing
				// shown.
				mCurSubtitleIdx = (Integer)msg.arg1;
				if(mCurSubtitleIdx > 0)
				{
					if(switchSubSource(mCurSubtitleIdx) < 0)
					{
						if(mPlayer != null)
							mPlayer.sendMakeText(TESResources.getString("video_subtitle_format_not_support"));
					} else
					{
						sendEmptyMessage(ON_SUBTITLE_TIME);
					}
				}
			break;
			case ON_SUBTITLE_RELEASE:
				releaseSubSource();
				// Quitting the looper discards messages still queued, so nothing runs after
				// release.
				mHandlerThread.quit();
			break;
			case ON_SUBTITLE_PLAY:
				mStatus = STATUS_PLAY;
				if(mCurSubtitleIdx > 0)
					sendEmptyMessage(ON_SUBTITLE_TIME);
                break;
			default:
				break;
            }
		}
	}
}
