/*
 * Drives the bullet-comment (danmu) overlay of a video player: it creates a VideoDanmuSurfaceView,
 * fills it with danmus built from BarrageInfo batches and keeps it in step with playback.
 * VideoBarrageDataManager does the server requests and calls back onVideoDanmuComplete, which
 * stores the batch, records its time range in videoBarrageRangeList and sets the nextRequest and
 * nextHeartBeat deadlines. A Handler runnable started in createDanmuSurfaceView calls
 * notifyProcess once a second, and that method compares those deadlines with the playback position
 * to ask for the next batch or send a heartbeat. openDanmu, onVideoStartShowing and
 * doClickDanmuBtn attach the view and send the first request. destroy, destroyDanmuView and
 * removeDanmuView tear this down to different depths.
 */
package com.tencent.mtt.video.internal.player.danmu;

import MTT.BarrageData;
import MTT.BarrageInfo;
import MTT.BarrageRange;
import MTT.TrashTalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.IH5VideoDanmuController;

import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself with its own VideoBarrageDataManager as the completion observer, so every
 * server reply comes back through onVideoDanmuComplete and onVideoTrashTalkComplete.
 */
public class H5VideoDanmuController implements VideoBarrageDataManager.IVideoDanmuCompleteObserver, IH5VideoDanmuController {
    private VideoDanmuSurfaceView mDanmuView;
    Context mContext = null;

    private H5VideoMediaController mMediaController;
    private VideoBarrageDataManager videoBarrageDataManager;

    /**
     * Resolved once, when the class loads, from a resource dimension, and shared by every danmu
     * this class builds, including the locally sent ones.
     */
    private static int textSize = TESResources.getDimensionPixelSize("video_dp_18");
    /**
     * Heartbeat interval in seconds, taken from the latest server reply; notifyProcess only sees
     * it through nextHeartBeat.
     */
    private int heartBeat = 0;
    /**
     * Playback position in milliseconds at which the next barrage batch is wanted, for example a
     * range ending at 90 s gives 90000. While it is 0, notifyProcess does nothing.
     */
    private long nextRequest = 0;
    /**
     * Milliseconds after playerBase, in wall-clock time, when the next heartbeat is due.
     */
    private long nextHeartBeat = 0;
    /**
     * Start and end, in seconds, of the last range the server returned; barrageEnd feeds
     * nextRequest.
     */
    private int barrageStart = 0;
    private int barrageEnd = 0;
    /**
     * Wall-clock time at which the surface view was created; heartbeat deadlines are measured from
     * it, and live streams use the time since it as their position.
     */
    private long playerBase = 0;

    private IPlayerAccountController iPlayerAccountController = null;
    private IPlayerDanmuHeadController iPlayerDanmuHeadController = null;

    private Random random = new Random();
    /**
     * The two colours getColor picks between for ordinary danmus.
     */
    private ArrayList<String> colorList = new ArrayList<String>();

    public H5VideoDanmuController(Context ctx, H5VideoMediaController videoMediaController) {
        mContext = ctx;
        mMediaController = videoMediaController;
        videoBarrageDataManager = new VideoBarrageDataManager(mContext);
        videoBarrageDataManager.setVideoDanmuCompleteObserver(this);

        // Fills the list with its two default ARGB colours before any danmu is built.
        if (colorList.size() != 2) {
            colorList.clear();
            colorList.add("#ff00c0ff");
            colorList.add("#ffffffff");
        }

        // Local files never load danmu on start, because onVideoStartShowing checks mNeedDanmu
        // first.
        if (videoMediaController.isLocalVideo()) {
            mNeedDanmu = false;
        } else {
            mNeedDanmu = true;
        }
    }

