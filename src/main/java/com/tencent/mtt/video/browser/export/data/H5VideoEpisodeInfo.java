package com.tencent.mtt.video.browser.export.data;

import android.os.Bundle;

/**
 * One episode of a drama, as stored in video_episode and joined with its drama.
 */
public class H5VideoEpisodeInfo {
	public String mVideoId;
	public String mDramaId;
	public String mEpisodeId;
	public String mWebUrl;
	public String mVideoUrl;
	public String mTitle;
	public String mDramaName;
	public String mVideoFrom;
	public int mSubId;
	public int mSetNum;
	public int mEpisodePageNo;
	public int mMaxSubId;
	public int mMaxVideoSubId;
	public int mMaxSetNum;
	public int mCurrentSubId;
	public int mTotalCount;
	public int mDramaType;
	public int mListItemShowType;
	public int mHasPhoneUrl;
	public int mFavorite;
	/** -1 means played to the end. */
	public int mPlayedTime;
	public int mTotalTime;
	public int mTaskId;
	public int mTaskStatus;
	public boolean mIsCurrentEpisode;
	/** sniffId, hasProxy, screenMode, frameMode, switchHD */
	public Bundle mExtraData;

	/** A server drama (type 1) listed by item is one of several episodes. */
	public boolean hasEpisodes() {
		return mDramaType == 1 && mListItemShowType != 0;
	}
}
