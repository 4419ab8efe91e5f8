package com.tencent.mtt.video.browser.export.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;

/**
 * The schema of the three video tables and the readers that map their rows back to the data
 * classes. Readers take every column by name and leave the class default where a column is absent.
 */
public class VideoDbUtils {

	public static String getCreateEpsiodeTableSql() {
		return "CREATE TABLE video_episode (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "video_episode_id TEXT, video_src_url TEXT, video_web_url TEXT, video_title TEXT, "
				+ "video_description INTEGER DEFAULT 0, drama_id TEXT, video_sub_id INTEGER DEFAULT 0, "
				+ "video_episode_page_no INTEGER DEFAULT 0, played_time INTEGER DEFAULT 0, "
				+ "total_time INTEGER DEFAULT 0, task_id INTEGER DEFAULT 0)";
	}

	/**
	 * The favourite flag lives only in video_drama_visit: the joined queries name drama_favorites
	 * unqualified over video_drama and video_drama_visit, so a second copy here would hide it.
	 * (getDramaContentValues writes one only for an H5VideoDramaInfo.mFavorite that nothing sets.)
	 */
	public static String getCreateDramaTableSql() {
		return "CREATE TABLE video_drama (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "drama_id TEXT, drama_name TEXT, video_from TEXT, video_id TEXT, "
				+ "list_item_type INTEGER DEFAULT -1, total_count INTEGER DEFAULT 0, "
				+ "max_sub_id INTEGER DEFAULT 0, max_sub_set_num INTEGER DEFAULT 0, "
				+ "has_phone_url INTEGER DEFAULT -1, drama_type INTEGER DEFAULT 0, "
				+ "current_sub_id INTEGER DEFAULT 0)";
	}

	/** visit_time 0 hides a row from history; drama_favorites 2 is a favourite, -2 a removed one. */
	public static String getCreateDramaVisitTableSql() {
		return "CREATE TABLE video_drama_visit (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "video_id TEXT, current_drama_id TEXT, updated_drama_id TEXT DEFAULT '', "
				+ "visit_time INTEGER DEFAULT 0, favorite_time INTEGER DEFAULT 0, "
				+ "drama_favorites INTEGER DEFAULT 0, drama_cover_id TEXT, drama_hd INTEGER DEFAULT -1)";
	}

	public static String createEpisodeId(String url) {
		return TextUtils.isEmpty(url) ? null : Md5Utils.getMD5(url);
	}

	/** A drama id is "videoId-src"; 0 when it holds no video id. */
	public static long getVideoId(String dramaId) {
		if (TextUtils.isEmpty(dramaId)) {
			return 0;
		}
		int index = dramaId.indexOf('-');
		return StringUtils.parseLong(index < 0 ? dramaId : dramaId.substring(0, index), 0L);
	}

	/** The src part of "videoId-src"; 0 when there is none. */
	public static int getSrcFromDramaId(String dramaId) {
		if (TextUtils.isEmpty(dramaId) || dramaId.lastIndexOf('-') < 0) {
			return 0;
		}
		return StringUtils.parseInt(dramaId.substring(dramaId.lastIndexOf('-') + 1), 0);
	}

	public static H5VideoEpisodeInfo getLastItemInfo(Cursor cursor) {
		if (cursor != null && !cursor.isClosed() && cursor.moveToLast()) {
			return cursorToEpisodeInfo(cursor);
		}
		return null;
	}