    /**
     * Builds the view only when none exists, so later calls just return the same instance. A new
     * view is seeded from videoBarrageList, which keeps barrages fetched before an earlier
     * removeDanmuView, and it gets the 1 s polling loop and a fresh playerBase.
     */
    public VideoDanmuSurfaceView createDanmuSurfaceView() {
        if (mDanmuView == null) {
            LogUtils.d("taoyong", "createDanmuSurfaceView");

            mDanmuView = new VideoDanmuSurfaceView(mContext);
            mDanmuView.setId(51);
            mDanmuView.setDanmuController(H5VideoDanmuController.this);
            // A background colour of 0 is fully transparent, so the video stays visible under the
            // danmus.
            mDanmuView.setBackgroundColor(0);
            VideoDanmuGlobalConfig.setDanmakuStyle(1, 2.0f);
            mDanmuView.setCallback(new VideoDanmuDrawHandler.Callback() {
                @Override
                public void updateTimer(VideoDanmuTimer timer) {
                }

                // Once prepared, the danmu clock starts at the player's current position. The
                // layer is hidden outside fullscreen, and it is paused in fullscreen while the
                // player is not playing.
                @Override
                public void prepared() {
                    mDanmuView.start(mMediaController.getCurrentPosition());
                    if (mMediaController != null && !mMediaController.isFullscreen()) {
                        mDanmuView.hide();
                    }

                    if (mMediaController != null && mMediaController.isFullscreen() && !mMediaController.isPlaying()) {
                        mDanmuView.pause();
                    }
                }
            });

            VideoDanmus danmakus = new VideoDanmus(0);
            // Cached barrages are replayed only for on-demand video, since their time comes from
            // iShowTime. Live danmus are timed against the running clock instead.
            if (videoBarrageList != null && videoBarrageList.size() > 0 && !mMediaController.isLiveStreaming()) {
                for (int i = 0; i < videoBarrageList.size(); i++) {
                    BarrageInfo barrageInfo = videoBarrageList.get(i);
                    BarrageData barrageDate = barrageInfo.stBarrageData;
                    VideoBaseDanmu danmu = VideoDanmuFactory.createDanmaku(1);
                    StringBuffer sb = new StringBuffer();
                    if (barrageInfo.isFriend) {
                        sb.append(barrageInfo.stFriendInfo.sNickName).append(":").append(barrageDate.sContent);
                    } else {
                        sb.append(barrageDate.sContent);
                    }

                    danmu.setDuration(new VideoDanmuDuration(6000));
                    danmu.text = sb.toString();
                    danmu.padding = 5;
                    danmu.priority = 1;
                    // iShowTime is in seconds, so a barrage at 12 s is scheduled at 12 * 1000 +
                    // 100 = 12100 ms.
                    danmu.time = barrageDate.iShowTime * 1000L + 100;
                    danmu.textSize = textSize;
                    danmu.textColor = getColor();
                    danmu.textShadowColor = Color.parseColor("#ff000000");
                    // A friend's barrage replaces the random colour set above with a fixed colour
                    // and is marked isFriend.
                    if (barrageInfo.isFriend) {
                        danmu.textColor = Color.parseColor("#ffefd10a");
                        danmu.isFriend = true;
                    }
                    danmakus.addItem(danmu);
                }
            } else {
                // With nothing cached, or for live streams, the loop runs once and prepares the
                // view with a single empty-text danmu at time 0.
                int time = 0;
                for (int i = 0; i < 1; i++) {
                    VideoBaseDanmu danmu = VideoDanmuFactory.createDanmaku(1);
                    StringBuffer sb = new StringBuffer();
                    sb.append("");
                    danmu.setDuration(new VideoDanmuDuration(6000));
                    danmu.text = sb.toString();
                    danmu.padding = 5;
                    danmu.priority = 1;
                    danmu.time = time;
                    danmu.textSize = textSize;
                    danmu.textColor = Color.parseColor("#ff00c0ff");
                    danmu.index = i;
                    danmakus.addItem(danmu);
                    time = time + 1000;
                }
            }

            mDanmuView.prepare(danmakus);
            mDanmuView.showFPS(false);
            // Removing before posting leaves one pending runnable, so repeated creation does not
            // start a second polling chain.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
            // Resets the reference point that nextHeartBeat and the live-stream position are
            // measured against.
            playerBase = System.currentTimeMillis();
        }

        return mDanmuView;
    }

    /**
     * Full teardown: besides releasing the view, it drops the cached barrages and ranges and
     * re-arms isFirstRequestBarrage, so the next open sends a first request again. hasDanmuView is
     * cleared even when no view existed.
     */
    public void destroyDanmuView() {
        if (mDanmuView != null) {
            if (iPlayerDanmuHeadController != null) {
                iPlayerDanmuHeadController.destroy();
            }
            handler.removeCallbacks(runnable);
            mDanmuView.release();
            mDanmuView = null;
            videoBarrageList.clear();
            videoBarrageRangeList.clear();
            isFirstRequestBarrage = true;
            tempDanmu = "";
        }

        hasDanmuView = false;
    }

    /**
     * Drops only the reference. Cached barrages, ranges and the polling runnable are kept, so a
     * later createDanmuSurfaceView replays videoBarrageList.
     */
    public void remove() {
        if (mDanmuView != null) {
            mDanmuView = null;
            tempDanmu = "";
        }
    }

    /**
     * Has no null check, so it needs an existing view; removeDanmuView calls it only while
     * hasDanmuView is true.
     */
    public void releaseDanmu() {
        mDanmuView.release();
    }

    public void show() {
        if (mDanmuView != null) {
            mDanmuView.show();
        }
    }

    public void resume() {
        if (mDanmuView != null) {
            mDanmuView.resume();
        }
    }

    public void pause() {
        if (mDanmuView != null) {
            mDanmuView.pause();
        }
    }

    public void hide() {
        if (mDanmuView != null) {
            mDanmuView.hide();
        }
    }

