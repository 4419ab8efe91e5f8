/*
 * A process-wide singleton that fronts the video database helper for episode, drama,
 * visit/history, favorite ("chase") and download records, and forwards network work to a pluggable
 * Wup resolver. Most reads delegate straight to the helper. Writes build visit or drama records,
 * persist them (some inside a named transaction), then tell the single update observer and, for
 * favorite changes, the registered chase observers. Episode requests first copy fields from the
 * locally stored episode for the request's web URL, then either answer from local data or hand off
 * to the resolver. While the resolver or update observer is null, network requests and update
 * notifications are silently skipped.
 */
package com.tencent.mtt.video.internal.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.browser.export.data.ChaseVideoObserver;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.data.IChaseVideoListener;
import com.tencent.mtt.video.browser.export.data.ICheckVideoPushListener;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.data.IVideoUpdateObserver;
import com.tencent.mtt.video.browser.export.data.IVideoWupResolver;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.data.VideoWupRequester;
import com.tencent.mtt.video.browser.export.db.IVideoDbHelper;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.db.VideoDBHelper;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;

import java.util.ArrayList;

/**
 * Construction needs VideoManager to already supply an application context, because the DB helper
 * is built from it on the first getInstance call.
 */
public class H5VideoDataManager implements IVideoDataManager {
    protected static final String TAG = "H5VideoDataManager";
    protected static final int MSG_SNIFF_COMPLETED = 1;
    public static boolean isCheckVideoPulled = false;
    public static final int SNIFF_SUCCESS_FROM_LOCAL = 2;
    public static final int SNIFF_FAILED_FROM_LOCAL = 3;
    private static H5VideoDataManager sInstance = null;
    private IVideoUpdateObserver mVideoUpdateObserver;
    /**
     * Guarded by the instance monitor: add, remove and notify are all synchronized on this object,
     * and add rejects nulls and duplicates.
     */
    ArrayList<ChaseVideoObserver> mChaseVideoObservers = new ArrayList<ChaseVideoObserver>();
    private IVideoWupResolver mVideoWupResolver = null;
    /**
     * Every persistence call in this class goes through this helper; getVideoDbHelper also hands
     * it out directly.
     */
    VideoDBHelper mDBHelper = null;
    static final String VIDEO_SNIFF_WEBURL = "video_sniff_web_url";
    static final String VIDEO_SNIFF_URL = "video_sniff_url";
    static final String VIDEO_SNIFF_UA = "video_sniff_ua";
    static final String VIDEO_SNIFF_CLARITY = "video_sniff_clarity";

    private H5VideoDataManager() {
        mDBHelper = new VideoDBHelper(VideoManager.getInstance().getApplicationContext());
    }

    /**
     * Ignoring null and already-registered listeners means each observer receives at most one
     * callback per favorite change.
     */
    public synchronized void addChaseVideoObserver(ChaseVideoObserver listener) {
        if (null != listener && !mChaseVideoObservers.contains(listener)) {
            mChaseVideoObservers.add(listener);
        }
    }

    public synchronized void removeChaseVideoObserver(ChaseVideoObserver listener) {
        if (null != listener && mChaseVideoObservers.contains(listener)) {
            mChaseVideoObservers.remove(listener);
        }
    }

    /**
     * Callbacks run while the lock is held and while the list is being iterated, so a listener
     * must not add or remove observers from inside onChaseVideoChanged; the for-each iterator
     * would throw ConcurrentModificationException.
     */
    synchronized void notifyChaseVideoObserver(String videoId) {
        for (ChaseVideoObserver listener : mChaseVideoObservers) {
            if (null != listener) {
                listener.onChaseVideoChanged(videoId);
            }
        }
    }

    /**
     * Only one update observer is kept; setting a new one replaces the previous one, and every
     * notifyVideoDataChanged call goes to it.
     */
    public void setVideoUpdateObserver(IVideoUpdateObserver observer) {
        mVideoUpdateObserver = observer;
    }

