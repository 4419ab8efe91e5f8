package com.tencent.mtt.video.browser.export.data;

/**
 * The visit of one video, as stored in video_drama_visit, with the drama it currently plays.
 */
public class H5VideoVisitInfo {
	public String mVideoId;
	public String mCurrentDramaId;
	/** '' means no update. */
	public String mUpdatedDramaId;
	public String mDramaCoverUrl;
	/** 0 means deleted from history. */
	public long mVisitTime;
	public long mAddToFavoriteTime = -1;
	/** 2 favourite, -2 removed from favourites, -1 not set. */
	public int mFavorite = -1;
	public int mDramaHD = -1;
	public int mMaxVideoSubId;
	public H5VideoDramaInfo mCurrentDramaInfo;

	public boolean isFavorite() {
		return mFavorite >= 1;
	}
}