    /**
     * Moves the danmu clock, then checks whether the new position falls inside an already fetched
     * range. If it does, nextRequest becomes that range's end, for example 45000 ms in a 30 s to
     * 90 s range gives 90000. If not, the batch for the new position is requested right away.
     */
    public void seekTo(long CurrentPosition) {
        if (mDanmuView != null) {
            mDanmuView.seekTo(CurrentPosition);

            int range = hasRange();
            if (range == -1) {
                LogUtils.d("taoyong", "seekTo requestBarrageheartBeat:" + mMediaController.getCurrentPosition());
                videoBarrageDataManager.requestBarrageheartBeat(mMediaController.getEpisodeUrl(), mMediaController.getCurrentPosition(), mMediaController.getDuration());
            } else {
                LogUtils.d("taoyong", "hasRange and range end:" + range);
                // The range end is in seconds and nextRequest in milliseconds.
                nextRequest = range * 1000;
            }
        }
    }

    public VideoDanmuSurfaceView getDanmuSurfaceView() {
        return mDanmuView;
    }

    /**
     * Pauses on-demand playback while the input dialog is open. needResume records whether this
     * call did the pausing; live streams are never paused here.
     */
    public void showSendView() {
        if (mMediaController.isPlaying() && !mMediaController.isLiveStreaming()) {
            mMediaController.dispatchPause(true);
            needResume = true;
        } else {
            needResume = false;
        }

        // The dialog falls back to the controller's own context when the media controller provides
        // no activity context.
        Context activityContext = mMediaController.getActivityContext();
        if (activityContext == null) {
            activityContext = mContext;
        }
        VideoDanmuInputDialog mSendView = new VideoDanmuInputDialog(mContext, mMediaController, this, activityContext);
        mSendView.setIsImmerseMode(false);
        mSendView.show();
        // The statistics event is skipped when the host type is 3.
        if (VideoManager.getInstance().getVideoHostType() != 3) {
            QBServiceProxy.getInstance(mContext).userBehaviorStatistics("H149");
        }
    }

    /**
     * Shows the user's text at once with a "我：" prefix, priority 2, the friend colour and, for a
     * logged-in account, the user's icon as head. The text is then sent to the server whether or
     * not a view exists; live streams send position 0, duration 0 and the live flag.
     */
    public void sendDanmu(String content) {
        if (mMediaController != null) {
            if (mDanmuView != null) {
                VideoBaseDanmu danmu = VideoDanmuFactory.createDanmaku(1);
                StringBuffer sb = new StringBuffer();
                sb.append("我：");
                sb.append(content);
                danmu.setDuration(new VideoDanmuDuration(6000));
                danmu.text = sb.toString();
                danmu.padding = 5;
                danmu.priority = 2;
                if (mDanmuView.getHandler() != null) {
                    // The danmu is placed 300 ms after the current clock time so it enters almost
                    // at once. Without a draw handler it falls back to an absolute 300 ms.
                    danmu.time = mDanmuView.getHandler().getTimer().currMillisecond + 300;
                } else {
                    danmu.time = 300;
                }
                Log.d("taoyong", "time :" + danmu.time);
                danmu.textSize = textSize;
                danmu.textColor = Color.parseColor("#ffefd10a");
                danmu.textShadowColor = Color.parseColor("#ff000000");
                danmu.isFriend = true;
                if (getAccountInfo() != null && getAccountInfo().isLogined()) {
                    int headDimen = TESResources.getDimensionPixelSize("video_dp_20");
                    Bitmap headBitmap = getUserIcon(headDimen, headDimen);
                    if (headBitmap != null) {
                        danmu.head = VideoDanmuUtils.getHeadBitmap(headBitmap);
                    }
                }

                ArrayList<VideoBaseDanmu> danmuList = new ArrayList<VideoBaseDanmu>();
                danmuList.add(danmu);
                mDanmuView.addDanmakus(danmuList);
            }

            if (mMediaController.isLiveStreaming()) {
                videoBarrageDataManager.sendBarrage(mMediaController.getEpisodeUrl(), content, 0, 0, true);
            } else {
                videoBarrageDataManager.sendBarrage(mMediaController.getEpisodeUrl(), content, mMediaController.getCurrentPosition(), mMediaController.getDuration(), false);
            }
        }
    }

    /**
     * Acts only after a first request has gone out: it reports the end position (0 for live
     * streams), stops the polling loop, detaches the observer and re-arms the first-request flag.
     */
    public void destroy() {
        if (!isFirstRequestBarrage && mMediaController != null) {
            if (mMediaController.isLiveStreaming()) {
                videoBarrageDataManager.requestEndBarrage(mMediaController.getEpisodeUrl(), 0, mMediaController.getDuration());
            } else {
                videoBarrageDataManager.requestEndBarrage(mMediaController.getEpisodeUrl(), mMediaController.getCurrentPosition(), mMediaController.getDuration());
            }

            handler.removeCallbacks(runnable);
            videoBarrageDataManager.removeVideoDanmuCompleteObserver();
            isFirstRequestBarrage = true;
        }
    }