	public static H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor cursor) {
		H5VideoEpisodeInfo info = new H5VideoEpisodeInfo();
		info.mEpisodeId = getString(cursor, "video_episode_id", info.mEpisodeId);
		info.mVideoUrl = getString(cursor, "video_src_url", info.mVideoUrl);
		info.mWebUrl = getString(cursor, "video_web_url", info.mWebUrl);
		info.mTitle = getString(cursor, "video_title", info.mTitle);
		info.mSetNum = getInt(cursor, "video_description", info.mSetNum);
		info.mDramaId = getString(cursor, "drama_id", info.mDramaId);
		info.mDramaName = getString(cursor, "drama_name", info.mDramaName);
		info.mSubId = getInt(cursor, "video_sub_id", info.mSubId);
		info.mEpisodePageNo = getInt(cursor, "video_episode_page_no", info.mEpisodePageNo);
		info.mVideoFrom = getString(cursor, "video_from", info.mVideoFrom);
		info.mListItemShowType = getInt(cursor, "list_item_type", info.mListItemShowType);
		info.mTotalCount = getInt(cursor, "total_count", info.mTotalCount);
		info.mMaxSubId = getInt(cursor, "max_sub_id", info.mMaxSubId);
		info.mMaxSetNum = getInt(cursor, "max_sub_set_num", info.mMaxSetNum);
		info.mHasPhoneUrl = getInt(cursor, "has_phone_url", info.mHasPhoneUrl);
		if (cursor.getColumnIndex("current_sub_id") != -1) {
			info.mCurrentSubId = getInt(cursor, "current_sub_id", info.mCurrentSubId);
			info.mIsCurrentEpisode = info.mCurrentSubId == info.mSubId;
		}
		info.mDramaType = getInt(cursor, "drama_type", info.mDramaType);
		info.mFavorite = getInt(cursor, "drama_favorites", info.mFavorite);
		info.mPlayedTime = getInt(cursor, "played_time", info.mPlayedTime);
		info.mTotalTime = getInt(cursor, "total_time", info.mTotalTime);
		info.mTaskId = getInt(cursor, "task_id", info.mTaskId);
		// status comes only with the host's download table, and only counts for an episode with a task.
		if (info.mTaskId != 0) {
			info.mTaskStatus = getInt(cursor, "status", info.mTaskStatus);
		}
		info.mVideoId = getString(cursor, "video_id", info.mVideoId);
		info.mMaxVideoSubId = getInt(cursor, "video_max_id", info.mMaxVideoSubId);
		return info;
	}

	public static H5VideoDramaInfo cursorToDramaInfo(Cursor cursor) {
		H5VideoDramaInfo info = new H5VideoDramaInfo();
		info.mDramaId = getString(cursor, "drama_id", info.mDramaId);
		info.mDramaName = getString(cursor, "drama_name", info.mDramaName);
		info.mVideoFrom = getString(cursor, "video_from", info.mVideoFrom);
		info.mVideoId = getString(cursor, "video_id", info.mVideoId);
		info.mListItemShowType = getInt(cursor, "list_item_type", info.mListItemShowType);
		info.mTotalCount = getInt(cursor, "total_count", info.mTotalCount);
		info.mMaxSubId = getInt(cursor, "max_sub_id", info.mMaxSubId);
		info.mMaxSetNum = getInt(cursor, "max_sub_set_num", info.mMaxSetNum);
		info.mHasPhoneUrl = getInt(cursor, "has_phone_url", info.mHasPhoneUrl);
		info.mDramaType = getInt(cursor, "drama_type", info.mDramaType);
		info.mCurrentSubId = getInt(cursor, "current_sub_id", info.mCurrentSubId);
		int index = cursor.getColumnIndex("visit_time");
		if (index != -1 && !cursor.isNull(index)) {
			info.mVisitTime = cursor.getLong(index);
		}
		return info;
	}

	/**
	 * Reads a row of video_drama_visit LEFT JOIN video_drama. The visit's columns come first, so
	 * where a name is in both tables (video_id) the first one is the visit's. The drama is null
	 * when the row has none.
	 */
	public static H5VideoVisitInfo cursorToVideoVisitInfo(Cursor cursor) {
		H5VideoVisitInfo info = new H5VideoVisitInfo();
		String[] names = cursor.getColumnNames();
		for (int i = names.length - 1; i >= 0; i--) {
			if (cursor.isNull(i)) {
				continue;
			}
			String name = names[i];
			if ("video_id".equals(name)) {
				info.mVideoId = cursor.getString(i);
			} else if ("current_drama_id".equals(name)) {
				info.mCurrentDramaId = cursor.getString(i);
			} else if ("updated_drama_id".equals(name)) {
				info.mUpdatedDramaId = cursor.getString(i);
			} else if ("drama_cover_id".equals(name)) {
				info.mDramaCoverUrl = cursor.getString(i);
			} else if ("visit_time".equals(name)) {
				info.mVisitTime = cursor.getLong(i);
			} else if ("favorite_time".equals(name)) {
				info.mAddToFavoriteTime = cursor.getLong(i);
			} else if ("drama_favorites".equals(name)) {
				info.mFavorite = cursor.getInt(i);
			} else if ("drama_hd".equals(name)) {
				info.mDramaHD = cursor.getInt(i);
			} else if ("video_max_id".equals(name)) {
				info.mMaxVideoSubId = cursor.getInt(i);
			}
		}
		if (getString(cursor, "drama_id", null) != null) {
			info.mCurrentDramaInfo = cursorToDramaInfo(cursor);
		}
		return info;
	}

	public static H5VideoHistoryInfo cursorToVideoHistoryInfo(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		H5VideoHistoryInfo info = new H5VideoHistoryInfo();
		info.mDramaInfo = cursorToDramaInfo(cursor);
		info.mCurrentEpisodeInfo = cursorToEpisodeInfo(cursor);
		return info;
	}

	private static String getString(Cursor cursor, String column, String defValue) {
		int index = cursor.getColumnIndex(column);
		return (index == -1 || cursor.isNull(index)) ? defValue : cursor.getString(index);
	}

	private static int getInt(Cursor cursor, String column, int defValue) {
		int index = cursor.getColumnIndex(column);
		return (index == -1 || cursor.isNull(index)) ? defValue : cursor.getInt(index);
	}
}
