/*
 * Keeps the episode record for the video playing on a web page. It looks the record up by page
 * URL, asks the shared data manager for episode lists, builds a record by hand when none comes
 * back, and writes back play position, total time and a clarity-tagged video URL. Requests are
 * posted to a main-looper handler, and the data manager answers through onReqEpisodesCompleted,
 * which reads the shared request body to pick its branch. mEpisodeInfo is loaded lazily and
 * cleared by reset; URL lookups use mEpidsodeUrl, which only requestEpisodes sets and only reset
 * clears.
 */
package com.tencent.mtt.video.internal.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.db.VideoFileUtils;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.GetVideoFrame;

public class H5VideoEpisoder implements IVideoDataListener, IH5VideoEpisoder {
	/**
	 * Handler message codes; handleMessage tests msg.what against each one, so the three values
	 * must stay distinct.
	 */
	protected int MSG_UPDATE_CONTROL_VIEW = 2;
	protected static final int MSG_REQUEST_EPISODES = 0;
	protected static final int MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID = 1;
	/**
	 * Current episode record, or null when none is loaded yet; it is filled lazily, by the two
	 * setters, or by a completed reason-0 request.
	 */
	public H5VideoEpisodeInfo mEpisodeInfo;
	/**
	 * Page URL whose episodes are wanted; it is the key for every lookup by URL here and overrides
	 * the web URL in getReqBody.
	 */
	private String mEpidsodeUrl;
	/**
	 * Set by setIsLiving and ORed with the player's own live flag when a record is built by hand.
	 */
	protected boolean mIsLivingString;
	Handler mHandler = null;
	/**
	 * True from requestEpisodeWhenPlayId until a reason-3 request returns data; retryReqEpisode
	 * resends only while it is true.
	 */
	boolean mHasOnlyVideoId = false;
	/**
	 * Shared request body, replaced by each new request; its mReqReason (0 for page URL, 3 for
	 * video id) routes the result in onReqEpisodesCompleted.
	 */
	VideoRequestBoby mReqBody;
	/**
	 * Becomes true once a reason-0 or reason-3 request returns data and stays true; reset leaves
	 * it unchanged.
	 */
	public boolean mHasMoreDataConfirmed = false;
	FeatureSupport mFeatureSupport = null;
	IPlayerControl mVideoPlayer;
	/**
	 * Duration threshold in milliseconds used by saveLastPlayTimeIfNeed to decide whether to store
	 * the clarity-tagged URL.
	 */
	public static final int ADV_TIME = 90000; // 1.5分钟
	/**
	 * Prepended to the clarity level and video URL, e.g. clarity 3 and "v.mp4" give
	 * "clarity3v.mp4".
	 */
	public static final String CLARITY_PREFIX = "clarity";