    /**
     * Reset to an empty string by destroyDanmuView and remove.
     */
    public String tempDanmu = "";
    public boolean needResume = false;
    /**
     * Every BarrageInfo received, including ones filtered from display, kept so a re-created view
     * can be seeded with them.
     */
    private ArrayList<BarrageInfo> videoBarrageList = new ArrayList<BarrageInfo>();
    /**
     * Server ranges whose batches were already received, in seconds; used to skip duplicate
     * batches and to decide when to request.
     */
    private ArrayList<BarrageRange> videoBarrageRangeList = new ArrayList<BarrageRange>();
    /**
     * True until requestFirstBarrage sends its request; destroyDanmuView and destroy set it back.
     */
    private boolean isFirstRequestBarrage = true;
    /**
     * Whether the surface view is currently attached to the video view; addDanmuView and
     * removeDanmuView depend on it.
     */
    private boolean hasDanmuView = false;
    private boolean mNeedDanmu = false;
    /**
     * Set by onCompletion and cleared on reset or new start; it turns send status 0 into 2.
     */
    private boolean mIsFinishPlay = false;

    /**
     * Display time in milliseconds for the hint danmu and operator danmus, against 6000 for
     * ordinary ones.
     */
    public static int FIRSTHINTTIME = 8000;

    /**
     * If the reply's range matches a stored range, start and end both equal, the batch is neither
     * shown nor stored. Either way the range is then recorded and the timing fields are updated
     * from it.
     */
    @Override
    public void onVideoDanmuComplete(ArrayList<BarrageInfo> barrageData, BarrageRange stRange, int heartBeat) {
        boolean hasRange = false;
        if (stRange != null) {
            for (int i = 0; i < videoBarrageRangeList.size(); i++) {
                BarrageRange temp = videoBarrageRangeList.get(i);
                if (stRange.iStart == temp.iStart && stRange.iEnd == temp.iEnd) {
                    hasRange = true;
                    break;
                }
            }
        }

        // Danmus are built only when the batch is non-empty, a media controller exists and the
        // range is new.
        if (barrageData != null && barrageData.size() > 0) {
            if (mMediaController != null) {
                if (!hasRange) {
                    ArrayList<VideoBaseDanmu> danmuList = new ArrayList<VideoBaseDanmu>();
                    ArrayList<String> headList = new ArrayList<String>();
                    for (int i = 0; i < barrageData.size(); i++) {
                        BarrageInfo barrageInfo = barrageData.get(i);
                        videoBarrageList.add(barrageInfo);
                        BarrageData barrageDate = barrageInfo.stBarrageData;
                        // Operator barrages are skipped when hosted in the SDK
                        if (VideoManager.getInstance().getVideoHostType() != 3 || !barrageDate.isOp) {
                            // The hint danmu goes in ahead of the first barrage displayed, and the
                            // setting is switched off straight away, so it is not added again
                            // while the setting stays off.
                            if (VideoSettingManager.getInstance().isVideoDanmuHint()) {
                                VideoBaseDanmu danmu = VideoDanmuFactory.createDanmaku(1);
                                StringBuffer sb = new StringBuffer();
                                sb.append("一波弹幕评论来袭，不喜欢可在菜单中关闭弹幕哦!");
                                danmu.setDuration(new VideoDanmuDuration(FIRSTHINTTIME));
                                danmu.text = sb.toString();
                                danmu.padding = 5;
                                danmu.priority = 1;
                                if (mDanmuView != null && mDanmuView.getHandler() != null) {
                                    danmu.time = mDanmuView.getHandler().getTimer().currMillisecond + 300;
                                } else {
                                    danmu.time = 300;
                                }
                                danmu.textSize = textSize;
                                danmu.textColor = Color.parseColor("#ffff7800");
                                danmu.textShadowColor = Color.parseColor("#ff000000");
                                danmu.head = VideoDanmuUtils.getHeadBitmap(TESResources.getDrawable("video_danmuhint"), false);
                                danmu.isFirstHint = true;
                                danmuList.add(danmu);
                                VideoSettingManager.getInstance().setVideoDanmuHint(false);
                            }

                            VideoBaseDanmu danmu = VideoDanmuFactory.createDanmaku(1);
                            StringBuffer sb = new StringBuffer();
                            // The prefix is the friend's nickname, or else the operator nickname;
                            // a barrage with neither shows only its content.
                            if (barrageInfo.isFriend && !TextUtils.isEmpty(barrageInfo.stFriendInfo.sNickName)) {
                                sb.append(barrageInfo.stFriendInfo.sNickName).append("：");
                            } else if (barrageDate.isOp && !TextUtils.isEmpty(barrageInfo.stBarrageData.nickname)) {
                                sb.append(barrageDate.nickname).append("：");
                            }
                            sb.append(barrageDate.sContent);
                            danmu.setDuration(new VideoDanmuDuration(6000));
                            danmu.text = sb.toString();
                            danmu.padding = 5;
                            danmu.priority = 1;
                            // Live barrages are placed 100 ms after the current clock time.
                            // On-demand ones use their own show time, for example iShowTime 30
                            // gives 30100 ms.
                            if (mMediaController.isLiveStreaming()) {
                                if (mDanmuView != null && mDanmuView.getHandler() != null) {
                                    danmu.time = getDanmuSurfaceView().getHandler().getTimer().currMillisecond + 100;
                                } else {
                                    danmu.time = 100;
                                }
                            } else {
                                danmu.time = barrageDate.iShowTime * 1000L + 100;
                            }
                            danmu.textSize = textSize;
                            danmu.textColor = getColor();
                            danmu.textShadowColor = Color.parseColor("#ff1e1e1e");
                            // Friend and operator barrages get fixed colours. Their avatar is kept
                            // only when it is a non-empty http URL, and an operator's own
                            // avatarUrl overrides the friend-info URL.
                            if (barrageInfo.isFriend) {
                                danmu.textColor = Color.parseColor("#ffffb504");
                                danmu.isFriend = true;
                                if (barrageInfo.stFriendInfo != null) {
                                    if (!TextUtils.isEmpty(barrageInfo.stFriendInfo.sAvatarUrl) && UrlUtils.isHttpUrl(barrageInfo.stFriendInfo.sAvatarUrl)) {
                                        headList.add(barrageInfo.stFriendInfo.sAvatarUrl);
                                        danmu.headUrl = barrageInfo.stFriendInfo.sAvatarUrl;
                                    }
                                }
                            } else if (barrageDate.isOp) {
                                danmu.textColor = Color.parseColor("#ff65d501");
                                danmu.isOp = true;
                                danmu.headUrl = barrageInfo.stFriendInfo != null ? barrageInfo.stFriendInfo.sAvatarUrl : null;
                                if (!TextUtils.isEmpty(barrageDate.avatarUrl) && UrlUtils.isHttpUrl(barrageDate.avatarUrl)) {
                                    headList.add(barrageDate.avatarUrl);
                                    danmu.headUrl = barrageDate.avatarUrl;
                                }
                                // Operator danmus stay on screen for FIRSTHINTTIME rather than the
                                // 6000 ms set above.
                                danmu.setDuration(new VideoDanmuDuration(FIRSTHINTTIME));
                            }

                            danmuList.add(danmu);
                        }
                    }

                    // All valid avatar URLs of the batch are handed to the head controller in one
                    // call, and only if one has been set.
                    if (headList.size() > 0) {
                        if (iPlayerDanmuHeadController != null) {
                            iPlayerDanmuHeadController.requestHeadIcon(headList);
                        }
                    }

                    // The built list is dropped when the view was removed while the request was in
                    // flight.
                    if (mDanmuView != null) {
                        mDanmuView.addDanmakus(danmuList);
                    }
                }
            }
        }

        // The range is recorded and barrageStart and barrageEnd are updated whether or not its
        // danmus were added.
        if (stRange != null) {
            barrageStart = stRange.iStart;
            barrageEnd = stRange.iEnd;
            videoBarrageRangeList.add(stRange);
            LogUtils.d("taoyong", "stRange.iStart:" + stRange.iStart);
            LogUtils.d("taoyong", "stRange.iEnd:" + stRange.iEnd);
        }

        this.heartBeat = heartBeat;
        LogUtils.d("taoyong", "heartBeat:" + heartBeat);
        // Both branches compute nextHeartBeat as elapsed - 1000 + heartBeat * 1000; for example
        // 20000 ms after playerBase with heartBeat 30 gives 49000. Only a reply with a batch list
        // moves nextRequest to barrageEnd * 1000.
        if (barrageData == null) {
            nextHeartBeat = System.currentTimeMillis() - playerBase - 1000 + this.heartBeat * 1000;
        } else {
            nextHeartBeat = System.currentTimeMillis() - playerBase - 1000 + this.heartBeat * 1000;
            nextRequest = barrageEnd * 1000;
        }
        LogUtils.d("taoyong", "nextHeartBeat:" + nextHeartBeat);
        LogUtils.d("taoyong", "nextRequest:" + nextRequest);
    }

