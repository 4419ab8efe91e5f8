package com.tencent.mtt.video.browser.export.data;

/**
 * What an episode-list request asks for.
 */
public class VideoRequestBoby {
	public String mWebUrl;
	public String mDramaId;
	public String mVideoFrom;
	public String mVideoTitle;
	public long mVideoId;
	public int mRequestSubId;
	public int mMaxSubId;
	public int mMaxVideoSubId;
	public int mFavortie;
	/** 1 previous page, 2 next page. */
	public int mReqMode;
	public int iSrc;
	/** 0 page url, 1 chase, 3 video id. */
	public int mReqReason;
	public boolean isConfirmedNoMoreDownData;
}