	public H5VideoEpisoder(IPlayerControl plr, FeatureSupport iFeatureSupport) {
		mFeatureSupport = iFeatureSupport;
		mVideoPlayer = plr;
		// Bound to the main looper, so episode requests and control view refreshes posted from any
		// thread run on the main thread.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
				// Skips the refresh once the player is destroyed, since the message may arrive
				// after teardown.
				if (msg.what == MSG_UPDATE_CONTROL_VIEW) {
					if (!mVideoPlayer.isDestroyed()) {
						mVideoPlayer.updateControlView();
					}
				}

				// The delayed message from requestEpisodes carries the page URL in obj. When
				// feature flag 8 is unsupported or the URL is a local file, the record is built
				// locally and synced; otherwise a new reason-0 request is sent.
				if (msg.what == MSG_REQUEST_EPISODES)
				{
					String url = null;
					if (msg.obj != null && msg.obj instanceof String)
						url = (String) msg.obj;
					if (!(mFeatureSupport.support(8L) && !FileUtils
							.isLocalFile(url))) {
						createEpisodeInfoIfNeed();
						updateEpisodeToCurrent();
					}
					else {
						mReqBody = new VideoRequestBoby();
						mReqBody.mWebUrl = url;

						// 请求dramainfo
						mReqBody.mReqReason = 0;
						// The data manager decides from the URL and the current record whether to
						// bypass its cache.
						boolean forceReq = dataMgr.shouldForceNetWorkReq(mReqBody.mWebUrl, mEpisodeInfo);
						dataMgr.requestEpisodes(H5VideoEpisoder.this, forceReq);
					}
				}
				else if (msg.what == MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID)
				{
					// Video-id requests always force the network and use the body already filled
					// in by requestEpisodeWhenPlayId.
					dataMgr.requestEpisodes(H5VideoEpisoder.this, true);
				}
			}
		};
	}

	/**
	 * Does nothing while a record is loaded. On a successful lookup by page URL it posts a control
	 * view refresh and starts the background video count.
	 */
	public void initEpisodeInfoIfNeed() {
		if (mEpisodeInfo == null) {
			mEpisodeInfo = VideoManager.getInstance().getH5VideoDataManager()
					.getEpisodeInfo(mEpidsodeUrl);
			if (mEpisodeInfo != null) {
				mHandler.sendEmptyMessage(MSG_UPDATE_CONTROL_VIEW);
				getVideoCount(mEpisodeInfo);
			}
		}
	}
	
	/**
	 * Runs on a new thread. When the player reports more than one video on the page, it stores
	 * drama info with type 8 for the record's drama id.
	 */
	private void getVideoCount(final H5VideoEpisodeInfo h5VideoEpisodeInfo){
    	Thread mThread = new Thread("getVideoCount")
    	{
    		public void run()
    		{
    			int videoSize = mVideoPlayer.videoCountOnThePage();
    			if (h5VideoEpisodeInfo != null && videoSize > 1) {
					H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
					dramaInfo.mDramaId = h5VideoEpisodeInfo.mDramaId;
					dramaInfo.mDramaType = 8;
					H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
					dataMgr.insertDramaInfo(dramaInfo);
				}

    		}
    	};
    	mThread.start();
    }
	
	@Override
	public void updateEpisodeToCurrent()
	{
		// Loads the record first; the data manager then gets the record, which may still be null,
		// and the inverse of the crossed-from-SDK flag.
		initEpisodeInfoIfNeed();
		H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
		dataMgr.updateEpisodeToCurrent(mEpisodeInfo, !mVideoPlayer.isCrossedFromSdk());
	}
	


	/**
	 * The next episode is the same drama id with sub id plus one, e.g. sub id 4 asks for 5.
	 * Returns null when no record is loaded or none is stored.
	 */
	@Override
	public H5VideoEpisodeInfo getNextEpisode() {
		H5VideoEpisodeInfo ret = null;
		initEpisodeInfoIfNeed();
		if (mEpisodeInfo != null) {
			String dramaId = mEpisodeInfo.mDramaId;
			int subId = mEpisodeInfo.mSubId + 1;
			H5VideoDataManager dataMgr = VideoManager.getInstance()
					.getH5VideoDataManager();
			ret = dataMgr.getEpisodeInfo(dramaId, subId);
		}
		return ret;
	}

	/**
	 * Acts only when a record exists and the video is live, storing drama info with type 5 for its
	 * drama id.
	 */
	@Override
	public void updateLivingIfNeed(boolean isLivingVideo) {
		if (mEpisodeInfo != null && isLivingVideo) {
			H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
			dramaInfo.mDramaId = mEpisodeInfo.mDramaId;
			dramaInfo.mDramaType = 5;
			H5VideoDataManager dataMgr = VideoManager.getInstance()
					.getH5VideoDataManager();
			dataMgr.insertDramaInfo(dramaInfo);
		}
	}

	@Override
	public H5VideoEpisodeInfo getEpisodeInfo() {
		initEpisodeInfoIfNeed();
		return mEpisodeInfo;
	}

	/**
	 * Returns early when there is no record, a drama cover URL is already stored, or no page URL
	 * is set. Otherwise a background thread grabs a frame and saves it as the cover.
	 */
	@Override
	public void createCoverImage(final String videoUrl) {
		if (mEpisodeInfo == null) {
			return;
		}
		H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
		final H5VideoVisitInfo visitInfo = dataMgr.getVideoVisitInfo(mEpisodeInfo.mVideoId);
		if (visitInfo != null
				&& !TextUtils.isEmpty(visitInfo.mDramaCoverUrl)) {
			return;
		}
		if (mEpidsodeUrl == null) {
			return;
		}
		final String url = mEpidsodeUrl.toString();

		// Captured now so the thread uses this video id even if mEpisodeInfo changes later.
		final String videoId = mEpisodeInfo.mVideoId;
		Thread mThread = new Thread("getAndSaveVideoFrame") {
			public void run() {
				byte[] rawdata = VideoFileUtils.loadVideoPicFromDisk(url, false);
				// Continues only when visit info exists and no picture is cached on disk for the
				// page URL.
				if (visitInfo == null || rawdata != null) {
					return;
				}
				Bitmap bmp = null;
				// Frame time in milliseconds: 10 s by default, or the middle of a local video,
				// e.g. a duration of 60000 gives 30000.
				int time = 10000;
				if (mVideoPlayer.isLocalVideo()) {
					time = mVideoPlayer.getDuration() / 2;
				}
				try {
					bmp = GetVideoFrame.getFrameAtTime(VideoManager.getInstance().getApplicationContext(), videoUrl,
							time, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null frames and frames that BitmapUtils rejects as black/white are not saved; on
				// success the bytes are stored under the page URL and that URL is recorded as the
				// cover.
				if (bmp != null && !BitmapUtils.isBlackWhite(bmp)) {
					byte[] bytes = BitmapUtils.Bitmap2Bytes(bmp);
					if (bytes != null) {
						VideoFileUtils.saveVideoPicFile(url, bytes);
						H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
						dataMgr.updateVieoCoverUrl(videoId, url);
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * Only when the lookup by URL fails does it build an H5VideoInfo from the player and ask the
	 * data manager to create the episode. It does not set mEpisodeInfo; a later
	 * initEpisodeInfoIfNeed, as in updateEpisodeToCurrent, looks it up again.
	 */
	void createEpisodeInfoIfNeed() {
		initEpisodeInfoIfNeed();
		if (mEpisodeInfo == null) {
			// Called first so that getVideoTitle below returns a generated title.
			mVideoPlayer.generateVideoTitleAndFrom();
			H5VideoInfo videoInfo = new H5VideoInfo();
			videoInfo.mWebTitle = mVideoPlayer.getVideoTitle();
			videoInfo.mWebUrl = mVideoPlayer.getWebUrl();
			H5VideoInfo playingInfo = mVideoPlayer.getVideoInfo();
			// Origin and MIME type come from the playing info; the origin falls back to 0 when the
			// player has none.
			videoInfo.mFromWhere = playingInfo != null ? playingInfo.mFromWhere : 0;
			if (playingInfo != null) {
				videoInfo.mMimeType = playingInfo.mMimeType;
			}
			videoInfo.mVideoUrl = mVideoPlayer.getVideoUrl();
			H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
			dataMgr.createEpisodeManually(videoInfo, mEpidsodeUrl, mIsLivingString
					|| mVideoPlayer.isLiveStreaming());
		}
	}

	@Override
	public void onReqEpisodesCompleted(boolean hasData, int errorCode) {

		// Reason 0 with data loads the record by the drama id and sub id in the body if none is
		// held; without data the record is built by hand. Both cases then sync to current.
		if (getReqBody().mReqReason == 0) {
			if (hasData) {
				mHasMoreDataConfirmed = true;
				if (mEpisodeInfo == null) {
					mEpisodeInfo = VideoManager.getInstance().getH5VideoDataManager()
							.getEpisodeInfo(getReqBody().mDramaId, getReqBody().mRequestSubId);
					if (mEpisodeInfo != null)
						mHandler.sendEmptyMessage(MSG_UPDATE_CONTROL_VIEW);
				}
			} else {
				createEpisodeInfoIfNeed();
			}
			updateEpisodeToCurrent();
		}

		// Reason 3 with data leaves video-id-only mode. Drama ids whose source is 14 send the
		// player to the episode's web page; others play the episode with pauseVideo false. With no
		// data, error 208 is sent to the UI.
		if (getReqBody().mReqReason == 3) {
			if (hasData) {
				mHasOnlyVideoId = false;
				mHasMoreDataConfirmed = true;
				H5VideoEpisodeInfo episodeInfo = VideoManager.getInstance().getH5VideoDataManager()
						.getEpisodeInfo(getReqBody().mDramaId, getReqBody().mRequestSubId);
				if (episodeInfo != null) {
					if (14 == VideoDbUtils.getSrcFromDramaId(
							episodeInfo.mDramaId)) {
						mVideoPlayer.sniffFailedAndJumpWebPage(episodeInfo.mWebUrl);
					} else {
						mVideoPlayer.playEpisode(episodeInfo, false);
					}
				}
			} else {

				mVideoPlayer.sendErrorToUI(208, 0);
			}
		}
	}

	/**
	 * Creates the body lazily and, when a page URL is set, overwrites its web URL so callers see
	 * the latest page.
	 */
	@Override
	public VideoRequestBoby getReqBody() {
		if (mReqBody == null) {
			mReqBody = new VideoRequestBoby();
		}
		if (!TextUtils.isEmpty(mEpidsodeUrl)) {
			mReqBody.mWebUrl = mEpidsodeUrl;
		}
		return mReqBody;
	}

	/**
	 * Ensures a record exists before saving; nothing is saved when it still does not.
	 */
	@Override
	public void saveLastPlayTimeIfNeed() {
		createEpisodeInfoIfNeed();
		if (mEpisodeInfo != null) {
			int playingTime = mVideoPlayer.getCurrentPosition();
			// A finished video, or a position equal to the duration, stores -1 as the played time.
			if (mVideoPlayer.isCompletioned() || (playingTime != -1 && playingTime == mVideoPlayer.getDuration())) {
				mEpisodeInfo.mPlayedTime = -1;
			} else {
				// In incognito mode, or when the position is -1, the stored played time is left as
				// it was.
				if (!VideoManager.getInstance().getVideoHost().isIncognito() && playingTime != -1) {
					mEpisodeInfo.mPlayedTime = playingTime;
				}
			}
			mEpisodeInfo.mTotalTime = mVideoPlayer.getDuration();

			// Only drama types 1 and 2 longer than ADV_TIME, and neither live nor segmented, get
			// the URL rewritten; a clarity of 0 or less adds no prefix.
			if ((mEpisodeInfo.mDramaType == 1 || mEpisodeInfo.mDramaType == 2) &&
					mVideoPlayer.getDuration() > ADV_TIME &&
					!mVideoPlayer.isLiveStreaming() &&
					!mVideoPlayer.isSegsUrl()) {
				int clarity = mVideoPlayer.getCurrentHDClarity();
				StringBuffer buffer = new StringBuffer();
				if (clarity > 0) {
					buffer.append(CLARITY_PREFIX);
					buffer.append(clarity);
				}
				buffer.append(mVideoPlayer.getVideoUrl());
				mEpisodeInfo.mVideoUrl = buffer.toString();
			}

			H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
			// Persists the record, including total time, which is always refreshed from the
			// player.
			dataMgr.updateEpisodeInfo(mEpisodeInfo, true);
		}
	}

	/**
	 * Ignores empty URLs and repeats of the current one. Otherwise it records the URL and
	 * schedules a lookup 5000 ms later, which requestEpisodesIfNeed can bring forward.
	 */
	@Override
	public void requestEpisodes(String webUrl) {
		if (TextUtils.isEmpty(webUrl) || TextUtils.equals(mEpidsodeUrl, webUrl))
			return;
		mEpidsodeUrl = webUrl;
		Message msg = mHandler.obtainMessage(MSG_REQUEST_EPISODES);
		msg.obj = webUrl;
		mHandler.sendMessageDelayed(msg, 5000);
	}

	/**
	 * Acts only while a delayed lookup is pending, replacing it with an immediate one that carries
	 * the given URL; mEpidsodeUrl is not changed here.
	 */
	@Override
	public void requestEpisodesIfNeed(String webUrl) {
		if (mHandler.hasMessages(MSG_REQUEST_EPISODES)) {
			Message msg = mHandler.obtainMessage(MSG_REQUEST_EPISODES);
			msg.obj = webUrl;
			// The new message is obtained before the removal but queued after it, so only the
			// pending one is dropped and the lookup runs once.
			mHandler.removeMessages(MSG_REQUEST_EPISODES);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void setIsLiving(boolean iLived) {
		mIsLivingString = iLived;
	}

	/**
	 * Replaces the request body with a reason-3, mode-0 request by video id, passing 0 as the
	 * parse fallback. It then enters video-id-only mode and posts a forced request.
	 */
	@Override
	public void requestEpisodeWhenPlayId(String videoId, int iSrc,
			int requestSubId) {
		mReqBody = new VideoRequestBoby();
		mReqBody.mVideoId = StringUtils.parseLong(videoId, 0L);
		mReqBody.iSrc = iSrc;
		mReqBody.mRequestSubId = requestSubId;
		mReqBody.mReqMode = 0;
		mReqBody.mReqReason = 3;
		mHasOnlyVideoId = true;
		mHandler.sendEmptyMessage(MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID);
	}

	/**
	 * Resends the video-id request only in video-id-only mode and returns whether it did.
	 */
	@Override
	public boolean retryReqEpisode() {
		if (mHasOnlyVideoId)
			mHandler.sendEmptyMessage(MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID);
		else
			return false;
		return true;
	}

	public void setEpisodeInfo (H5VideoEpisodeInfo episodeInfo) {
		mEpisodeInfo = episodeInfo;
	}

	/**
	 * Clearing the URL lets a later requestEpisodes with the same URL go through; the request body
	 * and flags are kept.
	 */
	@Override
	public void reset() {
		mEpisodeInfo = null;
		mEpidsodeUrl = null;
	}

	/**
	 * Acts only when the held record has this video id. It reloads the record by page URL and
	 * refreshes the controls if one is found.
	 */
	@Override
	public void updateEpisodeInfoIfNeed(String videoId) {
		if (mEpisodeInfo == null || !TextUtils.equals(mEpisodeInfo.mVideoId, videoId)) {
			return;
		}
		H5VideoEpisodeInfo newEpisodeInfo = VideoManager.getInstance().getH5VideoDataManager()
				.getEpisodeInfo(mEpidsodeUrl);
		if (newEpisodeInfo != null) {
			mEpisodeInfo = newEpisodeInfo;
			mHandler.sendEmptyMessage(MSG_UPDATE_CONTROL_VIEW);
		}
	}

	@Override
	public void setEpisode(H5VideoEpisodeInfo episode) {
		mEpisodeInfo = episode;
	}

	@Override
	public boolean hasMoreDataConfirmed() {
		return mHasMoreDataConfirmed;
	}


}