    /**
     * Built on the constructing thread's Looper, so the runnable, and with it notifyProcess, runs
     * on that thread.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms until removeCallbacks is called in createDanmuSurfaceView,
     * destroyDanmuView or destroy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            notifyProcess(mMediaController.getCurrentPosition());
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The trash-talk list gets no handling here, so the callback has no effect.
     */
    @Override
    public void onVideoTrashTalkComplete(ArrayList<TrashTalk> trashTalkList) {
        if (trashTalkList != null && trashTalkList.size() > 0) {

        }
    }

    /**
     * Reads the position from the controller and does not use its argument; for live streams the
     * position is the wall-clock time since playerBase. On demand, with nextRequest 90000 and
     * nextHeartBeat 49000, 88000 > 49000 selects the heartbeat branch. Once nextHeartBeat passes
     * 88000, reaching position 88000 starts the range check and, if needed, the batch request.
     */
    public void notifyProcess(int currentPosition) {
        int current = mMediaController.getCurrentPosition();
        if (mMediaController.isLiveStreaming()) {
            current = (int) (System.currentTimeMillis() - playerBase);
        }

        if (nextRequest != 0 && nextRequest != 0) {
            // While the next batch boundary, minus a 2 s lead, lies beyond the next heartbeat,
            // only the heartbeat is sent once its time has come.
            if ((nextRequest - 2000) > nextHeartBeat && !mMediaController.isLiveStreaming()) {
                if (System.currentTimeMillis() - playerBase >= nextHeartBeat) {
                    videoBarrageDataManager.requestheartBeat(mMediaController.getEpisodeUrl(), mMediaController.getCurrentPosition(), mMediaController.getDuration());
                }
            } else {
                if (current >= nextRequest - 2000 && !mMediaController.isLiveStreaming()) {
                    boolean hasRange = false;
                    int end = 0;
                    // A position already covered by a fetched range just moves nextRequest to that
                    // range's end, with no server call.
                    for (int i = 0; i < videoBarrageRangeList.size(); i++) {
                        BarrageRange temp = videoBarrageRangeList.get(i);
                        if (mMediaController.getCurrentPosition() >= temp.iStart * 1000 && mMediaController.getCurrentPosition() < temp.iEnd * 1000) {
                            hasRange = true;
                            end = temp.iEnd;
                            break;
                        }
                    }

                    if (hasRange) {
                        nextRequest = end * 1000;
                    } else {
                        LogUtils.d("taoyong", "notifyProcess requestBarrageheartBeat");
                        int range = hasRange();
                        if (range == -1) {
                            LogUtils.d("taoyong", "requestBarrageheartBeat:" + nextRequest);
                            // The batch is requested at nextRequest rather than the current
                            // position, so it starts where the previous range ended.
                            videoBarrageDataManager.requestBarrageheartBeat(mMediaController.getEpisodeUrl(), (int) this.nextRequest, mMediaController.getDuration());
                        } else {
                            nextRequest = range * 1000;
                        }
                    }
                }
            }

            // Live streams send heartbeats only, using the web URL instead of the episode URL.
            if (System.currentTimeMillis() - playerBase >= nextHeartBeat && mMediaController.isLiveStreaming()) {
                videoBarrageDataManager.requestheartBeat(mMediaController.getWebUrl(), mMediaController.getCurrentPosition(), mMediaController.getDuration());
            }
        }
    }

