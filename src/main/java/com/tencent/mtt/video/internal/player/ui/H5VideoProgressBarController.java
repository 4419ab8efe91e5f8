/*
 * Drives a video panel's progress bar, loading indicator and error tips from player callbacks.
 * Callers report player state through updateUIState and event methods such as onPlay, onPause and
 * showErrorInfo, and these funnel into enterLoadingStatus. That method keeps the current and
 * previous centre status, starts or stops refresh timers and sets the panel's loading mode. Every
 * visible change edits one of two shared status objects, one for progress and one for loading, and
 * pushes it to the panel view. A Handler-based timer runs a one-second chain for playback position
 * and download-rate text. A separate 100 ms chain animates a simulated loading percent while the
 * player waits to play.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusLoading;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusProgress;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;

import java.util.Formatter;
import java.util.Locale;

public class H5VideoProgressBarController {
    /*Progress Bar*/
    public static final int PROGRESS_POSTDELAY_TIME = 100;
    /**
     * Library download progress is squeezed into 0..60 of the loading bar. Video loading that
     * follows a download is then mapped into the range above 60.
     */
    protected static final int SO_LOADING_MAX_PERCENT = 60;
    private static final String TAG = "H5VideoProgressBarController";
    private static final int START_PERCENT = 0;
    public static final String mWaitForPlaytext =
            TESResources.getString("video_progress_wait_for_play");
    /**
     * Once the simulated percent reaches this value in the 90 or enough phase, the loading speed
     * state moves to WAIT and the animation stops on the next percent report.
     */
    private static final int LOADING_WAIT_TO_PLAY_PHASE99 = 99;
    public static final int LOADING_TYPE_UNKNOWN = -1;
    public static final int LOADING_TYPE_DOWNLOAD_SO = 0;
    public static final int LOADING_TYPE_WAIT_TO_PLAY = 1;
    public static final int LOADING_TYPE_WAIT_CACHE = 2;
    public static final int LOADING_TYPE_INIT_SO = 3;
    public static final int LOADING_TYPE_SNIFF_SRC_URL = 4;
    public static final int LOADING_TYPE_NOT_SHOWN = 5;
    public static final int LOADING_TYPE_WAIT_DECODE = 6;
    public static final int LOADING_TYPE_CONNECT_EXCEPTION = 7;

    public static final int STATUS_CENTER_INIT_BEFORE = 0;
    public static final int STATUS_CENTER_INIT_SO = 1;
    public static final int STATUS_CENTER_DOWNLOADSO = 2;
    public static final int STATUS_CENTER_LOADING_DATA = 3;
    public static final int STATUS_CENTER_PLAY = 4;
    public static final int STATUS_CENTER_PAUSE = 5;
    public static final int STATUS_CENTER_SEEK = 6;
    public static final int STATUS_CENTER_ERROR = 7;
    public static final int STATUS_CENTER_COMPLETE = 8;
    public static final int STATUS_CENTER_UNKNOWN = -1;
    public static final int MSG_SHOW_BUFFERING_PROGRESS = 101;
    public static final int MSG_VIDEO_NO_DATA_TIPS = 100;
    public static final int MSG_SHOW_SNIFF_FAILED_TIPS = 102;
    public static final int MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME = 103;
    private static final int MSG_LOADING_WHEN_START_PREPARE = 104;
    /**
     * The loading speed states are compared by order as well as by equality: any value at or above
     * VIDEO_LOADING_STATE_WAIT makes setVideoLoadingPercentText stop the percent animation, so
     * WAIT and STOP must stay the two highest.
     */
    private static final byte VIDEO_LOADING_STATE_PHASE0 = 0;
    private static final byte VIDEO_LOADING_STATE_PHASE90 = 1;
    private static final byte VIDEO_LOADING_STATE_PHASE_ENOUGH = 2;
    private static final byte VIDEO_LOADING_STATE_WAIT = 3;
    private static final byte VIDEO_LOADING_STATE_STOP = 4;
    public static final int UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK = 0;
    public static final int UI_ERROR_TYPE_UPDATE_SO_ERROR = 1;
    public static final int UI_ERROR_TYPE_ERROR_WHEN_PLAYING = 2;
    public static final int UI_ERROR_TYPE_PLAY_INVALID_URL = 3;
    public static final int UI_ERROR_TYPE_SDCARD_NO_SPACE = 4;
    public static final int UI_ERROR_TYPE_LOAD_SO_ERROR = 5;
    public static final int UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL = 6;
    public static final int UI_ERROR_TYPE_NO_SO_NOTSUPPORT = 7;
    public static final int UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD = 8;
    public static final int UI_ERROR_TYPE_SDCARD_ERROR = 9;
    public static final int UI_ERROR_TYPE_VIDEO_NOT_SUPPORT = 10;
    public static final int UI_ERROR_TYPE_NO_SDCARD = 11;
    public static final int UI_ERROR_TYPE_REQ_EPISODES_FAILED = 12;
    public static final int UI_ERROR_TYPE_VIDEO_FILE_INVALID = 13;
    public static final int UI_ERROR_TYPE_WUP_UPDATE_FAILED = 14;
    public static final int UI_ERROR_TYPE_DATA_DIR_NOSPACE = 15;
    public static final int UI_ERROR_TYPE_SNIFF_FAILED_TIPS = 16;

    private H5VideoMediaController mMediaController;
    private H5VideoPlayer mPlayerController;
    private VideoMediaControllerView mPanelView;
    /**
     * Last key passed to updateLoadingType. LOADING_TYPE_WAIT_TO_PLAY is the only value under
     * which the 100 ms tick advances the simulated percent.
     */
    int mLoadingType = LOADING_TYPE_UNKNOWN;
    public boolean mIsNeedRetryStartPlay = false;
    /**
     * Speed of the simulated loading bar in percent per millisecond. updateLoadingPercentUI
     * multiplies it by mCostTime.
     */
    private float mCurrProcessRate = 0.05F;
    private byte mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE0;
    private long mStartLoadingTime;
    /**
     * Virtual elapsed milliseconds of the animation. The displayed percent is mCostTime times
     * mCurrProcessRate, so resetting it to a new value moves the animation's position.
     */
    private long mCostTime = 0;
    /**
     * Fixed start time of the current animation, used to measure the total load time when the
     * speed is recalculated. mStartLoadingTime, by contrast, advances on every tick.
     */
    private long mConstStartLoadingTime = 0;
    private long mCurrTime = 0;
    private long mUseTime = 0;
    ProgressRefreshTimer mRefreshTimer = new ProgressRefreshTimer();
    private int mLoadingStatus = STATUS_CENTER_UNKNOWN;
    /**
     * Status held before the latest enterLoadingStatus change. It lets later steps tell that a
     * library download came first and offset the percent past SO_LOADING_MAX_PERCENT.
     */
    private int mLoadingLastStatus = -1;
    /**
     * Holds either a UI_ERROR_TYPE constant or a raw negative player error code. Player state 8 in
     * updateUIState replays it through switchErrorUi.
     */
    public int mUiErrorType;
    public boolean mIsCanNotRetry;
    public boolean mIsNeedRetryDownloadSO;
    private StringBuilder mTempStringBuiler = new StringBuilder();
    private long mLastRateUpdateTime = 0;
    /**
     * The same two instances are mutated and passed to the panel on every update, so a field set
     * here stays visible in later pushes until something overwrites it.
     */
    private VideoMediaControllerStatusProgress mProgressStatusData;
    private VideoMediaControllerStatusLoading mLoadingStatusData;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this controller. Events sent from elsewhere are therefore handled on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_NO_DATA_TIPS:
                    if (mPlayerController.isQVodPlayer()) {
                        //连接离线缓存时间比较长,使用独立的提示文本
                        mMediaController.makeText(
                                TESResources.getString("video_no_data_qvod_tips"));
                    } else if (!mPlayerController.isLiveStreaming() && !mPlayerController.isLocalVideo()) {
                        mMediaController.makeText(TESResources.getString("video_no_data_tips"));
                    }
                    break;
                case MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME:
                    updateVideoLoadingViewLoadingFirstFrame();
                    break;
                case MSG_SHOW_BUFFERING_PROGRESS:
                    // The buffer percentage arrives boxed as msg.obj and is scaled to the 0..1000
                    // secondary-progress range. For example, 98 gives 980 and is kept, while 99
                    // gives 990 and is snapped to 1000 so a nearly full buffer draws as full.
                    int percent = (Integer) msg.obj * 10;
                    if (percent > 980) {
                        percent = 1000;
                    }
                    setSecondaryProgress(percent);
                    break;
                case MSG_SHOW_SNIFF_FAILED_TIPS:
                    switchErrorUi(UI_ERROR_TYPE_SNIFF_FAILED_TIPS, "", true);
                    mMediaController.showPanel();
                    break;
                case MSG_LOADING_WHEN_START_PREPARE:
                    // The message was posted 500 ms earlier from player state 7. Re-reading the
                    // state here shows the loading UI only if the player is still in that state.
                    if (mPlayerController.getPlayerState() == 7) {
                        enterLoadingStatus(H5VideoProgressBarController.STATUS_CENTER_INIT_SO);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The Formatter appends into mFormatBuilder, so stringForTime must clear the builder before
     * each use or earlier text would be returned too.
     */
    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    Runnable mUpdateRateRunnable;

    public H5VideoProgressBarController(H5VideoMediaController mediaController,
                                        H5VideoPlayer playerController, VideoMediaControllerView panelView) {
        mMediaController = mediaController;
        mPlayerController = playerController;
        mPanelView = panelView;
        mProgressStatusData = new VideoMediaControllerStatusProgress();
        mLoadingStatusData = new VideoMediaControllerStatusLoading();
    }

    /**
     * Progress values use a 0..1000 scale, matching updateProgressUI and the buffering message.
     */
    void setSecondaryProgress(int pos) {
        LogUtils.d(TAG, "setSecondaryProgress pos = " + pos);
        mProgressStatusData.secondProgress = pos;
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }

    void setProgress(int pos) {
        LogUtils.d(TAG, "setProgress pos = " + pos);
        mProgressStatusData.progress = pos;
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }

    /**
     * Only acts while the library download status is active. For example, 50 maps to 50*60/100 =
     * 30, 100 maps to 60, and an input of 120 gives 72, which is capped at 60.
     */
    public void updateSoPercent(int percent) {
        if (mLoadingStatus == STATUS_CENTER_DOWNLOADSO) {
            percent = percent * SO_LOADING_MAX_PERCENT / 100;
            if (percent > SO_LOADING_MAX_PERCENT) {
                percent = SO_LOADING_MAX_PERCENT;
            }
            mLoadingStatusData.loadingPercent = percent;
            mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        }
    }

    public void updateVideoLoadingPercent(int percent) {
        LogUtils.d(TAG, " updateVideoLoadingPercent progress = " + percent);
        // A download status just before loading means the bar already holds up to 60. A negative
        // value is clamped to 0 first, so the mapped result is never below 60. For example, 40
        // gives 40/4 + 60 = 70 and 100 gives 85.
        if (mLoadingLastStatus == H5VideoProgressBarController.STATUS_CENTER_DOWNLOADSO) {
            // the SO download already used the first part of the bar
            percent = Math.max(percent, 0);
            int p = (percent) / 4 + H5VideoProgressBarController.SO_LOADING_MAX_PERCENT + 0;
            setVideoLoadingPercentText(p, mPlayerController.getPlayerState());
        } else {
            setVideoLoadingPercentText(percent, mPlayerController.getPlayerState());
        }
    }

    /**
     * Handles both real percents and signals: 90 and negative values recalculate the animation
     * speed, while any other value is shown only if it is higher than the current one. Values
     * above 100 are capped first.
     */
    public void setVideoLoadingPercentText(int percent, int playerState) {
        if (percent > 100) {
            percent = 100;
        }
        // Once the bar is in WAIT or STOP, further reports only stop the percent animation and
        // change nothing else.
        if (mLoadingSpeedState >= VIDEO_LOADING_STATE_WAIT) //已经接近完成
        {
            mRefreshTimer.stopLoadingPercentSchedule();
        } else {
            // The rate recalculation is skipped for the QVOD player type, whose reports fall to
            // the plain set-if-higher branch.
            if ((percent == 90 || percent < 0)
                    && mPlayerController.getPlayerType() != IMediaPlayer.PlayerType.QVOD_PLAYER) {
                long dur =
                        (System.currentTimeMillis() - mConstStartLoadingTime);//已经加载的总时间
                if (percent == 90) {
                    if (dur != 0) {
                        // The speed is chosen so the remaining distance is covered at nine times
                        // the average pace so far. For example, with 60 shown after 20000 ms,
                        // 9*40/20000 = 0.018 percent per ms, which is 1.8 percent per 100 ms tick.
                        mCurrProcessRate =
                                9.0F * (100 - mLoadingStatusData.loadingPercent) / dur;
                    }
                    mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE90;
                } else if (percent == -2) {
                    if (dur != 0) {
                        // A -2 report sets a slow speed of 10 percent over the whole load time so
                        // far, then marks the enough phase.
                        mCurrProcessRate = 10.0F / dur;
                    }
                    mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE_ENOUGH;
                } else if (percent == -1) {
                    // A -1 report keeps the current speed but switches the loading text to the
                    // connection-exception message.
                    updateLoadingType(LOADING_TYPE_CONNECT_EXCEPTION, mLoadingStatus, null);
                }
                // Back-computes the virtual elapsed time so that mCostTime * mCurrProcessRate
                // equals the percent already shown. With 60 shown at 0.018 per ms this gives about
                // 3333, so the next tick continues from 60 rather than jumping.
                mCostTime = (long) (mLoadingStatusData.loadingPercent / mCurrProcessRate);
                // The animation is restarted only in the wait-to-play loading type, which is the
                // only type that updateLoadingPercentUI advances.
                if (mLoadingType == LOADING_TYPE_WAIT_TO_PLAY) {
                    mRefreshTimer.startLoadingPercentSchedule();
                }
            } else {
                // A lower report never moves the bar backwards.
                if (percent > mLoadingStatusData.loadingPercent) {
                    setPercent(percent);
                }
            }
        }
    }

    /**
     * Chooses the attach text from the pair of status and key, stores the key as mLoadingType and
     * pushes the loading data. Pairs not listed leave the text empty.
     */
    public void updateLoadingType(int key, int status, String message) {
        LogUtils.d(TAG, "updateLoadingType " + key + " " + message);
        String wrapText = "";
        if (status == STATUS_CENTER_INIT_SO || status == STATUS_CENTER_DOWNLOADSO) {
            if (status == STATUS_CENTER_DOWNLOADSO && key == LOADING_TYPE_DOWNLOAD_SO) {
                if (mPlayerController.getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER) {
                    wrapText = mWaitForPlaytext;
                } else {
                    wrapText = TESResources.getString("video_download_message");
                }
            } else if (key == LOADING_TYPE_INIT_SO) {
                // keep the text of a loading type that is already shown
                if (mLoadingType != -1) {
                    return;
                }
                wrapText = TESResources.getString("video_progress_wait_for_init");
            }
        } else if (status == STATUS_CENTER_LOADING_DATA) {
            if (key == LOADING_TYPE_SNIFF_SRC_URL) {
                // For the sniff key, the caller's message is shown as given, which is how
                // updateUIState shows the wait-for-play or HD-switching text.
                wrapText = message;
            } else if (key == LOADING_TYPE_WAIT_TO_PLAY) {
                // The wait text includes the current download speed. updateLoadingPercentUI
                // refreshes it about once per second.
                wrapText = getWaitPlayText();
            } else if (key == LOADING_TYPE_CONNECT_EXCEPTION) {
                wrapText = TESResources.getString("video_progress_connect_excepiton");
            }
        } else if (status == STATUS_CENTER_PAUSE) {
            wrapText = "";
        } else if (status == STATUS_CENTER_SEEK) {
            if (key == LOADING_TYPE_WAIT_TO_PLAY) {
                // During a seek, an empty or null message falls back to the shared wait-for-play
                // text.
                if (TextUtils.isEmpty(message)) {
                    wrapText = mWaitForPlaytext;
                } else {
                    wrapText = message;
                }
            } else if (key == LOADING_TYPE_WAIT_CACHE) {
                wrapText = "";
            } else if (key == LOADING_TYPE_WAIT_DECODE) {
                wrapText = TESResources.getString("video_progress_wait_for_decode");
            } else {
                wrapText = "";
            }
        } else if (status == STATUS_CENTER_PLAY) {
            if (key == LOADING_TYPE_UNKNOWN) {
                wrapText = "";
            }
        } else if (status == STATUS_CENTER_COMPLETE) {
            if (key == LOADING_TYPE_UNKNOWN) {
                wrapText = "";
            }
        } else if (status == STATUS_CENTER_ERROR) {
            if (key == LOADING_TYPE_UNKNOWN) {
                wrapText = "";
            }
        } else {
            wrapText = "";
        }
        // The text and key are stored together, so a later call with LOADING_TYPE_UNKNOWN clears
        // both the message and the wait-to-play animation key.
        mLoadingStatusData.attachText = wrapText;
        mLoadingType = key;
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    public void showBufferingProgress(int percentage) {
        if (mPlayerController != null && mHandler != null) {
            // The percentage is boxed into the message and scaled on the handler's thread, so
            // callers on other threads do not touch the panel directly.
            mHandler.obtainMessage(MSG_SHOW_BUFFERING_PROGRESS, percentage).sendToTarget();
        }
    }

    public void onSeekComplete(IMediaPlayer mp) {
        updateProgressUI();
    }

    public void onNoVideoData(boolean isLocalVideo) {
        LogUtils.d(TAG, "seekWaitNotice");
        // While data is loading, the normal loading UI stays in place. Otherwise the seek status
        // is entered, which shows the download rate. Local videos also show the decode-wait text.
        if (mLoadingStatus != STATUS_CENTER_LOADING_DATA) {
            enterLoadingStatus(STATUS_CENTER_SEEK);
            if (isLocalVideo) {
                updateLoadingType(LOADING_TYPE_WAIT_DECODE, H5VideoProgressBarController.STATUS_CENTER_SEEK, null);
            }
        }
    }

    public void onCompletion(String url) {
        LogUtils.d(TAG, "onCompletion");
        enterLoadingStatus(STATUS_CENTER_COMPLETE);
    }

    public void onHaveVideoData() {
        LogUtils.d(TAG, "seekWaitFinish");
        // Only a seek-wait returns to play; other statuses are left alone when data arrives.
        if (mLoadingStatus == STATUS_CENTER_SEEK) {
            enterLoadingStatus(STATUS_CENTER_PLAY);
        }
    }

    /**
     * Setting STOP, the highest speed state, makes later setVideoLoadingPercentText calls keep the
     * animation stopped until startSeftChangePercent resets the phase.
     */
    public void stopSeftChangePercent() {
        mRefreshTimer.stopLoadingPercentSchedule();
        mLoadingSpeedState = VIDEO_LOADING_STATE_STOP;
    }

    public void showNoDataTips() {
        mHandler.sendEmptyMessage(MSG_VIDEO_NO_DATA_TIPS);
    }

    public void showSniffFaillTips(String url) {
        mHandler.sendEmptyMessage(MSG_SHOW_SNIFF_FAILED_TIPS);
    }

    public void onPause() {
        enterLoadingStatus(STATUS_CENTER_PAUSE);
    }

    public void onPlay() {
        LogUtils.d(TAG, "onPlay");
        enterLoadingStatus(STATUS_CENTER_PLAY);
    }

    //更新文字，%d秒转换为双位
    public String stringForTime(int timeMs, int totalTimeMs) {
        // Returns an empty string once destory has cleared the formatter. For example, 65000 and
        // 125000 give "01:05 / 02:05", while 65000 and 3725000 give "00:01:05 / 01:02:05". Hours
        // of the current time are not wrapped, but minutes and seconds are.
        String strTime = "";
        if (mFormatter != null && mFormatBuilder != null) {
            int totalSeconds = timeMs / 1000;
            int totalTimeSeconds = totalTimeMs / 1000;
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            int tMinutes = (totalTimeSeconds / 60) % 60;
            int tSeconds = totalTimeSeconds % 60;
            int tHours = totalTimeSeconds / 3600;
            mFormatBuilder.setLength(0);
            // A timeMs of -1 or less shows only the total duration.
            if (timeMs <= -1) {// only the total time is shown
                if (tHours <= 0) {
                    strTime = mFormatter.format("%02d:%02d", tMinutes, tSeconds).toString();
                } else {
                    strTime =
                            mFormatter.format("%02d:%02d:%02d", tHours, tMinutes, tSeconds).toString();
                }
            } else {
                if (tHours <= 0) {
                    strTime = mFormatter.format("%02d:%02d / %02d:%02d", minutes, seconds,
                            tMinutes, tSeconds).toString();
                } else {
                    strTime = mFormatter
                            .format("%02d:%02d:%02d / %02d:%02d:%02d", hours, minutes, seconds,
                                    tHours, tMinutes, tSeconds).toString();
                }
            }
        }
        return strTime;
    }

    /**
     * Maps player state numbers onto centre statuses and the seek bar button status. States not
     * listed, such as 5, change nothing.
     */
    public void updateUIState(int playerState) {
        LogUtils.d(TAG, "updateUIState" + playerState);
        switch (playerState) {
            case -1:
                mMediaController.getBtnStatus().seekbarBtnStatus = 1;
                LogUtils.d(TAG, "H5VideoPlayer.PLAYER_STATE_RESETED");
                enterLoadingStatus(STATUS_CENTER_PLAY);
                break;
            case 0:
                mMediaController.getBtnStatus().seekbarBtnStatus = 1;
                // The two checks are independent, so in some cases state 0 can enter the
                // before-init status and then immediately the loading status.
                if (mPlayerController.mShouldShowPlayBtnIfNeeded) {
                    enterLoadingStatus(STATUS_CENTER_INIT_BEFORE);
                }
                if (mPlayerController.getScreenMode() == 102 && !mPlayerController.mShouldShowPlayBtnIfNeeded
                        && mPlayerController.mCurProxy.getProxyType() != 1 && !mPlayerController.isLocalVideo()) {
                    enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
                    updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, H5VideoProgressBarController.STATUS_CENTER_LOADING_DATA, mWaitForPlaytext);
                }
                break;
            case 1:
                enterLoadingStatus(STATUS_CENTER_DOWNLOADSO);
                mMediaController.hidePanel();
                break;
            case 2:
                if (mPlayerController.getSniffSourceReferUrl() != null) {
                    String host = UrlUtils.getHost(mPlayerController.getSniffSourceReferUrl());
                    String urlIntro = TESResources.getString("video_source_url_hunt") + host;
                    mPanelView.setVideoTitle(mPlayerController.getVideoTitle(), urlIntro);
                }
                // If a library download was just shown, the first-frame loading view is set up at
                // once. Otherwise it is deferred 1000 ms, and the handler re-checks that the
                // player is still in state 2 before showing it.
                if (mLoadingStatus == STATUS_CENTER_DOWNLOADSO) {
                    updateVideoLoadingViewLoadingFirstFrame();
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME, 1000);
                }
                mMediaController.getBtnStatus().seekbarBtnStatus = 1;
                break;
            case 3:
                if (!mPlayerController.isPlaying()) {
                    onPause();
                } else {
                    onPlay();
                }
                // States 3 and 4 set the seek bar button status to 0, while states -1, 0 and 2 set
                // it to 1.
                mMediaController.getBtnStatus().seekbarBtnStatus = 0;
                break;
            case 4:
                if (!mPlayerController.isPlaying()) {
                    onPause();
                }
                mMediaController.getBtnStatus().seekbarBtnStatus = 0;
                break;
            case 6:
                enterLoadingStatus(STATUS_CENTER_PAUSE);
                break;
            case 7:
                mMediaController.restoreControlView();
                // The loading UI for this state is delayed 500 ms and shown only if the state is
                // unchanged by then, so a short prepare step does not flash the indicator.
                mHandler.sendEmptyMessageDelayed(MSG_LOADING_WHEN_START_PREPARE, 500);
                break;
            case 8:
                // Replays the error stored by the last switchErrorUi call.
                switchErrorUi(mUiErrorType, null, mIsCanNotRetry);
                break;
            case 9:
                String s[] = TESResources.getStringArray("video_hd_items_list");
                String switchingMessage = TESResources.getString("video_play_start_switching_hd");
                // The "%s" placeholder is replaced with the clarity label at the index of the
                // current HD clarity, so that index must be within the label array.
                switchingMessage = switchingMessage.replace("%s", s[mMediaController.getCurrentHDClarity()]);
                boolean isSwitchingHD = mPlayerController.mVideoIsSwitchingHD;
                String sLoadingMessage = "";
                if (isSwitchingHD) {
                    sLoadingMessage = switchingMessage;
                } else {
                    sLoadingMessage = mWaitForPlaytext;
                }
                // append the live channel name
                if (mPlayerController.mCurrentClassifyId != -1 && mPlayerController.mCurrentLiveID != -1) {
                    // The live channel name is appended only when both the classify ID and the
                    // live ID differ from -1.
                    sLoadingMessage = sLoadingMessage + ":" + H5VideoDataManager.getInstance().getLiveName(mPlayerController.mCurrentClassifyId, mPlayerController.mCurrentLiveID);
                }
                enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
                updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, H5VideoProgressBarController.STATUS_CENTER_LOADING_DATA, sLoadingMessage);
                break;
            case 10:
                enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
                updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, H5VideoProgressBarController.STATUS_CENTER_LOADING_DATA, mWaitForPlaytext);
                break;
            default:
                break;
        }
    }

    void updateVideoLoadingViewLoadingFirstFrame() {
        // Works only when the player is still in state 2, because this can run 1000 ms after it
        // was scheduled.
        if (mPlayerController.getPlayerState() == 2) {
            enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
            if (mLoadingType != LOADING_TYPE_WAIT_TO_PLAY) {
                int p;

                // The start percent is 61 just after a library download, so the bar continues past
                // the download's share. Otherwise it is the current percent, or -1 when nothing is
                // shown yet, which startSeftChangePercent turns into 0.
                if (mLoadingLastStatus
                        == STATUS_CENTER_DOWNLOADSO) {
                    p = H5VideoProgressBarController.SO_LOADING_MAX_PERCENT + 1;
                } else {
                    if (mLoadingStatusData.loadingPercent > 0) {
                        p = mLoadingStatusData.loadingPercent;
                    } else {
                        p = -1;
                    }
                }
                updateLoadingType(LOADING_TYPE_WAIT_TO_PLAY, STATUS_CENTER_LOADING_DATA,
                        null);
                // Stopping first resets the animation before it is restarted from the chosen start
                // value.
                stopSeftChangePercent();
                startSeftChangePercent(p);
            }
        }
    }

    /**
     * Translates a frame type and error code into a UI error type. The frame checks are separate
     * if statements, and only frame types 201, 202, 206, 207 and 208 produce UI here.
     */
    public void showErrorInfo(int frameType, int errorCode, boolean canNotRetry) {
        LogUtils.d(TAG, "showErrorInfo() errorType=" + frameType + ",errorCode=" + errorCode
                + " ,isCanNotRetry=" + canNotRetry);
        String errorInfo = frameType + ":" + errorCode;
        LogUtils.d(TAG, "showErrorInfo:" + errorInfo);
        // Types 207 and 208 ignore the caller's no-retry flag and always allow retry.
        if (frameType == 208) {
            switchErrorUi(UI_ERROR_TYPE_REQ_EPISODES_FAILED, null, false);
        }
        if (frameType == 206) {
            switchErrorUi(UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL, null, canNotRetry);
        }
        if (frameType == 207) {
            switchErrorUi(UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD, null, false);
        }
        if (frameType == 201) {
            switch (errorCode) {
                case -1:
                    switchErrorUi(UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK, null, canNotRetry);
                    break;
                case 13:
                    switchErrorUi(UI_ERROR_TYPE_LOAD_SO_ERROR, null, canNotRetry);
                    break;
                case 16:
                    switchErrorUi(UI_ERROR_TYPE_NO_SO_NOTSUPPORT, null, canNotRetry);
                    break;
                case 18:
                    switchErrorUi(UI_ERROR_TYPE_WUP_UPDATE_FAILED, null, canNotRetry);
                    break;
                case 19:
                    switchErrorUi(UI_ERROR_TYPE_DATA_DIR_NOSPACE, null, canNotRetry);
                    break;
                default:
                    switchErrorUi(UI_ERROR_TYPE_UPDATE_SO_ERROR, null, canNotRetry);
                    break;
            }
        }
        if (frameType == 202) {
            // With request type 2, only the listed codes reach showQvodError, and any other code
            // under this frame type shows nothing.
            if (mPlayerController.getRequestType() == 2) {

                switch (errorCode) {
                    case -100023:
                    case -100022:
                    case -100021:
                    case -100020:
                    case -100012:
                    case -100007:
                    case -100006:
                    case -100005:
                    case -100004:
                        showQvodError(errorCode, canNotRetry);
                        break;
                    default:
                        break;
                }
            } else {
                // -1005 raises a toast and then also falls through the chain below to the generic
                // playing error, because it matches none of the listed codes.
                if (errorCode == -1005) {
                    mPlayerController.makeText(TESResources.getString("video_network_error_message"));
                }
                if (errorCode == -10112) {
                    switchErrorUi(UI_ERROR_TYPE_SDCARD_ERROR, errorInfo, canNotRetry);
                } else if (errorCode == -10114) {
                    switchErrorUi(UI_ERROR_TYPE_SDCARD_NO_SPACE, errorInfo, canNotRetry);
                } else if (errorCode == -10111 || (errorCode <= -10122 && errorCode >= -10150)) {
                    switchErrorUi(UI_ERROR_TYPE_PLAY_INVALID_URL, errorInfo, canNotRetry);
                } else if (errorCode == -10202) {
                    switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, errorInfo, canNotRetry);
                } else if (errorCode == -10013) {
                    switchErrorUi(UI_ERROR_TYPE_VIDEO_FILE_INVALID, errorInfo, canNotRetry);
                } else if (errorCode == -10113 || errorCode == -10108 || errorCode == Integer.MIN_VALUE
                        || errorCode == -10116 || errorCode == -10110 || errorCode == -10105 || errorCode == -10106
                        || errorCode == -10107 || errorCode == -10206 /*cp error*/) {
                    // These raw negative codes are used as the error type itself. They cannot
                    // collide with the UI_ERROR_TYPE values, which run from 0 to 16, and
                    // switchErrorUi has a case for each of them.
                    switchErrorUi(errorCode, errorInfo, canNotRetry);
                } else {
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, errorInfo, canNotRetry);
                }
            }
        }
    }

    /**
     * Each listed code becomes one of three UI errors: no SD card, no space or not supported. All
     * other codes become the generic playing error. After that, the bar is hidden and screen mode
     * 103 is switched to 102.
     */
    private void showQvodError(int errorCode, boolean isCanNotRetry) {
        if (mPlayerController != null) {

            switch (errorCode) {

                case -100023:
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;

                case -100022:
                    switchErrorUi(UI_ERROR_TYPE_NO_SDCARD, null, isCanNotRetry);
                    break;

                case -100021:
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;

                case -100020:
                    switchErrorUi(UI_ERROR_TYPE_SDCARD_NO_SPACE, null, isCanNotRetry);
                    break;

                case -100012:
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;
                case -100007:
                    switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, null, isCanNotRetry);
                    break;
                case -100006:
                    switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, null, isCanNotRetry);
                    break;
                case -100005:
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;
                case -100004:
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;
                default:
                    String info = errorCode + "";
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;
            }
            mPanelView.hideBar(true);
            if (mPlayerController.getScreenMode() == 103) {
                mPlayerController.switchScreen(102);
            }
        }
    }

    /**
     * Shows the error bar, records the type and retry flag for later replay, enters the error
     * status and then builds up to four message parts. Types with no case keep an empty main
     * message.
     */
    private void switchErrorUi(int errorType, String errorDetail, boolean isCanNotRetry) {
        mPanelView.showBar(true);
        String errorMessage = "";
        String errorMessage1 = "";
        String errorMessage2 = "";
        String errorMessage3 = "";

        // The retry hint is the default second part when retry is allowed. Cases that set
        // errorMessage1 themselves replace it.
        if (!isCanNotRetry) {
            errorMessage1 =
                    TESResources.getString("video_download_so_failed_retry");
        }
        mUiErrorType = errorType;
        mIsCanNotRetry = isCanNotRetry;
        // Both retry flags are cleared for every error, and only the library update failure,
        // library download needed and data dir no space cases set one again.
        mIsNeedRetryDownloadSO = false;
        mIsNeedRetryStartPlay = false;
        // Entering the error status stops every timer and the percent animation, and clears the
        // attach text before the tips are filled in.
        enterLoadingStatus(STATUS_CENTER_ERROR);
        switch (errorType) {
            // Integer.MIN_VALUE matches here because showErrorInfo passes that error code through
            // unchanged.
            case Integer.MIN_VALUE:
            case -10116:
            case -10108:
            case -10107:
            case -10106:
            case -10105:
                errorMessage = TESResources.getString("video_cannot_play_error_message");
                break;
            case -10206:
                errorMessage = TESResources.getString("video_cp_error_message");
                break;
            case -10113:
                errorMessage = TESResources.getString("video_no_memory_error_message");
                break;
            case -10110:
                if (!Apn.isNetworkConnected()) {
                    errorMessage = TESResources.getString("video_nonetwork_message");
                } else {
                    errorMessage = TESResources.getString("video_network_error_message");
                }
                break;
            case UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK:
                errorMessage = TESResources.getString("video_nonetwork_message");
                break;
            case UI_ERROR_TYPE_UPDATE_SO_ERROR:
                errorMessage = TESResources.getString("video_download_so_failed_text");
                mIsNeedRetryStartPlay = true;
                break;
            case UI_ERROR_TYPE_PLAY_INVALID_URL:
                if (Apn.isNetworkConnected() == false) {
                    errorMessage = TESResources.getString("video_nonetwork_message");
                } else {
                    // For proxy type 2 with a known web URL, the page is opened instead of showing
                    // text, which leaves the main message empty.
                    if (mPlayerController.getProxyType() == 2 && !TextUtils.isEmpty(mPlayerController.mWebUrl)) {
                        mPlayerController.sniffFailedAndJumpWebPage(mPlayerController.mWebUrl);
                    } else {
                        errorMessage = TESResources.getString("video_invalid_url_message");
                    }
                }
                break;

            case UI_ERROR_TYPE_ERROR_WHEN_PLAYING:
                errorMessage = TESResources.getString("video_unkown_error_message");
                break;
            case UI_ERROR_TYPE_SDCARD_NO_SPACE:
                errorMessage =
                        TESResources.getString("video_download_no_space_oneSD_left");
                errorMessage1 =
                        TESResources.getString("video_download_no_space_oneSD_center");
                errorMessage2 =
                        TESResources.getString("video_download_no_space_oneSD_right");
                errorMessage3 =
                        TESResources.getString("video_download_so_failed_retry");
                break;
            case UI_ERROR_TYPE_LOAD_SO_ERROR:
                errorMessage = TESResources.getString("video_load_so_error");
                break;
            case UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL:
                errorMessage = TESResources.getString("video_url_not_found");
                errorMessage1 = TESResources.getString("video_play_from_weburl");
                break;
            case UI_ERROR_TYPE_NO_SO_NOTSUPPORT:
                errorMessage = TESResources.getString("video_no_so_not_support");
                break;
            case UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD:
                // Uses 1.63 when the plugin size is not positive. Otherwise the size is divided by
                // 1024*1024, so 3145728 gives 3.0 for the formatted message.
                double size = 1.63d;
                int mem = WonderPlayerSoSession.getInstance(mMediaController.getActivityContext())
                        .getPluginSize(1);
                if (mem > 0) {
                    size = mem / (double) (1024 * 1024);
                }
                errorMessage = TESResources.getString("video_no_so_need_download", new Object[]{size});
                errorMessage1 = TESResources.getString("video_no_so_need_retry_download");
                mIsNeedRetryDownloadSO = true;
                break;
            case UI_ERROR_TYPE_SDCARD_ERROR:
                errorMessage =
                        TESResources.getString("video_SDcard_error_message");
                break;
            case UI_ERROR_TYPE_VIDEO_NOT_SUPPORT:
                errorMessage = TESResources.getString("video_format_notsupport_error_message_left");
                break;
            case UI_ERROR_TYPE_NO_SDCARD:
                errorMessage =
                        TESResources.getString("video_no_SDcard_error_message");
                break;
            case UI_ERROR_TYPE_REQ_EPISODES_FAILED:
                errorMessage =
                        TESResources.getString("video_request_episode_error");
                break;
            case UI_ERROR_TYPE_VIDEO_FILE_INVALID:
                errorMessage = TESResources.getString("video_file_invalid_error_message_left");
                break;
            case UI_ERROR_TYPE_WUP_UPDATE_FAILED:
                errorMessage = TESResources.getString("video_get_so_update_failed");
                break;
            case UI_ERROR_TYPE_DATA_DIR_NOSPACE:
                mIsNeedRetryDownloadSO = true;
                errorMessage = TESResources.getString("video_data_dir_no_space");
                errorMessage1 = TESResources.getString("video_no_so_need_retry_download");
                break;
            case UI_ERROR_TYPE_SNIFF_FAILED_TIPS:
                errorMessage = TESResources.getString("video_sniff_failed");
                break;
            default:
                break;
        }
        // In hardware mode the four parts are joined into a single toast. Otherwise they go into
        // the panel's four tip fields.
        if (mPlayerController.isCurrentHardwareMode()) {
            mMediaController.makeText(errorMessage + errorMessage1 + errorMessage2 + errorMessage3);
        } else {
            mLoadingStatusData.errorTipsFirst = errorMessage;
            mLoadingStatusData.errorTipsSecond = errorMessage1;
            mLoadingStatusData.errorTipsThird = errorMessage2;
            mLoadingStatusData.errorTipsFourth = errorMessage3;

            mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        }
    }

    /**
     * Restarts the simulated percent from the given value, or from 0 for negative input, with a
     * fresh phase, fresh timestamps and a base speed.
     */
    public void startSeftChangePercent(int originalPercent) {
        if (originalPercent < 0) {
            if (mPlayerController.getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER) {
                originalPercent = START_PERCENT;
            } else {
                originalPercent = START_PERCENT;
            }
        }
        // The percent is shown before the speed is chosen, so the bar jumps to the start value
        // immediately.
        setPercent(originalPercent);
        mLoadingSpeedState = H5VideoProgressBarController.VIDEO_LOADING_STATE_PHASE0;
        mStartLoadingTime = System.currentTimeMillis();
        mConstStartLoadingTime = mStartLoadingTime; //用于切换速度后，开始计时
        // Base speed per millisecond: 6e-6 on networks that isMobileNetwok reports, 1e-5
        // otherwise. At 1e-5, one percent takes 100000 ms of ticks.
        if (isMobileNetwok()) {
            mCurrProcessRate = 6e-06F;
        } else {
            mCurrProcessRate = 1e-05F;
        }
        mCostTime = 0;
        String url = mPlayerController.mVideoUrl;
        // These overrides come after the network choice and win over it. An rtsp URL gets 0.01,
        // about 1 percent per 100 ms tick. A player other than the Wonder type gets 0.05, about 5
        // percent per tick.
        if (url != null && url.toLowerCase().startsWith("rtsp://")) {
            mCurrProcessRate = 0.01F;
        } else if (mPlayerController.getPlayerType() != IMediaPlayer.PlayerType.WONDER_PLAYER) {
            mCurrProcessRate = 0.05F;
        }
        // The schedule only advances the bar while mLoadingType is wait-to-play.
        mRefreshTimer.startLoadingPercentSchedule();
    }

    public void setPercent(int percent) {
        // Negative values are turned positive and values above 100 are capped, so -5 shows as 5
        // and 130 shows as 100.
        percent = Math.abs(percent);
        if (percent > 100) {
            percent = 100;
        }
        mLoadingStatusData.loadingPercent = percent;
        LogUtils.d(TAG, "setPercent " + percent);
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    /**
     * Runs on the one-second tick while the rate schedule is on. A buffer percent outside 0..99
     * clears the text and ends the rate schedule.
     */
    protected void updateRateTextUI() {
        int pecent = mPlayerController.getBufferPercentage();
        if (pecent < 0 || pecent >= 100) {
            mLoadingStatusData.attachText = "";
            mRefreshTimer.stopRateSchedule();
        } else {
            int rate = mPlayerController.getRate();
            LogUtils.d(TAG, "updateRateTextUIRate:" + rate);
            // The speed text is shown during a seek, and during a pause only when isMobileNetwok
            // is false. In other statuses the existing text is pushed again unchanged.
            if (mLoadingStatus == STATUS_CENTER_SEEK) {
                if (rate >= 0) {
                    mLoadingStatusData.attachText = StringUtils.getSpeedString(rate);
                } else {
                    mLoadingStatusData.attachText = "";
                }
            } else if (mLoadingStatus == STATUS_CENTER_PAUSE) {
                if (!isMobileNetwok()) {
                    if (rate >= 0) {
                        mLoadingStatusData.attachText = StringUtils.getSpeedString(rate);
                    } else {
                        mLoadingStatusData.attachText = "";
                    }
                } else {
                    mLoadingStatusData.attachText = "";
                }
            }
        }
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    protected void updateProgressUI() {
        int position = mPlayerController.getCurrentPosition();
        int duration = mPlayerController.getDuration();
        if (duration > 0) {
            // The long multiply keeps 1000 * position from overflowing int. For example, 30000 of
            // 120000 ms gives 250 on the 0..1000 scale.
            long pos = 1000L * position / duration;
            setProgress((int) pos);
        } else {
            setProgress(0);
        }
        updateCurrentTimeTextView(position);
    }


    /**
     * One 100 ms animation tick. When the network counts as disconnected, the animation stops and
     * the speed state is set to STOP.
     */
    protected void updateLoadingPercentUI() {
        if (!isNetworkConnected()) {
            stopSeftChangePercent();
            return;
        }
        if (mLoadingType == LOADING_TYPE_WAIT_TO_PLAY) {
            boolean isSecond = false;
            mCurrTime = System.currentTimeMillis();
            // Each tick adds at most 100 ms, so a late or resumed tick cannot make the bar jump
            // ahead.
            mUseTime = Math.min(mCurrTime - mStartLoadingTime, 100L);
            mCostTime += mUseTime;
            mStartLoadingTime = mCurrTime;
            // Truncation to int means slow speeds advance only when a whole percent is reached.
            // For example, 0.018 per ms with mCostTime 3400 gives 61.
            int loadingPercent = (int) (mCostTime * mCurrProcessRate);
            // The bar only rises and never reaches 100 by itself. Completion comes from real
            // reports or a status change.
            if (mLoadingStatusData.loadingPercent < loadingPercent
                    && loadingPercent < 100) {
                setPercent(loadingPercent);
            }
            // Refreshes the speed text about once per second, even though the tick runs every 100
            // ms.
            isSecond = (mCurrTime - mLastRateUpdateTime > 1000) ? true : false;
            if (isSecond) {
                updateWaitPlayRageText();
                mLastRateUpdateTime = mCurrTime;
            }
            // Only the 90 and enough phases can move to WAIT. The PHASE0 animation keeps climbing
            // until it stays below 100.
            switch (mLoadingSpeedState) {
                case VIDEO_LOADING_STATE_PHASE90:
                case VIDEO_LOADING_STATE_PHASE_ENOUGH: {
                    if (mLoadingStatusData.loadingPercent >= LOADING_WAIT_TO_PLAY_PHASE99) {
                        mLoadingSpeedState = VIDEO_LOADING_STATE_WAIT;
                    }
                }
            }
        }
    }

    /**
     * Reuses one builder. With a negative rate, the speed part is empty and the text ends in a
     * trailing space.
     */
    private String getWaitPlayText() {
        int rate = mPlayerController.getRate();
        LogUtils.d(TAG, "getWaitPlayText:" + rate);
        String rateText = "";
        mTempStringBuiler.setLength(0);
        if (rate >= 0) {
            rateText = StringUtils.getSpeedString(rate);
        }

        mTempStringBuiler.append(mWaitForPlaytext).append(" ").append(rateText);
        return mTempStringBuiler.toString();
    }

    private void updateWaitPlayRageText() {
        mLoadingStatusData.attachText = getWaitPlayText();
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    protected void updateCurrentTimeTextView(int playPosition) {
        // Live streams get no time text, though the progress value is still updated.
        if (!mPlayerController.isLiveStreaming()) {
            mProgressStatusData.playTime = stringForTime(playPosition, mPlayerController.getDuration());
            mPanelView.onProgressStatusChanged(mProgressStatusData);
        }
    }

    /**
     * Playback position refreshes only while the panel is shown.
     */
    public void onPanelShow() {
        mRefreshTimer.startProgressSchedule();
    }

    public void onPanelHide() {
        mRefreshTimer.stopProgressSchedule();
    }

    /**
     * Repeating the current status is ignored. The pause and seek branches can also return early,
     * which leaves both the current and previous status unchanged.
     */
    public void enterLoadingStatus(int status) {
        if (status == mLoadingStatus) {
            LogUtils.d(TAG, "enterLoadingStatus eqal" + status);
            return;
        } else {
            LogUtils.d(TAG, "enterLoadingStatus " + status);
        }
        if (status == STATUS_CENTER_INIT_BEFORE) {
            mPanelView.setLoadingMode(13);
            int mode = 5;
            if (mMediaController.isFullscreen()) {
                mode = 6;
            }
            mPanelView.setUIBaseMode(mode);
        } else if (status == STATUS_CENTER_INIT_SO) {
            // Entering init-library from play records the new status without changing the UI.
            if (mLoadingStatus != STATUS_CENTER_PLAY) {
                mPanelView.setLoadingMode(getLoadingMode());
                updateLoadingType(LOADING_TYPE_INIT_SO, STATUS_CENTER_INIT_SO, null);
            }
        } else if (status == STATUS_CENTER_DOWNLOADSO) {
            mRefreshTimer.stopRateSchedule();
            // Resets the percent so the library download starts from an empty bar, which
            // updateSoPercent then fills.
            mLoadingStatusData.loadingPercent = 0;
            mPanelView.setLoadingMode(getLoadingMode());
            updateLoadingType(LOADING_TYPE_DOWNLOAD_SO, STATUS_CENTER_DOWNLOADSO, null);
        } else if (status == STATUS_CENTER_LOADING_DATA) {
            mRefreshTimer.stopRateSchedule();
            mPanelView.setLoadingMode(getLoadingMode());
        } else if (status == STATUS_CENTER_PLAY) {
            // The position schedule restarts only if the bar is visible, matching onPanelShow and
            // onPanelHide.
            if (mPanelView.isBarShown()) {
                mRefreshTimer.startProgressSchedule();
            }
            mRefreshTimer.stopRateSchedule();
            stopSeftChangePercent();
            updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_PLAY, null);
            mPanelView.setLoadingMode(10);
        } else if (status == STATUS_CENTER_PAUSE) {
            // A pause reported after completion is ignored, so the completed UI stays.
            if (mLoadingStatus == STATUS_CENTER_COMPLETE)
                return;
            mRefreshTimer.startRateSchedule();
            mRefreshTimer.stopProgressSchedule();
            stopSeftChangePercent();
            updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_PAUSE, null);
            mPanelView.setLoadingMode(13);
        } else if (status == STATUS_CENTER_SEEK) {
            // A seek wait reported while paused is ignored, so the pause UI stays.
            if (mLoadingStatus == STATUS_CENTER_PAUSE)
                return;
            mRefreshTimer.startRateSchedule();
            mPanelView.setLoadingMode(getLoadingMode());
        } else if (status == STATUS_CENTER_ERROR) {
            mRefreshTimer.stopRateSchedule();
            mRefreshTimer.stopProgressSchedule();
            stopSeftChangePercent();
            updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_ERROR, null);
            mPanelView.setLoadingMode(getLoadingErrorMode());
        } else if (status == STATUS_CENTER_COMPLETE) {
            stopSeftChangePercent();
            mRefreshTimer.stopProgressSchedule();
            mRefreshTimer.stopRateSchedule();
            updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_COMPLETE, null);
            mPanelView.setLoadingMode(13);
        }
        // The previous status is saved before overwriting it. The download checks in
        // updateVideoLoadingPercent and updateVideoLoadingViewLoadingFirstFrame rely on this.
        mLoadingLastStatus = mLoadingStatus;
        mLoadingStatus = status;
    }

    /**
     * Stops all timers and queued messages. Afterwards the timer ignores any late message, and
     * stringForTime returns an empty string because the formatter is gone.
     */
    public void destory() {
        mRefreshTimer.stopRateSchedule();
        mRefreshTimer.stopProgressSchedule();
        stopSeftChangePercent();
        mRefreshTimer.destory();
        removeAllMessage();
        if (mFormatter != null) {
            mFormatter.close();
            mFormatter = null;
        }
        mFormatBuilder = null;
    }

    /**
     * Unlike destory, this keeps the timer and formatter usable and clears the progress data so
     * the panel shows an empty bar.
     */
    public void onReset() {
        mRefreshTimer.stopRateSchedule();
        mRefreshTimer.stopProgressSchedule();
        stopSeftChangePercent();
        removeAllMessage();
        mProgressStatusData.reset();
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }

    public int getErrorType() {
        return mUiErrorType;
    }

    public boolean getCanNotRetry() {
        return mIsCanNotRetry;
    }

    public boolean getIsError() {
        return mLoadingStatus == STATUS_CENTER_ERROR;
    }

    /**
     * Runs two self-rescheduling chains on the controller's thread: a one-second chain shared by
     * the rate and position updates, and a 100 ms chain for the loading percent. Flags decide
     * whether each tick does work and whether it posts again.
     */
    private class ProgressRefreshTimer extends Handler {
        private final static int MSG_SCHEDULE_ONE_SCOND = 1;
        private final static int MSG_SCHEDULE_HUNDRED_MILLISECOND = 2;
        /**
         * Marks that a one-second chain is already queued, so checkStart never posts a second one
         * while it runs.
         */
        private volatile boolean mIsOneSecondScheduleStart = false;
        private volatile boolean mIsProgressScheduelStart = false;
        private volatile boolean mIsRateScheduelStart = false;
        private volatile boolean mIsLoadingPercentStart = false;
        private volatile boolean mIsDestory = false;

        public ProgressRefreshTimer() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After destory, any message still in the queue is dropped and no chain is continued.
            if (mIsDestory) {
                return;
            }
            if (msg.what == MSG_SCHEDULE_ONE_SCOND) {
                if (mIsOneSecondScheduleStart) {
                    if (mIsRateScheduelStart) {
                        updateRateTextUI();
                        LogUtils.d(TAG, "updateRateTextUI");
                    }
                    if (mIsProgressScheduelStart) {
                        updateProgressUI();
                        LogUtils.d(TAG, "updateProgressUI");
                    }
                    LogUtils.d(TAG, "MSG_SCHEDULE_ONE_SCOND" + this);
                    // The chain continues until checkStop removes it or clears the one-second
                    // flag.
                    sendEmptyMessageDelayed(MSG_SCHEDULE_ONE_SCOND, 1000L);
                }
            } else if (msg.what == MSG_SCHEDULE_HUNDRED_MILLISECOND) {
                if (mIsLoadingPercentStart) {
                    updateLoadingPercentUI();
                    LogUtils.d(TAG, "MSG_SCHEDULE_HUNDRED_MILLISECOND" + this);
                    sendEmptyMessageDelayed(MSG_SCHEDULE_HUNDRED_MILLISECOND, 100L);
                }
            }
        }

        public void startProgressSchedule() {
            // Runs an update at once when the schedule is newly started, so the bar does not wait
            // up to a second.
            if (!mIsProgressScheduelStart) {
                updateProgressUI();
            }
            mIsProgressScheduelStart = true;
            checkStart();
        }

        public void stopProgressSchedule() {
            mIsProgressScheduelStart = false;
            checkStop();
        }

        public void startRateSchedule() {
            int pecent = mPlayerController.getBufferPercentage();
            // The rate schedule starts only while the buffer is partly filled. At 0..99 it runs,
            // and at 100 or a negative value the call does nothing.
            if (pecent >= 0 && pecent < 100) {
                if (!mIsRateScheduelStart) {
                    updateRateTextUI();
                }
                mIsRateScheduelStart = true;
                checkStart();
            }
        }

        public void stopRateSchedule() {
            mIsRateScheduelStart = false;
            checkStop();
        }

        public void startLoadingPercentSchedule() {
            if (!mIsLoadingPercentStart) {
                updateLoadingPercentUI();
            }
            mIsLoadingPercentStart = true;
            // Posts a tick at once. Each tick posts the next one 100 ms later for as long as the
            // flag stays set.
            sendEmptyMessage(MSG_SCHEDULE_HUNDRED_MILLISECOND);
        }

        public void stopLoadingPercentSchedule() {
            mIsLoadingPercentStart = false;
            removeMessages(MSG_SCHEDULE_HUNDRED_MILLISECOND);
        }

        /**
         * The one-second chain starts when either consumer needs it and is not already running.
         */
        private void checkStart() {
            boolean shouldStart =
                    mIsRateScheduelStart ||
                            mIsProgressScheduelStart;
            if (shouldStart && !mIsOneSecondScheduleStart) {
                mIsOneSecondScheduleStart = true;
                sendEmptyMessage(MSG_SCHEDULE_ONE_SCOND);
            }
        }

        /**
         * The chain stops only when both the rate and position schedules are off.
         */
        private void checkStop() {
            boolean shouldStop =
                    !mIsRateScheduelStart && !mIsProgressScheduelStart;
            if (shouldStop) {
                removeMessages(MSG_SCHEDULE_ONE_SCOND);
                mIsOneSecondScheduleStart = false;
            }
        }

        /**
         * Sets the destroyed flag before removing messages, so a tick already being handled cannot
         * repost.
         */
        public void destory() {
            mIsDestory = true;
            removeMessages(MSG_SCHEDULE_ONE_SCOND);
            removeMessages(MSG_SCHEDULE_HUNDRED_MILLISECOND);
        }
    }

    /**
     * Only the delayed or one-shot UI messages are removed. Buffering progress messages already
     * queued are still handled.
     */
    private void removeAllMessage() {

        mHandler.removeMessages(MSG_VIDEO_NO_DATA_TIPS);
        mHandler.removeMessages(MSG_SHOW_SNIFF_FAILED_TIPS);
        mHandler.removeMessages(MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME);
        mHandler.removeMessages(MSG_LOADING_WHEN_START_PREPARE);

    }

    /**
     * Panel loading modes depend on the controller's logo mode: 12 or 11 for loading, and 15 or 14
     * from getLoadingErrorMode for errors.
     */
    private int getLoadingMode() {
        return mMediaController.isQbLoadingLogoMode() ? 12 : 11;
    }

    private int getLoadingErrorMode() {
        return mMediaController.isQbLoadingLogoMode() ? 15 : 14;
    }

    public boolean canUpdateBtnStatus() {
        return mLoadingStatus != STATUS_CENTER_INIT_BEFORE;
    }

    /**
     * Network types 0, 5 and 6 count as disconnected, and every other value counts as connected.
     */
    public boolean isNetworkConnected() {
        int netType = mPlayerController.getNetType();
        return !(netType == 6 || netType == 0 || netType == 5);
    }

    /**
     * Only network types 1 and 3 count here. They slow the simulated loading speed and hide the
     * speed text while paused.
     */
    public boolean isMobileNetwok() {
        int netType = mPlayerController.getNetType();
        return netType == 3 || netType == 1;
    }
}