    public void removeVideoUpdateObserver() {
        mVideoUpdateObserver = null;
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers still share one instance and
     * one DB helper.
     */
    public static synchronized H5VideoDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new H5VideoDataManager();
        }
        return sInstance;
    }

    public void setWupResolver(IVideoWupResolver resolver) {
        mVideoWupResolver = resolver;
    }

    public boolean insertDramaInfo(H5VideoDramaInfo mDramaInfo) {
        return mDBHelper.insertDramInfo(mDramaInfo);
    }

    public Cursor getHistoryVideosByTime() {
        return mDBHelper.getHistoryVideosByTime();
    }

    public H5VideoHistoryInfo getHistoryByVideoId(String videoId) {
        return mDBHelper.getSpecificHistoryVideo(videoId);
    }

    public Cursor getFavoriteVideos() {
        return mDBHelper.getFavoriteVideoes();
    }

    public H5VideoEpisodeInfo getEpisodeInfo(String webUrl) {
        // A null or empty URL returns null without a database query; processRequestBody relies on
        // this to leave a request body untouched.
        if (TextUtils.isEmpty(webUrl)) {
            return null;
        }

        return mDBHelper.getEpisodeInfo(webUrl);
    }

    public H5VideoEpisodeInfo getEpisodeInfo(int taskId) {
        return mDBHelper.getEpisodeInfo(taskId);
    }

    public int getNewestSubId(String webUrl) {
        return mDBHelper.getNewestSubId(webUrl);
    }

    public H5VideoEpisodeInfo getNewestEpisode(String dramaId, int subId) {
        return mDBHelper.getNewestEpisodeInfo(dramaId, subId);
    }

    /**
     * Picks the episode to show from the history record. With no history, sub id 1 is used. A
     * stored sub id of 0 counts as unset: it falls back to the drama's max sub id for show type 2,
     * otherwise to 1. Example: history sub id 0, show type 2, max sub id 12 gives
     * getNewestEpisode(videoId, 12). A non-null history is expected to carry non-null episode and
     * drama parts.
     */
    public H5VideoEpisodeInfo getCurrentEpisodeInfo(String videoId) {
        H5VideoHistoryInfo historyInfo = getHistoryByVideoId(videoId);
        int currentSubId = 1;
        if (null != historyInfo) {
            currentSubId = historyInfo.mCurrentEpisodeInfo.mCurrentSubId;
            if (currentSubId == 0) {
                if (historyInfo.mDramaInfo.mListItemShowType == 2) {
                    currentSubId = historyInfo.mDramaInfo.mMaxSubId;
                } else {
                    currentSubId = 1;
                }
            }
        }
        return getNewestEpisode(videoId, currentSubId);
    }

    public Cursor getEpisodes(String dramaId, int fromPageNo, int toPageNo, boolean isSubIdAsc) {
        return mDBHelper.getEpisodes(dramaId, fromPageNo, toPageNo, isSubIdAsc, false);
    }

    /**
     * Same paged query as getEpisodes; only the final flag passed to the helper is true here.
     */
    public Cursor getEpisodesForDonwload(String dramaId, int fromPageNo, int toPageNo, boolean isSubIdAsc) {
        return mDBHelper.getEpisodes(dramaId, fromPageNo, toPageNo, isSubIdAsc, true);
    }

    public Cursor getEpisodesForDonwload(String dramId, int subId, boolean isSubIdAsc) {
        return mDBHelper.getEpisodesForDonwload(dramId, subId, isSubIdAsc);
    }

    public Cursor getEpisodes(String dramId, int subId, boolean isSubIdAsc) {
        return mDBHelper.getEpisodes(dramId, subId, isSubIdAsc, false);
    }

    /**
     * A null listener or a null request body ends the call silently with no callback. Unless
     * isForce is set, local data answers the request at once with success and error code 0.
     * Otherwise the resolver gets the web URL and the listener. With no resolver set, nothing is
     * requested and the listener is never called.
     */
    public void requestEpisodes(IVideoDataListener dataListener, boolean isForce) {
        if (dataListener == null) {
            return;
        }

        VideoRequestBoby reqBody = dataListener.getReqBody();
        if (null == reqBody)
            return;

        // Runs before the local-data check, so both that check and the server request see the sub
        // id, drama id and other fields restored from the stored episode.
        processRequestBody(reqBody);
        LogUtils.d(TAG, "requestEpisodes request data from server! listener:" + dataListener);
        if (!isForce && mDBHelper.hasLocalData(reqBody)) {
            LogUtils.d(TAG, "requestEpisodes local has the request data! webUrl:" + reqBody.mWebUrl);
            // Reset before the callback so the listener does not read a stale "no more data" state
            // left by an earlier request on the same body.
            reqBody.isConfirmedNoMoreDownData = false;
            dataListener.onReqEpisodesCompleted(true, 0);
        } else {
            LogUtils.d(TAG, "requestEpisodes request data from server! webUrl:" + reqBody.mWebUrl);
            if (mVideoWupResolver != null)
                mVideoWupResolver.requestVideoPageListNew(reqBody.mWebUrl, dataListener);
        }
    }

    /**
     * Copies the stored episode's sub ids, source, favorite state, drama id and title onto the
     * body, keyed by mWebUrl. The video id is derived from the drama id by VideoDbUtils. If there
     * is no URL or no stored episode, the body is left as it was.
     */
    public void processRequestBody(VideoRequestBoby reqBody) {
        if (null == reqBody)
            return;

        H5VideoEpisodeInfo epsoideInfo = getEpisodeInfo(reqBody.mWebUrl);
        if (epsoideInfo != null) {
            reqBody.mRequestSubId = epsoideInfo.mSubId;
            reqBody.mVideoFrom = epsoideInfo.mVideoFrom;
            reqBody.mMaxSubId = epsoideInfo.mMaxSubId;
            reqBody.mMaxVideoSubId = epsoideInfo.mMaxVideoSubId;
            reqBody.mFavortie = epsoideInfo.mFavorite;
            reqBody.mDramaId = epsoideInfo.mDramaId;
            reqBody.mVideoId = VideoDbUtils.getVideoId(epsoideInfo.mDramaId);
            reqBody.mVideoTitle = epsoideInfo.mTitle;
        }
    }

    public int getDistanceBetweenSubId(int fromSubId, int toSubId, String drmaId) {
        return mDBHelper.getDistanceBetweenSubId(fromSubId, toSubId, drmaId);
    }

    /**
     * A null listener is replaced by one that ignores the result and whose body carries the given
     * ids with mReqMode 0. The request is always forced, so the local-data shortcut in
     * requestEpisodes never applies here.
     */
    public void requestPageDataByVideoAndSrc(IVideoDataListener dataListener, final long videoId, final int reqSubId,
            final int iSrc, final int reqReason) {
        if (dataListener == null) {
            dataListener = new IVideoDataListener() {

                @Override
                public void onReqEpisodesCompleted(boolean success, int errorCode) {

                }

                @Override
                public VideoRequestBoby getReqBody() {
                    // A fresh body is built on each call; requestEpisodes asks for it once per
                    // request.
                    VideoRequestBoby reqBody = new VideoRequestBoby();
                    reqBody.mVideoId = videoId;
                    reqBody.mReqMode = 0;
                    reqBody.mRequestSubId = reqSubId;
                    reqBody.iSrc = iSrc;
                    reqBody.mReqReason = reqReason;
                    return reqBody;
                }

            };
        }
        requestEpisodes(dataListener, true);
    }

    public H5VideoEpisodeInfo getEpisodeInfo(String drmaId, int subId) {
        return mDBHelper.getEpisodeInfo(drmaId, subId);
    }

    /**
     * Marks an episode as current by writing the drama's current sub id and a visit record that
     * links the video to that drama. Observers are notified if either insert reports a change.
     * Incognito mode forces isPlaied off, so no visit time is stamped and the history is not
     * shrunk.
     */
    public void updateEpisodeToCurrent(H5VideoEpisodeInfo episodeInfo, boolean isPlaied) {
        if (episodeInfo == null) {
            return;
        }

        H5VideoVisitInfo info = new H5VideoVisitInfo();
        info.mVideoId = episodeInfo.mVideoId;
        info.mCurrentDramaId = episodeInfo.mDramaId;

        H5VideoDramaInfo dramainfo = new H5VideoDramaInfo();
        dramainfo.mDramaId = episodeInfo.mDramaId;
        dramainfo.mCurrentSubId = episodeInfo.mSubId;
        boolean updated = insertDramaInfo(dramainfo);

        if (VideoManager.getInstance().getVideoHost().isIncognito()) {
            isPlaied = false;
        }

        if (isPlaied)
            info.mVisitTime = System.currentTimeMillis();
        // The non-short-circuit |= makes the visit insert run even when the drama insert already
        // reported a change.
        updated |= mDBHelper.insertVideoVisitInfo(info);
        if (updated) {
            notifyVideoDataChanged(true);
        }

        if (info.mVisitTime > 0 && updated)
            mDBHelper.shrinkHistory();
    }

    /**
     * Turns a requested sub id into the one to send. For show type 2, 0 becomes the drama's
     * current sub id, then is mapped to that episode's set number if stored, and a remaining 0
     * falls back to the max set number. For other types, 0 becomes the current sub id, plus one
     * when it is a multiple of 45. Examples: current 90 gives 91, 37 gives 37, and 0 gives 1. A
     * nonzero request passes through unchanged for those types, as it does when no visit record
     * exists.
     */
    public int getReqSubId(long videoId, int requestSubId) {
        int reqSubId = requestSubId;
        // Visit records are keyed by the decimal string of the numeric video id.
        H5VideoVisitInfo currentInfo = mDBHelper.getVideoVisitInfo(videoId + "");
        if (currentInfo != null && currentInfo.mCurrentDramaInfo != null) {
            if (currentInfo.mCurrentDramaInfo.mListItemShowType == 2) {
                if (reqSubId == 0) {
                    reqSubId = currentInfo.mCurrentDramaInfo.mCurrentSubId;
                }
                H5VideoEpisodeInfo episodeInfo = mDBHelper.getEpisodeInfo(currentInfo.mCurrentDramaInfo.mDramaId,
                        reqSubId);
                if (episodeInfo != null) {
                    reqSubId = episodeInfo.mSetNum;
                }
                if (reqSubId == 0) {
                    reqSubId = currentInfo.mCurrentDramaInfo.mMaxSetNum;
                }
            } else {
                if (reqSubId == 0) {
                    if (currentInfo.mCurrentDramaInfo.mCurrentSubId % 45 == 0) {
                        reqSubId = currentInfo.mCurrentDramaInfo.mCurrentSubId + 1;
                    } else {
                        reqSubId = currentInfo.mCurrentDramaInfo.mCurrentSubId;
                    }
                }
            }
        }
        return reqSubId;
    }

    /**
     * Records a video that has no server episode list as a one-episode drama. The type comes from
     * the source: mFromWhere 1 gives 5 when live and 2 otherwise, the two plugin MIME types give 7
     * and 6 along with a source label from resources, a local file gives 3, and anything else
     * gives 4.
     */
    public void createEpisodeManually(H5VideoInfo videoInfo, String pageUrl, boolean isLive) {
        if (null == videoInfo)
            return;

        String sVideoName = videoInfo.mWebTitle;
        String videoUrl = null;
        int dramaType;
        String sSrc = null;
        if (videoInfo.mFromWhere == 1) {
            if (isLive)
                dramaType = 5;
            else
                dramaType = 2;
        } else if ("application/qvod-plugin".equalsIgnoreCase(videoInfo.mMimeType)) {
            dramaType = 6;
            sSrc = TESResources.getString("video_from_qvod");
        } else if ("application/player-activex".equalsIgnoreCase(videoInfo.mMimeType)) {
            dramaType = 7;
            sSrc = TESResources.getString("video_from_bdhd");
        } else if (FileUtils.isLocalFile(videoInfo.mVideoUrl)) {
            dramaType = 3;
        } else {
            dramaType = 4;
        }

        // These drama types are identified by the video url rather than the page url
        String episodeId;
        if (dramaType == 4 || dramaType == 3 || dramaType == 7 || dramaType == 6) {
            episodeId = VideoDbUtils.createEpisodeId(videoInfo.mVideoUrl);
            // Only these types store a direct video URL; for types 2 and 5 the episode's mVideoUrl
            // stays null.
            videoUrl = videoInfo.mVideoUrl;
        } else {
            episodeId = VideoDbUtils.createEpisodeId(videoInfo.mWebUrl);
        }

        // Both the drama id and its video id are the MD5 of the page URL, so visiting the same
        // page again reuses and overwrites the same drama record.
        String dramaId = Md5Utils.getMD5(pageUrl);

        // The episode insert and the drama insert share one named transaction. On any exception,
        // endTransactionOnly closes it instead of the named endTransaction, and no observer is
        // notified on either path.
        try {
            mDBHelper.beginTransaction("writeEpisodesToDb");
            H5VideoEpisodeInfo epsodeInfo = new H5VideoEpisodeInfo();
            epsodeInfo.mDramaId = dramaId;
            epsodeInfo.mSubId = 1;
            epsodeInfo.mSetNum = 1;
            epsodeInfo.mWebUrl = pageUrl;
            epsodeInfo.mEpisodePageNo = 1;
            epsodeInfo.mEpisodeId = episodeId;
            epsodeInfo.mVideoUrl = videoUrl;
            mDBHelper.insertEpisodeInfo(epsodeInfo);

            // An existing drama is loaded so that fields not set below keep their stored values;
            // only the listed fields are overwritten.
            H5VideoDramaInfo dramaInfo = mDBHelper.getDramaInfo(dramaId);
            if (dramaInfo == null)
                dramaInfo = new H5VideoDramaInfo();

            dramaInfo.mDramaId = dramaId;
            dramaInfo.mDramaName = sVideoName;
            dramaInfo.mVisitTime = System.currentTimeMillis();
            dramaInfo.mVideoFrom = sSrc;
            dramaInfo.mTotalCount = 1;
            dramaInfo.mMaxSubId = 1;
            dramaInfo.mDramaType = dramaType;
            dramaInfo.mVideoId = dramaId;
            mDBHelper.insertDramInfo(dramaInfo);
            LogUtils.d("GetVideoInfoRsp", "mSubId = " + epsodeInfo.mSubId + ",mWebUrl = " + epsodeInfo.mWebUrl);
            LogUtils.d(TAG, "writeEpisodesToDb,endTransaction ,threadId = " + Thread.currentThread().getId());
            mDBHelper.endTransaction("writeEpisodesToDb");
        } catch (Exception e) {
            e.printStackTrace();
            mDBHelper.endTransactionOnly();
        }
    }

    public void deleteHistory(String videoId) {
        mDBHelper.deleteHistory(videoId);
        // A single deletion notifies with isContentChanged false, while the list delete and the
        // clear-all below pass true.
        notifyVideoDataChanged(false);
    }

    public void deleteHistory(ArrayList<String> videoIdList) {
        mDBHelper.deleteHistory(videoIdList);
        notifyVideoDataChanged(true);
    }

    public void clearHistroy() {
        mDBHelper.clearAllHistroy();
        notifyVideoDataChanged(true);
    }

    /**
     * Passing notifyUpdate false lets the batch overload apply many updates and notify only once.
     */
    public void updateEpisodeInfo(H5VideoEpisodeInfo info, boolean notifyUpdate) {
        mDBHelper.updateEpisodeInfo(info);
        if (notifyUpdate)
            notifyVideoDataChanged(true);
    }

    public void notifyVideoDataChanged(boolean isContentChanged) {
        if (mVideoUpdateObserver != null)
            mVideoUpdateObserver.onVideoUpdate(isContentChanged);
    }
    /**
     * Writes a visit record that carries only the id and the cover URL. A null id or URL is
     * ignored, and no observer is notified.
     */
    public void updateVieoCoverUrl(String videoId, String coverUrl) {
        if (videoId == null || coverUrl == null)
            return;
        H5VideoVisitInfo info = new H5VideoVisitInfo();
        info.mVideoId = videoId;
        info.mDramaCoverUrl = coverUrl;
        mDBHelper.insertVideoVisitInfo(info);
    }

    public void updateVieoHD(String videoId, int hd) {
        if (videoId == null)
            return;
        H5VideoVisitInfo info = new H5VideoVisitInfo();
        info.mVideoId = videoId;
        info.mDramaHD = hd;
        mDBHelper.insertVideoVisitInfo(info);
    }

    /**
     * Toggles favorite state for one episode (opt -1, scene 0, type 0); a null episode does
     * nothing.
     */
    public void chaseVideo(H5VideoEpisodeInfo episodeInfo, IChaseVideoListener listener) {
        if (episodeInfo != null) {
            ArrayList<H5VideoEpisodeInfo> chaseList = new ArrayList<H5VideoEpisodeInfo>();
            chaseList.add(episodeInfo);
            chaseVideoBatch(listener, chaseList, -1, 0, 0, false);
        }
    }

    /**
     * Each non-null item is processed, but the returned flag reflects only the last non-null item
     * processed. Observers get isContentChanged as the inverse of isRemoveByGesture. A favorites
     * sync is requested for any non-empty list, whatever the outcome. A null or empty list returns
     * false and does nothing else.
     */
    public boolean chaseVideoBatch(IChaseVideoListener listener, ArrayList<H5VideoEpisodeInfo> chaseList, int opt,
            int sence, int videoType, boolean isRemoveByGesture) {
        boolean success = false;
        if (chaseList != null && !chaseList.isEmpty()) {
            for (H5VideoEpisodeInfo item : chaseList) {
                if (item != null) {
                    success = chaseVideo(listener, item, opt, sence, videoType);
                }
            }

            if (success) {
                notifyVideoDataChanged(!isRemoveByGesture);
            }

            if (mVideoWupResolver != null) {
                mVideoWupResolver.syncFavoriteVideoes();
            }
        }
        return success;
    }

    /**
     * Converts each visit record into a minimal episode (id, max sub id, drama id and name) and
     * removes them all with opt 1. Each record must have a non-null mCurrentDramaInfo. An empty or
     * null list reaches chaseVideoBatch empty and returns without a sync.
     */
    public void deleteChasedVideoBatch(ArrayList<H5VideoVisitInfo> chasedList, boolean isRemoveByGesture) {
        ArrayList<H5VideoEpisodeInfo> delisteList = new ArrayList<H5VideoEpisodeInfo>();
        if (null != chasedList && chasedList.size() > 0) {
            for (H5VideoVisitInfo chaseInfo : chasedList) {
                H5VideoEpisodeInfo delInfo = new H5VideoEpisodeInfo();
                delInfo.mVideoId = chaseInfo.mVideoId;
                delInfo.mMaxVideoSubId = chaseInfo.mMaxVideoSubId;
                delInfo.mDramaId = chaseInfo.mCurrentDramaId;
                delInfo.mDramaName = chaseInfo.mCurrentDramaInfo.mDramaName;
                delisteList.add(delInfo);
            }
        }

        chaseVideoBatch(null, delisteList, 1, 0, 0, isRemoveByGesture);
    }

    public boolean chaseVideoFromWeb(IChaseVideoListener listener, String currentVideoId, int maxSubId, int iSrc,
            String videoName, int videoType) {
        ArrayList<H5VideoEpisodeInfo> chaseList = new ArrayList<H5VideoEpisodeInfo>();
        H5VideoEpisodeInfo item = new H5VideoEpisodeInfo();
        item.mVideoId = currentVideoId;
        item.mMaxVideoSubId = maxSubId;
        // Drama ids here follow the "<videoId>-<iSrc>" form, so video "1234" from source 7 gives
        // "1234-7", the same form createVideoInfoByIdAndSrcIfNeed builds.
        item.mDramaId = currentVideoId + "-" + iSrc;
        item.mDramaName = videoName;
        chaseList.add(item);
        return chaseVideoBatch(listener, chaseList, -1, 1, videoType, false);
    }

    /**
     * Resolves opt -1 against the stored state: already favorite becomes 1 (remove), otherwise 0
     * (add). If the video's records are created just now, a forced page request is sent with
     * reason 1 and a sub id from getReqSubId. The favorite change is then applied locally.
     */
    public boolean chaseVideo(IChaseVideoListener listener, H5VideoEpisodeInfo item, int opt, int sence, int videoType) {
        boolean success = false;
        String videoId = item.mVideoId;
        int maxSubId = item.mMaxVideoSubId;
        int iSrc = VideoDbUtils.getSrcFromDramaId(item.mDramaId);
        String videoName = item.mDramaName;
        H5VideoVisitInfo visitInfo = mDBHelper.getVideoVisitInfo(videoId);
        // opt -1 toggles the current favorite state
        if (opt == -1) {
            if (visitInfo != null && visitInfo.isFavorite())
                opt = 1;
            else
                opt = 0;
        }

        if (createVideoInfoByIdAndSrcIfNeed(videoId, maxSubId, iSrc, videoName, videoType, false)) {
            // A non-numeric id parses to -1, and that value is what the page request receives.
            long pageLongVid = StringUtils.parseLong(videoId, -1L);
            requestPageDataByVideoAndSrc(null, pageLongVid, getReqSubId(pageLongVid, 0), iSrc, 1);
        }

        success = chaseVideoLocal(videoId, opt, listener);

        return success;

    }

    /**
     * Creates records only when no visit record exists or its mMaxVideoSubId is 0. The drama id is
     * "<videoId>-<iSrc>". Video type 3 gets show type 2 and, when maxSubId is positive, a max set
     * number; other types get show type 1 and a max sub id. Returns true only when both inserts
     * completed inside the transaction.
     */
    public boolean createVideoInfoByIdAndSrcIfNeed(String videoId, int maxSubId, int iSrc, String videoName,
            int videoType, boolean isFromHistory) {
        boolean success = false;
        H5VideoVisitInfo visitInfo = mDBHelper.getVideoVisitInfo(videoId);
        if (visitInfo == null || visitInfo.mMaxVideoSubId == 0) {
            visitInfo = new H5VideoVisitInfo();
            visitInfo.mVideoId = videoId;
            visitInfo.mCurrentDramaId = videoId + "-" + iSrc;

            H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
            dramaInfo.mVideoId = videoId;
            dramaInfo.mDramaName = videoName;
            dramaInfo.mDramaId = visitInfo.mCurrentDramaId;
            if (videoType == 3) {
                if (maxSubId > 0)
                    dramaInfo.mMaxSetNum = maxSubId;
                dramaInfo.mListItemShowType = 2;
            } else {
                dramaInfo.mListItemShowType = 1;
                dramaInfo.mMaxSubId = maxSubId;
            }
            if (isFromHistory) {
                dramaInfo.mCurrentSubId = maxSubId;
            }

            try {
                mDBHelper.beginTransaction("createVideoInfoByIdAndSrcIfNeed");
                if (isFromHistory) {
                    visitInfo.mVisitTime = 1;
                }
                mDBHelper.insertVideoVisitInfo(visitInfo);
                mDBHelper.insertDramInfo(dramaInfo);
                mDBHelper.endTransaction("createVideoInfoByIdAndSrcIfNeed");
                success = true;
            } catch (final Exception e) {
                mDBHelper.endTransactionOnly();
            }
        }
        return success;
    }

    /**
     * Opt 0 loads or creates the record, then sets favorite 2 with the current time. Opt 1 sets
     * favorite -2, clears the time and clears the video's update hint. Any other opt changes
     * nothing and returns false. On success, chase observers are told before the listener.
     */
    public boolean chaseVideoLocal(String videoId, int opt, IChaseVideoListener listener) {
        boolean optSucess = false;

        H5VideoVisitInfo visitInfo;
        switch (opt) {

            // add to favorites
            case 0:
                visitInfo = mDBHelper.getVideoVisitInfo(videoId);
                if (visitInfo == null) {
                    visitInfo = new H5VideoVisitInfo();
                    visitInfo.mVideoId = videoId;
                }
                visitInfo.mFavorite = 2;
                visitInfo.mAddToFavoriteTime = System.currentTimeMillis();
                optSucess = mDBHelper.insertVideoVisitInfo(visitInfo);
                break;

            // remove from favorites
            case 1:
                visitInfo = mDBHelper.getVideoVisitInfo(videoId);
                if (visitInfo != null) {
                    visitInfo.mFavorite = -2;
                    visitInfo.mAddToFavoriteTime = 0;
                }
                optSucess = mDBHelper.insertVideoVisitInfo(visitInfo);
                mDBHelper.clearVideoUpdatedHint(videoId);
                break;
            default:
                break;
        }

        if (optSucess) {
            notifyChaseVideoObserver(videoId);
        
            if(listener != null)
                listener.onChaseVideoComplete(true, opt);
        }

        return optSucess;

    }

    @Override
    public H5VideoVisitInfo getVideoVisitInfo(String videoId) {
        return mDBHelper.getVideoVisitInfo(videoId);
    }

    public boolean isFavoriteVideo(String videoId) {
        // With no visit record, the video counts as not favorite.
        H5VideoVisitInfo visitInfo = getVideoVisitInfo(videoId);
        if (visitInfo != null) {
            return visitInfo.isFavorite();
        }

        return false;
    }

    public boolean hasVideoUpdated() {
        return VideoSettingManager.getInstance().isMyVideoUpdated();
    }

    public void clearUpdateHint(final String videoId) {
        mDBHelper.clearVideoUpdatedHint(videoId);
    }

    /**
     * Clears both the per-video hints in the database and the global "updated" flag that
     * hasVideoUpdated reads.
     */
    public void clearAllUpdateHint() {
        mDBHelper.clearAllVideoUpdateHint();
        VideoSettingManager.getInstance().setMyVideoUpdated(false);
    }

    public void syncDownloadTaskStatus(ArrayList<Integer> exptionTaskIdList) {
        mDBHelper.syncDonwloadTaskStatus(exptionTaskIdList);
    }

    public void syncDownloadTaskStatus(int oldTaskId, int newTaskId) {
        mDBHelper.syncDonwloadTaskId(oldTaskId, newTaskId);
    }

    /**
     * Any non-null payload raises the global updated flag; the payload's content is not read.
     */
    public void onPushMsgArrived(Object obj) {
        if (obj != null) {
            VideoSettingManager.getInstance().setMyVideoUpdated(true);
        }
    }

    public void checkVideoPush(final ICheckVideoPushListener listener) {

    }

    public Cursor getCurEpisodesForDonwload(String videoPageUrl) {
        return mDBHelper.getCurEpisode(videoPageUrl);
    }

    /**
     * All updates share one transaction, with per-item notification turned off. Observers are
     * notified once afterwards, whether or not the transaction failed. A null or empty list
     * returns before any logging or notification.
     */
    public void updateEpisodeInfo(ArrayList<H5VideoEpisodeInfo> mDownloadList) {
        if (mDownloadList == null || mDownloadList.isEmpty())
            return;
        LogUtils.d(TAG, "updateEpisodeInfo list begin");
        try {
            mDBHelper.beginTransaction("updateEpisodeInfo");
            for (H5VideoEpisodeInfo epsoideInfo : mDownloadList) {
                updateEpisodeInfo(epsoideInfo, false);
            }
            mDBHelper.endTransaction("updateEpisodeInfo");
        } catch (final Exception e) {
            e.printStackTrace();
            mDBHelper.endTransactionOnly();
        }
        LogUtils.d(TAG, "updateEpisodeInfo list end");
        notifyVideoDataChanged(true);

    }

    public void refreshEpisodeDownloadTask() {
        mDBHelper.refreshEpisodeDownloadTask();

    }

    public H5VideoDramaInfo getDramaInfo(String drmaId) {
        return mDBHelper.getDramaInfo(drmaId);
    }

    public void reqCpInfo(VideoWupRequester videoWupRequester) {
        if (mVideoWupResolver != null) {
            mVideoWupResolver.sendWupRequest(videoWupRequester);
        }
    }

    public String getLiveName(int cpId, Long liveId) {
        if (mVideoWupResolver != null)
            return mVideoWupResolver.getLiveName(cpId, liveId);
        return null;
    }

    public void syncFavoriteVideoes() {
        if (mVideoWupResolver != null)
            mVideoWupResolver.syncFavoriteVideoes();
    }

    /**
     * Decides whether the episode list must come from the network. An empty URL returns false. No
     * stored episode returns true. Otherwise the episodes from the current sub id, ascending, are
     * counted: 45 or more means no request. Fewer means a request, unless the last row's total
     * count equals its sub id and its drama type is not 2. Example: 12 rows, last sub id 12, total
     * 12, type 4 gives false; the same rows with total 40 give true.
     */
    public boolean shouldForceNetWorkReq(final String webUrl, H5VideoEpisodeInfo episodeInfoTmp) {
        boolean netWorkReq = false;
        if (TextUtils.isEmpty(webUrl)) {
            return netWorkReq;
        }

        if (episodeInfoTmp == null) {
            episodeInfoTmp = VideoManager.getInstance().getH5VideoDataManager().getEpisodeInfo(webUrl);
        }

        final H5VideoEpisodeInfo episodeInfo = episodeInfoTmp;
        if (episodeInfo != null) {
            Cursor newCursor = VideoManager.getInstance().getH5VideoDataManager()
                    .getEpisodes(episodeInfo.mDramaId, episodeInfo.mCurrentSubId, true);
            int count = 0;
            try {
                // A null or closed cursor counts as 0 rows, and an exception while counting also
                // leaves the count at 0.
                count = (newCursor == null || newCursor.isClosed()) ? 0 : newCursor.getCount();
            } catch (Exception e) {
            }

            // Fewer than a full page locally: only skip the request if the last episode is known to be final
            if (count < 45) {
                H5VideoEpisodeInfo lastInfo = VideoDbUtils.getLastItemInfo(newCursor);
                if (lastInfo != null && lastInfo.mTotalCount == lastInfo.mSubId
                        && lastInfo.mDramaType != 2) {
                    netWorkReq = false;
                } else {
                    netWorkReq = true;
                }

            }
            // The cursor is opened and closed here; it is closed after the last item is read, and
            // it is not handed back to the caller.
            if (newCursor != null) {
                newCursor.close();
            }
        } else {
            netWorkReq = true;
        }
        return netWorkReq;
    }

    public H5VideoEpisodeInfo getFirstItemInfo(Cursor cursor) {
        return mDBHelper.getFirstItemInfo(cursor);
    }

    public H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor c) {
        return mDBHelper.cursorToEpisodeInfo(c);
    }

    /**
     * Gives direct access to the helper; writes made through it skip this class's observer
     * notifications.
     */
    public IVideoDbHelper getVideoDbHelper() {
        return mDBHelper;
    }
    public String getDramaIdByTaskId(boolean shouldBeEpisode, int taskId) {
        return mDBHelper.getDramaIdByTaskId(shouldBeEpisode, taskId);
    }
}