    /**
     * Picks one of the two colorList entries at random, for example nextInt -7 gives abs 7, then 7
     * % 2 = 1, the second entry.
     */
    public int getColor() {
        int index = random.nextInt();
        int number = Math.abs(index) % 2;
        if (number >= 0 && number < 2) {
            return Color.parseColor(colorList.get(number));
        } else {
            return Color.parseColor("#ff00c0ff");
        }
    }

    /**
     * Account controller used for the login dialog and the user's icon; without it getUserIcon
     * returns null.
     */
    public void setPlayerAccountController(IPlayerAccountController PlayerAccountController) {
        iPlayerAccountController = PlayerAccountController;
    }

    /**
     * Head controller that loads avatar icons for friend and operator danmus and is destroyed by
     * destroyDanmuView.
     */
    public void setPlayerDanmuHeadController(IPlayerDanmuHeadController playerDanmuHeadController) {
        iPlayerDanmuHeadController = playerDanmuHeadController;
    }

    public IPlayerDanmuHeadController getPlayerDanmuHeadeController() {
        return iPlayerDanmuHeadController;
    }

    public void showLoginDialog() {
        if (iPlayerAccountController != null) {
            iPlayerAccountController.showAccountDlg();
        }
    }

    public Bitmap getUserIcon(int width, int height) {
        if (iPlayerAccountController != null) {
            return iPlayerAccountController.getUserIcon(width, height);
        } else {
            return null;
        }
    }

    /**
     * Account state comes from the data manager, not from the account controller.
     */
    public H5VideoAccountPaserUtils.UserInfo getAccountInfo() {
        return videoBarrageDataManager.getHostUserInfo();
    }

