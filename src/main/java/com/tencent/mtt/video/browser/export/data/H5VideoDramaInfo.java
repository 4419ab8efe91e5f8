package com.tencent.mtt.video.browser.export.data;

/**
 * A drama (a season of a video), as stored in video_drama. -1 flags mean "not set".
 * Drama types: 1 server, 2 web, 3 local, 4 other url, 5 live, 6 qvod, 7 bdhd, 8 several videos on
 * the page.
 */
public class H5VideoDramaInfo {
	public String mDramaId;
	public String mDramaName;
	public String mVideoFrom;
	public String mVideoId;
	public int mListItemShowType = -1;
	public int mTotalCount;
	public int mMaxSubId;
	public int mMaxSetNum;
	public int mHasPhoneUrl = -1;
	public int mDramaType;
	public int mFavorite = -1;
	public int mCurrentSubId;
	public long mVisitTime;
}