    /**
     * Returns the end, in seconds, of the first stored range whose start * 1000 <= position < end
     * * 1000, or -1 when none contains the position. For example ranges 0 to 60 s and 60 to 120 s
     * at 75000 ms give 120.
     */
    private int hasRange() {
        int currentTime = mMediaController.getCurrentPosition();
        int end = 0;
        boolean hasRange = false;
        for (int i = 0; i < videoBarrageRangeList.size(); i++) {
            BarrageRange temp = videoBarrageRangeList.get(i);
            if (currentTime >= temp.iStart * 1000 && currentTime < temp.iEnd * 1000) {
                hasRange = true;
                end = temp.iEnd;
                break;
            }
        }

        if (!hasRange) {
            end = -1;
        }

        return end;
    }

    /**
     * Order matters: the view is attached first, so seekTo finds it and can align the clock and
     * nextRequest. The first-batch request goes out only once, then the barrage status is set to 1
     * and button 37 is refreshed.
     */
    public void openDanmu() {
        addDanmuView();
        requestFirstBarrage();
        seekTo(mMediaController.getCurrentPosition());
        mMediaController.makeText("弹幕功能已开启");
        VideoSettingManager.getInstance().setCurrentBarrageStatus(1);
        mMediaController.setControllerBtnStatus(37, getDanmuSendStatus());
    }

    /**
     * Removes the view but keeps the cached barrages and the first-request state; the status is
     * set to 0 and button 37 is refreshed.
     */
    public void closeDanmu() {
        removeDanmuView();
        mMediaController.makeText("弹幕功能已关闭");
        VideoSettingManager.getInstance().setCurrentBarrageStatus(0);
        mMediaController.setControllerBtnStatus(37, getDanmuSendStatus());
    }

    /**
     * Added at most once per attach cycle, filling the whole video view.
     */
    public void addDanmuView() {
        if (!hasDanmuView) {
            mMediaController.addViewToVideoView(createDanmuSurfaceView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            hasDanmuView = true;
        }
    }

    /**
     * Unlike destroyDanmuView, it leaves the caches, isFirstRequestBarrage and the polling
     * runnable in place.
     */
    public void removeDanmuView() {
        if (hasDanmuView) {
            releaseDanmu();
            mMediaController.removeViewFromVideoView(getDanmuSurfaceView());
            remove();
            hasDanmuView = false;
        }
    }

    /**
     * The switch that gets toggled depends on the player: the cross-player switch (values other
     * than 0 and 1 are ignored), the SDK setting in SDK mode, or the regular setting. The last
     * path also records statistics and notifies a seek after opening.
     */
    public void doClickDanmuBtn() {
        if (mMediaController.isCrossedPlayerFromSdk()) {
            if (mMediaController.getCrossPlayerDanmuSwitch() == 1) {
                mMediaController.setCrossPlayerDanmuSwitch(0);
                closeDanmu();
            } else if (mMediaController.getCrossPlayerDanmuSwitch() == 0) {
                mMediaController.setCrossPlayerDanmuSwitch(1);
                openDanmu();
            }
        } else {
            // Records that the user has operated the danmu setting, before either branch runs.
            if (!VideoSettingManager.getInstance().isVideoDanmuSettingOperation()) {
                VideoSettingManager.getInstance().setVideoDanmuSettingOperation(true);
            }
            if (mMediaController.isSdkMode()) {
                if (VideoSettingManager.getInstance().isVideoSdkDanmuOpen()) {
                    VideoSettingManager.getInstance().setVideoSdkDanmuSwitch(false);
                    closeDanmu();
                } else {
                    VideoSettingManager.getInstance().setVideoSdkDanmuSwitch(true);
                    openDanmu();
                }
            } else {
                if (VideoSettingManager.getInstance().isVideoDanmuOpen()) {
                    VideoSettingManager.getInstance().setVideoDanmuSwitch(false);
                    closeDanmu();
                    QBServiceProxy.getInstance(mContext).userBehaviorStatistics("H146");
                } else {
                    VideoSettingManager.getInstance().setVideoDanmuSwitch(true);
                    openDanmu();
                    mMediaController.notifyDanmuSeek();
                    QBServiceProxy.getInstance(mContext).userBehaviorStatistics("H148");
                }
            }
        }
    }

    /**
     * Detaches the view and clears the finished flag, ready for a new video.
     */
    public void onReset() {
        removeDanmuView();
        mIsFinishPlay = false;
    }

    /**
     * Always false for local videos and players crossed from TBS. A player crossed from the SDK
     * needs switch value 0 or 1; otherwise the relevant config value must not be 2.
     */
    public boolean isDanmuEnable() {
        boolean isEnable = false;
        if (!mMediaController.isLocalVideo() && !mMediaController.isCrossedPlayerFromTBS()) {
            if (mMediaController.isCrossedPlayerFromSdk()) {
                if (mMediaController.getCrossPlayerDanmuSwitch() == 0 || mMediaController.getCrossPlayerDanmuSwitch() == 1) {
                    isEnable = true;
                }
            } else {
                if (mMediaController.isSdkMode()) {
                    if (VideoSettingManager.getInstance().getDanmuconfigInSdk() != 2) {
                        isEnable = true;
                    }
                } else {
                    if (VideoSettingManager.getInstance().getVideoQbDanmuconfig() != 2) {
                        isEnable = true;
                    }
                }
            }
        }

        return isEnable;
    }

    /**
     * Returns 1 when danmu is disabled, the player has not reached its played state, or danmu is
     * switched off. Otherwise it returns 0 during playback and 2 after onCompletion.
     */
    public int getDanmuSendStatus() {
        int ret = 1;
        if (isDanmuEnable() && mMediaController.isPlayedState()) {
            boolean isOpen = false;
            boolean isEnable = false;
            if (mMediaController.isCrossedPlayerFromSdk()) {
                if (mMediaController.getCrossPlayerDanmuSwitch() == 1 && !mMediaController.isLocalVideo()) {
                    isOpen = true;
                }
            } else {
                if (mMediaController.isSdkMode()) {
                    if (VideoSettingManager.getInstance().isVideoSdkDanmuOpen() && !mMediaController.isLocalVideo() && (VideoSettingManager.getInstance().getDanmuconfigInSdk() != 2)) {
                        isOpen = true;
                    }
                } else {
                    if (VideoSettingManager.getInstance().isVideoDanmuOpen() && !mMediaController.isLocalVideo() && (VideoSettingManager.getInstance().getVideoQbDanmuconfig() != 2)) {
                        isOpen = true;
                    }
                }
            }

            isEnable = isOpen;
            if (isEnable) {
                if (mIsFinishPlay) {
                    ret = 2;
                } else {
                    ret = 0;
                }
            } else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Marks playback finished so button 37 refreshes to status 2 when danmu is open.
     */
    public void onCompletion() {
        mIsFinishPlay = true;
        mMediaController.setControllerBtnStatus(37, getDanmuSendStatus());
    }

    /**
     * Sets the global LIMITEDDRAW flag while the panel is shown; onPanelHide clears it.
     */
    public void onPanelShow() {
        VideoDanmuGlobalFlag.LIMITEDDRAW = true;
    }

    public void onPanelHide() {
        VideoDanmuGlobalFlag.LIMITEDDRAW = false;
    }

    /**
     * The top panel clears LIMITEDDRAW and toggles LIMITEDTOPDRAW instead.
     */
    public void onPanelTopShow() {
        VideoDanmuGlobalFlag.LIMITEDDRAW = false;
        VideoDanmuGlobalFlag.LIMITEDTOPDRAW = true;
    }

    public void onPanelTopHide() {
        VideoDanmuGlobalFlag.LIMITEDDRAW = false;
        VideoDanmuGlobalFlag.LIMITEDTOPDRAW = false;
    }

    /**
     * One-shot until destroy or destroyDanmuView sets the flag back, so repeated opens send only
     * one first request.
     */
    public void requestFirstBarrage() {
        if (isFirstRequestBarrage) {
            videoBarrageDataManager.requestFirstBarrage(mMediaController.getEpisodeUrl(), mMediaController.getCurrentPosition(), mMediaController.getDuration());
            isFirstRequestBarrage = false;
        }
    }

    /**
     * Runs only when mNeedDanmu is set, meaning non-local videos. It chooses the settings source
     * by host type 3 rather than isSdkMode, unlike doClickDanmuBtn, and records status 1 or 0 to
     * match whether the view was attached.
     */
    public void onVideoStartShowing() {
        mIsFinishPlay = false;
        if (mNeedDanmu) {
            if (mMediaController.isCrossedPlayerFromSdk()) {
                if (mMediaController.getCrossPlayerDanmuSwitch() == 1) {
                    addDanmuView();
                    //初始化弹幕
                    requestFirstBarrage();
                    VideoSettingManager.getInstance().setCurrentBarrageStatus(1);
                } else {
                    VideoSettingManager.getInstance().setCurrentBarrageStatus(0);
                }
            } else {
                if (VideoManager.getInstance().getVideoHostType() == 3) {
                    if (VideoSettingManager.getInstance().isVideoSdkDanmuOpen() && (VideoSettingManager.getInstance().getDanmuconfigInSdk() != 2)) {
                        addDanmuView();
                        requestFirstBarrage();
                        VideoSettingManager.getInstance().setCurrentBarrageStatus(1);
                    } else {
                        // sdk弹幕功能关闭
                        VideoSettingManager.getInstance().setCurrentBarrageStatus(0);
                    }
                } else {
                    if (VideoSettingManager.getInstance().isVideoDanmuOpen() && (VideoSettingManager.getInstance().getVideoQbDanmuconfig() != 2)) {
                        addDanmuView();
                        requestFirstBarrage();
                        VideoSettingManager.getInstance().setCurrentBarrageStatus(1);
                    } else {
                        // qb弹幕功能关闭
                        VideoSettingManager.getInstance().setCurrentBarrageStatus(0);
                    }
                }
            }
        }
    }
}
