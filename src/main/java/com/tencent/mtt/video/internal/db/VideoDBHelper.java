/*
 * Stores and queries H5 video playback data in SQLite through a shared DBHelper. It keeps one
 * table of dramas (video_drama), one of episodes (video_episode) and one of watched videos
 * (video_drama_visit), and left-joins a download table when that table existed at construction.
 * The constructor picks the database and creates any missing tables; every later call uses
 * mDBHelper and the mDownloadTableExist flag it sets. Writes build ContentValues that leave out
 * sentinel fields, and inserts are upserts that query first and then update or insert inside a
 * transaction. Reads build SQL strings with escaped literals and return either a mapped info
 * object or a raw Cursor the caller must close. History rows are soft-deleted by zeroing
 * visit_time.
 */
package com.tencent.mtt.video.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.db.IVideoDbHelper;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.db.VideoFileUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.File;
import java.util.ArrayList;

public class VideoDBHelper implements IVideoDbHelper{
	private static final String TAG = "VideoDBHelper";

    /**
     * Set only in the constructor, when a table named download exists. getEpisodes and both
     * getSqlforEpisodeInfo variants add their LEFT JOIN on download only when this is true, so a
     * download table created after construction is not joined until a new helper is built.
     */
    private boolean mDownloadTableExist = false;

    /**
     * Used for both of this class's own database files; the existing X5 file named database is
     * opened at version 38 instead.
     */
    private static final int VIDEO_DB_VERSION =1;
    private static final String QB_SDK_VIDEO_DBNAME = "qb_sdk_video.db";
    private static final String QB_X5_SDK_VIDEO_DBNAME = "qb_x5_sdk_video.db";

    /**
     * Used by every query; after the constructor it is non-null, because the last fallback always
     * creates a DBHelper.
     */
    private DBHelper mDBHelper;

    /**
     * Chooses the database in order: the host's helper, then, for host type 3 only, the existing
     * database file or a new X5 file, then qb_sdk_video.db. It then makes sure the three video
     * tables exist.
     */
    public VideoDBHelper(Context context){
        LogUtils.d(TAG,"init");
        try {
            // Any Throwable from the host lookup, including a null host, is swallowed and leaves
            // mDBHelper null, so the fallbacks below decide which database is used.
            mDBHelper =  VideoManager.getInstance().getVideoHost().getDbHelper();
            LogUtils.d(TAG,"init mDBHelper = "+ mDBHelper);
        } catch (Throwable e) {
        }

        // 宿主类型 3 为 X5 SDK
        if (mDBHelper == null
                && VideoManager.getInstance().getVideoHost() != null
                && VideoManager.getInstance().getVideoHost().getVideoHostType() == 3) {
            // Only reached when the host gave no helper; the existing file keeps its old data
            // readable at version 38, while a new qb_x5_sdk_video.db starts at VIDEO_DB_VERSION.
            File file = context.getDatabasePath("database");
            if (file.exists()) {
                //当存在数据库时，使用原有数据库
                mDBHelper = new DBHelper(context, "database", 38);
            } else {
                //不存在时，使用新数据库
                mDBHelper = new DBHelper(context, QB_X5_SDK_VIDEO_DBNAME, VIDEO_DB_VERSION);
            }
        }

        // Covers non-X5 hosts and any host whose lookup failed, so mDBHelper is never null after
        // this point.
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(context, QB_SDK_VIDEO_DBNAME, VIDEO_DB_VERSION);
        }

        // Creation runs in one transaction, and each table is created only when missing, so
        // reopening an existing database keeps its rows. If a step throws, endTransactionOnly is
        // called and mDownloadTableExist may stay false.
        try {
            mDBHelper.beginTransaction();
            if(!mDBHelper.exist("video_episode")) {
                mDBHelper.execSQL(VideoDbUtils.getCreateEpsiodeTableSql());
            }
            if(!mDBHelper.exist("video_drama")){
                mDBHelper.execSQL(VideoDbUtils.getCreateDramaTableSql());
            }

            if(!mDBHelper.exist("video_drama_visit")){
                mDBHelper.execSQL(VideoDbUtils.getCreateDramaVisitTableSql());
            }

            // Only recorded here, never created; queries join download only when this check found
            // it.
            if(mDBHelper.exist("download")){
                mDownloadTableExist = true;
            }
            mDBHelper.endTransaction();
        } catch (Exception e) {
            mDBHelper.endTransactionOnly();
            e.printStackTrace();
        }
        LogUtils.d(TAG,"create db success");
    }

    /**
     * String.valueOf turns a null argument into the text null, so a null id becomes the quoted
     * literal 'null' rather than SQL NULL. sqlEscapeString wraps the value in single quotes and
     * doubles inner quotes: O'Neil becomes 'O''Neil'.
     */
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Updates the video_drama rows whose drama_id matches, writing only the fields
     * getDramaContentValues includes. It returns the count from mDBHelper.update, or 0 for null
     * input or an exception. insertDramInfo calls it when the row already exists.
     */
    int updateDramaInfo(H5VideoDramaInfo dramaInfo){
        int re = 0;
        if(dramaInfo != null){
            String where =  "drama_id"+"=" +
                    sqlString(dramaInfo.mDramaId)+" ";
            ContentValues cv = getDramaContentValues(dramaInfo);
            try {
                re = mDBHelper.update("video_drama", cv, where);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return re;
    }

    /**
     * drama_id is always written; every other column is written only when its field differs from
     * its sentinel (empty text, 0 or -1), so an update keeps the stored value of unset fields. For
     * example, mTotalCount 0 leaves total_count untouched, while mListItemShowType uses -1 as its
     * sentinel, so 0 can still be stored.
     */
    private ContentValues getDramaContentValues(H5VideoDramaInfo dramaInfo) {
        ContentValues cv = new ContentValues();
        cv.put("drama_id", dramaInfo.mDramaId);
        if (!TextUtils.isEmpty(dramaInfo.mDramaName)) {
            cv.put("drama_name", dramaInfo.mDramaName);
        }
        if (!TextUtils.isEmpty(dramaInfo.mVideoFrom)) {
            cv.put("video_from", dramaInfo.mVideoFrom);
        }

        if (!TextUtils.isEmpty(dramaInfo.mVideoId)) {
            cv.put("video_id", dramaInfo.mVideoId);
        }
        if (dramaInfo.mListItemShowType != -1) {
            LogUtils.d(TAG,"info.mListItemShowType = "+dramaInfo.mListItemShowType);
            cv.put("list_item_type", dramaInfo.mListItemShowType);
        }

        if (dramaInfo.mTotalCount != 0) {
            cv.put("total_count", dramaInfo.mTotalCount);
        }

        if (dramaInfo.mMaxSubId != 0) {
            cv.put("max_sub_id", dramaInfo.mMaxSubId);
        }

        if (dramaInfo.mMaxSetNum != 0) {
            cv.put("max_sub_set_num", dramaInfo.mMaxSetNum);
        }

        if (dramaInfo.mHasPhoneUrl != -1) {
            cv.put("has_phone_url", dramaInfo.mHasPhoneUrl);
        }

        if (dramaInfo.mDramaType != 0) {
            cv.put("drama_type", dramaInfo.mDramaType);
        }

        if (dramaInfo.mFavorite != -1) {
            cv.put("drama_favorites", dramaInfo.mFavorite);
        }

        if (dramaInfo.mCurrentSubId != 0) {
            cv.put("current_sub_id", dramaInfo.mCurrentSubId);
        }
        return cv;
    }

    /**
     * Sets updated_drama_id to the empty string on every visit row. hasVideoUpdated counts only
     * non-empty values, so it returns false afterwards until some row gets a new value.
     */
    public  void clearAllVideoUpdateHint(){
        String where = "UPDATE " + "video_drama_visit" + " SET "
                + "updated_drama_id"
                + " = ''";
        try {
            mDBHelper.execSQL(where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reset as clearAllVideoUpdateHint, but only for the visit row of videoId.
     */
    public void clearVideoUpdatedHint(String videoId){
        String where = "UPDATE " + "video_drama_visit" + " SET "
                + "updated_drama_id"
                + " = ''"+ " where "+ "video_id"+"=" +
                sqlString(videoId);
        try {
            mDBHelper.execSQL(where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed by mVideoId: null info or an empty id returns false without touching the
     * database. The lookup and the following write run inside one transaction. It returns true
     * when the update changed a row or the insert returned a positive row id.
     */
    public boolean insertVideoVisitInfo(H5VideoVisitInfo info){
        boolean re = false;
        if (info != null) {
            if (!TextUtils.isEmpty(info.mVideoId)) {
                LogUtils.d(TAG,"insertVideoVisitInfo begin videoId = "+info.mVideoId);
                Cursor searchCursor = null;
                String where = "" + "video_id" + "=" +
                        sqlString(info.mVideoId)+" ";
                try {
                    // If any step throws, the catch ends the transaction with endTransactionOnly
                    // instead of endTransaction and re stays false; the finally block closes the
                    // cursor on both paths.
                    beginTransaction("insertVideoVisitInfo");
                    searchCursor = mDBHelper.query("video_drama_visit", where);
                    if (searchCursor != null && searchCursor.getCount() > 0) {
                        LogUtils.d(TAG,"insertVideoVisitInfo updateVideoVisitInfo videoId = "+info.mVideoId);
                        // 已存在,则直接更新
                        re = updateVideoVisitInfo(info)>0;
                    } else {
                        // 没有, 则直接插入
                        re = mDBHelper.insert("video_drama_visit", getVideoVisitValues(info)) > 0;
                    }
                    endTransaction("insertVideoVisitInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                    endTransactionOnly();
                }finally{
                    if (searchCursor != null) {
                        searchCursor.close();
                    }
                }
            }
        }
        return re;
    }

    /**
     * Same sentinel rule as the drama builder: video_id is always written, and empty strings, a
     * zero visit time and -1 flags are left out. The cover URL goes into drama_cover_id, which
     * shrinkHistory reads back to delete the picture files.
     */
    private ContentValues getVideoVisitValues(H5VideoVisitInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("video_id", info.mVideoId);

        if (!TextUtils.isEmpty(info.mCurrentDramaId)) {
            cv.put("current_drama_id", info.mCurrentDramaId);
        }
        if (!TextUtils.isEmpty(info.mUpdatedDramaId)) {
            cv.put("updated_drama_id", info.mUpdatedDramaId);
        }
        if (info.mVisitTime != 0) {
            cv.put("visit_time", info.mVisitTime);
        }
        if (info.mAddToFavoriteTime != -1) {
            cv.put("favorite_time", info.mAddToFavoriteTime);
        }
        if (info.mFavorite != -1) {
            cv.put("drama_favorites", info.mFavorite);
        }
        if (!TextUtils.isEmpty(info.mDramaCoverUrl)) {
            cv.put("drama_cover_id", info.mDramaCoverUrl);
        }
        if (info.mDramaHD != -1) {
            cv.put("drama_hd", info.mDramaHD);
        }
        return cv;
    }

    /**
     * Only called from insertVideoVisitInfo, inside its transaction; it returns the updated row
     * count, or 0 when update throws.
     */
    private int updateVideoVisitInfo(H5VideoVisitInfo info) {
        int re = 0;
        if(info != null){
            String where =  "video_id"
                    +"=" + sqlString(info.mVideoId)+" ";
            ContentValues cv = getVideoVisitValues(info);
            try {
                re = mDBHelper.update("video_drama_visit", cv, where);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return re;
    }

    /**
     * group by video_id collapses the matching rows to one per video, and getDramainfoBySql maps
     * only the first row.
     */
    public H5VideoDramaInfo getDramaInfo(String dramaId) {
        String sql = "SELECT * from "+"video_drama"+" where "
                +"drama_id"+" = "
                +sqlString(dramaId)+" group by "+"video_id";
        return getDramainfoBySql(sql);
    }

    /**
     * Maps the first row with VideoDbUtils.cursorToDramaInfo, or returns null when there are no
     * rows or the query fails. The early return still runs the finally block, so the cursor is
     * closed either way.
     */
    private H5VideoDramaInfo getDramainfoBySql(String sql) {
        H5VideoDramaInfo videoInfo = null;
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                videoInfo = VideoDbUtils.cursorToDramaInfo(cursor);
                return videoInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoInfo;
    }

    /**
     * 按视频获取某一季
     */
    H5VideoDramaInfo getNewestDramaInfo(String videoId)
    {
        // With a MAX aggregate, SQLite fills the bare columns from the row that holds the maximum.
        // The single group for this video therefore yields the drama whose max_sub_id is largest:
        // dramas with 10 and 24 return the one with 24.
        String sql = "SELECT MAX("+"max_sub_id"+
                "),* from "+"video_drama"+" where "
                +"video_id"+" = "
                +sqlString(videoId)+" group by "+"video_id";
        return getDramainfoBySql(sql);
    }

    /**
     * Same upsert pattern as insertVideoVisitInfo, keyed by mDramaId: it queries video_drama
     * inside a transaction, then calls updateDramaInfo or inserts. Null info or an empty id
     * returns false.
     */
    public boolean insertDramInfo(H5VideoDramaInfo dramaInfo){
        boolean re = false;
        if (dramaInfo != null) {
            if (!TextUtils.isEmpty(dramaInfo.mDramaId)) {
                Cursor searchCursor = null;
                String where = "" + "drama_id" + "=" +
                        sqlString(dramaInfo.mDramaId)+" ";
                try {
                    beginTransaction("insertDramInfo");
                    searchCursor = mDBHelper.query("video_drama", where);
                    if (searchCursor != null && searchCursor.getCount() > 0) {
                        // 已存在,则直接更新
                        re = updateDramaInfo(dramaInfo)>0;
                    } else {
                        // 没有, 则直接插入
                        re = mDBHelper.insert("video_drama", getDramaContentValues(dramaInfo)) > 0;
                    }
                    endTransaction("insertDramInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                    endTransactionOnly();
                }finally{
                    if (searchCursor != null) {
                        searchCursor.close();
                    }
                }
            }
        }
        return re;
    }

    /**
     * Chooses the row key by priority: drama id plus a non-zero mSubId first, otherwise the
     * episode id that VideoDbUtils.createEpisodeId derives from mWebUrl. With neither, where stays
     * null and 0 is returned without a query. The sub id is compared as a quoted literal, e.g.
     * video_sub_id='5'.
     */
    public int updateEpisodeInfo(H5VideoEpisodeInfo info){
        int re = 0;
        if(info != null){
            String where = null;
            if(!TextUtils.isEmpty(info.mDramaId) && info.mSubId != 0){
                where = "drama_id"
                        +" = "+sqlString(info.mDramaId)+" AND "+"video_sub_id"
                        +"="+"'"+info.mSubId+"'";
            }else if(!TextUtils.isEmpty(info.mWebUrl)){
                where=  "video_episode_id"
                        +"=" + sqlString(VideoDbUtils.createEpisodeId(info.mWebUrl))+" ";
            }
            if (!TextUtils.isEmpty(where)) {
                try {
                    ContentValues cv = getEpisodeContentValues(info);
                    re = mDBHelper.update("video_episode", cv, where);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return re;
    }

    /**
     * Unlike updateEpisodeInfo, the fallback lookup key is mEpisodeId itself, not an id derived
     * from mWebUrl. When a row matches, it delegates to updateEpisodeInfo, which picks its own
     * key. The finally block closes the cursor even on that early return.
     */
    public void insertEpisodeInfo(H5VideoEpisodeInfo info){
        if(info != null){
            Cursor cursor = null;
            String where = null;
            if(!TextUtils.isEmpty(info.mDramaId) && info.mSubId != 0){
                where = "drama_id"
                        +" = "+sqlString(info.mDramaId)+" AND "+"video_sub_id"
                        +"="+"'"+info.mSubId+"'";
            }else{
                where = "video_episode_id"
                        +"=" + sqlString(info.mEpisodeId)+" ";
            }
            try {
                cursor = mDBHelper.query("video_episode", where);
                if (cursor != null && cursor.moveToFirst()) {
                    //still exist
                    updateEpisodeInfo(info);
                    LogUtils.d(TAG, "insertEpisodeInfo already exist and update it!");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
            // 不存在或查询失败时, 直接插入
            try {
                // Reached when no row matched or the lookup threw. A row is inserted only when
                // mEpisodeId is non-empty, so an episode known only by drama id and sub id is
                // never inserted here.
                if (!TextUtils.isEmpty(info.mEpisodeId)) {
                    ContentValues cv = getEpisodeContentValues(info);
                    mDBHelper.insert("video_episode", cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty strings and zero numbers are left out, so updates keep existing values. mSetNum is
     * stored in the video_description column, and cursorToEpisodeInfo reads that column back into
     * mSetNum.
     */
    private ContentValues getEpisodeContentValues(H5VideoEpisodeInfo info) {
        ContentValues cv = new ContentValues();
        if(!TextUtils.isEmpty(info.mEpisodeId)){
            cv.put("video_episode_id",info.mEpisodeId);
        }
        if(!TextUtils.isEmpty(info.mVideoUrl)){
            cv.put("video_src_url",info.mVideoUrl);
        }
        if(!TextUtils.isEmpty(info.mWebUrl)){
            cv.put("video_web_url",info.mWebUrl);
        }
        if(!TextUtils.isEmpty(info.mTitle)){
            cv.put("video_title",info.mTitle);
        }
        if(info.mSetNum != 0){
            cv.put("video_description",info.mSetNum);
        }
        if(!TextUtils.isEmpty(info.mDramaId)){
            cv.put("drama_id",info.mDramaId);
        }
        if(info.mSubId != 0){
            cv.put("video_sub_id",info.mSubId);
        }

        if(info.mEpisodePageNo != 0){
            cv.put("video_episode_page_no",info.mEpisodePageNo);
        }

        if(info.mPlayedTime != 0){
            cv.put("played_time",info.mPlayedTime);
        }
        if(info.mTotalTime != 0){
            cv.put("total_time",info.mTotalTime);
        }

        if(info.mTaskId != 0){
            cv.put("task_id",info.mTaskId);
        }
        return cv;
    }

    /**
     * 根据video id 得到H5VideoVisitInfo
     * @param videoId
     * @return
     */
    public H5VideoVisitInfo getVideoVisitInfo(String videoId){
        // The LEFT JOIN keeps the visit row even when its current drama is not stored; the drama
        // columns are then NULL. video_max_id is the max of max_sub_id over the joined rows, and
        // grouping by the visit's video_id leaves one row.
        StringBuffer sql = new StringBuffer();
        sql.append("select max("+"max_sub_id"
                +") as " + "video_max_id"
                +",* from " + "video_drama_visit" + " LEFT JOIN "
                + "video_drama" +" on "
                + "video_drama" +"."
                + "drama_id"+" = "
                + "video_drama_visit"
                +"."+"current_drama_id"
                +" where "+"video_drama_visit"+"."
                + "video_id" +"="+sqlString(videoId)
                +" group by "+"video_drama_visit"
                +"."+"video_id");
        LogUtils.d(TAG, "getVideoVisitInfo = " + sql.toString());

        // Returns null when no visit row exists or the query throws; the finally block closes the
        // cursor, including on the early return.
        H5VideoVisitInfo re = null;
        Cursor cr = null;
        try{
            cr = mDBHelper.query(sql.toString());
            if(cr!= null && cr.moveToFirst()){
                re = VideoDbUtils.cursorToVideoVisitInfo(cr);
                return re;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return re;
    }

    /**
     * 获取已收藏的videoes
     */
    public Cursor getFavoriteVideoes()
    {
        // SQLite drops the ORDER BY of a subquery that is joined: the rows are ordered again outside.
        String sql = "select * from (" + getFavoriteVideosSql(false) + ") order by updated_drama_id DESC, favorite_time DESC";
        return getCursorBySql(sql);
    }

    /**
     * Filters the joined visit, drama and episode table by favorite state, orders it, and closes
     * the parenthesis so getMaxVideoIdTmpTable can alias the result C and attach video_max_id.
     * With forSync, only drama_favorites exactly 2 or -2 is selected; otherwise any value of 1 or
     * more is.
     */
    private String getFavoriteVideosSql(boolean forSync)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from (");
        sql.append(dramaVisitEpisodeJoinedTable());
        sql.append(" where (");

        if (forSync) {
            sql.append("drama_favorites");
            sql.append("=-2 OR ");
            sql.append("drama_favorites");
            sql.append("=2");
        } else {
            sql.append("drama_favorites");
            sql.append(">= 1");
        }

        sql.append(") order by ");
        sql.append("updated_drama_id");
        sql.append(" DESC,");
        sql.append("favorite_time");
        sql.append(" DESC )");
        sql.append(getMaxVideoIdTmpTable());
        return sql.toString();
    }

    /**
     * 获取未同步的收藏
     */
    public Cursor getUnSyncFavortieVideos()
    {
        // Returns the forSync query's cursor without the outer re-ordering that getFavoriteVideoes
        // adds; the caller closes it, and it is null when the query fails.
        String sql = getFavoriteVideosSql(true);
        return getCursorBySql(sql);
    }

    /**
     * Maps every row and keeps only those whose drama type is 1 or 0. The cursor is closed after
     * the loop, and a null cursor from a failed query gives an empty list.
     */
    public ArrayList<H5VideoHistoryInfo> getUnSyncFavoriteVideoes() {
        ArrayList<H5VideoHistoryInfo> infos = new ArrayList<H5VideoHistoryInfo>();
        Cursor cr = getUnSyncFavortieVideos();
        while(cr!= null && cr.moveToNext()){
            H5VideoHistoryInfo info = VideoDbUtils.cursorToVideoHistoryInfo(cr);
            if (info != null && (info.mDramaInfo.mDramaType == 1 || info.mDramaInfo.mDramaType == 0)) {
                infos.add(info);
            }
        }
        if (cr != null) {
            cr.close();
        }
        return infos;
    }

    /**
     * Returns the open cursor, or null when the query throws; the caller owns the cursor and must
     * close it.
     */
    private Cursor getCursorBySql(String sql) {
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Builds subquery X, which pairs each visit with its current drama (same drama_id and same
     * video_id), newest visit first. It then left-joins the episode whose video_sub_id equals the
     * drama's current_sub_id, so visits without a stored current episode still appear, with NULL
     * episode columns. getHistoryInfo appends a condition on X.video_id, so the alias must stay X.
     */
    public String  dramaVisitEpisodeJoinedTable(){
        StringBuilder sql = new StringBuilder();
        sql.append("select * from (select * from video_drama,video_drama_visit where video_drama_visit.current_drama_id=video_drama.drama_id and video_drama.video_id=video_drama_visit.video_id  order by visit_time DESC) AS X left join video_episode on video_episode.drama_id = X.drama_id and video_episode.video_sub_id=X.current_sub_id");
        return sql.toString();
    }

    /**
     * The cursor belongs to the caller and is null if the query fails; rows include video_max_id
     * from getHistorySql.
     */
    public Cursor getHistoryVideosByTime() {
        // SQLite drops the ORDER BY of a subquery that is joined: the rows are ordered again outside.
        String sql = "select * from (" + getHistorySql() + ") order by visit_time DESC";
        return getCursorBySql(sql);
    }

    /**
     * Closes the cursor itself and returns null when there is no row or the query failed.
     */
    public H5VideoHistoryInfo getSpecificHistoryVideo(String vid) {
        String sql = getSpecificHistorySql(vid);
        Cursor cursor = getCursorBySql(sql);
        H5VideoHistoryInfo re = null;
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                re =  VideoDbUtils.cursorToVideoHistoryInfo(cursor);
            }
            cursor.close();
        }
        return re;
    }

    /**
     * visit_time>0 drops soft-deleted rows, and getMaxVideoIdTmpTable attaches video_max_id to
     * each remaining row.
     */
    private String getHistorySql() {
        String sql = "select * from (" + dramaVisitEpisodeJoinedTable() + " where "+"visit_time"+">0 "//VisitTime>0表示历史记录不被删除
                + " order by "+"visit_time"+" DESC)" + getMaxVideoIdTmpTable();
        return sql;
    }

    /**
     * Wraps the whole history query as X and filters it by video id, so the row has the same
     * columns as getHistoryVideosByTime, including video_max_id.
     */
    private String getSpecificHistorySql(String vid) {
        return "select * from (" + getHistorySql() + ") AS X where X."+"video_id"+"=" + sqlString(vid);
    }

    /**
     * Unlike getSpecificHistoryVideo, this queries the joined table directly without the
     * max-sub-id join, so the row has no video_max_id column; only the newest matching row is
     * mapped. Mapping errors are swallowed and give null.
     */
    public H5VideoHistoryInfo getHistoryInfo(String vid) {
        String sql = dramaVisitEpisodeJoinedTable() + "  where  "+"visit_time"+">0 " //VisitTime>0表示历史记录不被删除
                + " and "+"X"+"."+"video_id"+"=" + sqlString(vid);
        sql= sql+" order by "+"visit_time"+" DESC";
        Cursor cr = getCursorBySql(sql);
        H5VideoHistoryInfo info = null;
        try{
            if (cr != null && cr.moveToFirst()) {
                info = VideoDbUtils.cursorToVideoHistoryInfo(cr);
            }
        } catch (Exception e) {
        }finally{
            if(cr != null){
                cr.close();
            }
        }

        return info;
    }

    /**
     * Dispatches on mDramaId. With a drama id, the current page comes from the drama and
     * mRequestSubId; otherwise it comes from the episode web URL. Both answer whether the page
     * that mReqMode selects is already stored. body must be non-null.
     */
    public boolean hasLocalData(VideoRequestBoby body){
        String episdpodeUrl = body.mWebUrl;
        int reqMode = body.mReqMode;
        int currentSubId = body.mRequestSubId;
        boolean localDataAvailable = false;
        if(!TextUtils.isEmpty(body.mDramaId)){
            localDataAvailable = hasLocalData(body.mDramaId,currentSubId,reqMode);
        }else{
            localDataAvailable = hasLocalData(episdpodeUrl,reqMode);
        }
        return localDataAvailable;
    }

    /**
     * getPageNo gives 0 when the episode is not stored, so the checked page becomes 0, -1 or 1.
     * For example, sub 12 on page 3 with mReqMode 2 checks page 4, and any mode other than 1 or 2
     * checks page 3 itself.
     */
    private boolean hasLocalData(String dramaId, int currentSubId, int mReqMode) {
        boolean re = false;
        int pageNo = getPageNo(dramaId,currentSubId);

        // 1: 上一页, 2: 下一页
        if (mReqMode == 1) {
            pageNo--;
        }
        if (mReqMode == 2) {
            pageNo++;
        }

        // Only existence matters: it selects _id rows for that drama and page and returns true
        // when at least one exists, or false when the query fails.
        StringBuilder sql = new StringBuilder();
        sql.append("select "+"_id"+" from "+"video_episode"+" where "+"drama_id"+" = " +
                sqlString(dramaId) +
                " AND "+"video_episode_page_no"+" = "+pageNo);

        LogUtils.d("hasLocalData:","hasLocalData1 sql = "+sql.toString());
        Cursor thumbnailCursor = null;
        try {
            thumbnailCursor = mDBHelper.query(sql.toString());
            if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                if(thumbnailCursor.getCount() > 0){
                    re = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }
        return re;
    }

    /**
     * Same check as the drama-id overload, but the drama comes from a subquery on the episode id
     * derived from pageUrl, so both the page lookup and the existence check need that episode row
     * to be stored.
     */
    private boolean hasLocalData(String pageUrl, int mReqMode) {
        boolean re = false;

        int pageNo = getPageNo(pageUrl);

        // 1: 上一页, 2: 下一页
        if (mReqMode == 1) {
            pageNo--;
        }
        if (mReqMode == 2) {
            pageNo++;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("select "+"_id"+" from "
                +"video_episode"+" where "+"drama_id"+" in "
                +"(select "+"drama_id"+" from "
                +"video_episode"+" where "+"video_episode_id"+" = " +
                sqlString(VideoDbUtils.createEpisodeId(pageUrl))+")" +
                " AND "+"video_episode_page_no"+" = "+pageNo);
        LogUtils.d("hasLocalData", "hasLocalData2 sql = " + sql.toString());
        Cursor thumbnailCursor = null;
        try {
            thumbnailCursor = mDBHelper.query(sql.toString());
            if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                if(thumbnailCursor.getCount() > 0){
                    re = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }
        return re;
    }

    /**
     * 根据dramaId 得到当前剧集Sub_Id所在的某一页
     * @param dramaId
     * @param subId
     * @param isDownload 是否需要根据是否是下载来过滤
     * @return
     */
    public Cursor getEpisodes(String dramaId,int subId,boolean byAsc,boolean isDownload){
        // Loads exactly one page, the one holding subId; if subId is not stored, getPageNo gives 0
        // and page 0 is loaded.
        int pageNo = getPageNo(dramaId,subId);
        return getEpisodes(dramaId, pageNo, pageNo, byAsc, isDownload);
    }

    /**
     * 根据dramaId 得到从fromPageNo到toPageNo的剧集
     * @param dramaId
     * @return
     */
    public Cursor getEpisodes(String dramaId,int fromPageNo,int toPageNo,boolean byAsc,boolean isDownload) {
        // Page bounds are inclusive: fromPageNo 2 and toPageNo 3 return pages 2 and 3. The result
        // has one row per video_sub_id, ascending or descending by byAsc. Without isDownload, only
        // dramas whose drama_type is '1' are kept.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from (");
        sql.append("select max(" + "max_sub_id" + ") as " + "video_max_id"
                + ",* from " + "video_episode" + "," + "video_drama" + " where " + "video_drama" + "." + "drama_id" + "=" + "video_episode" + "." + "drama_id");
        sql.append(" AND "+"video_drama"+"."+"drama_id"+" = "+sqlString(dramaId)+" AND "+"video_episode_page_no"+" <= "+toPageNo + " AND "+"video_episode_page_no"+" >= "+fromPageNo);
        if(!isDownload){
            sql.append(" AND "+"drama_type"+" = "+"'"+1+"'");
        }
        sql.append(" group by " + "video_sub_id");
        sql.append(" order by " + "video_sub_id" +(byAsc?" ASC )":" DESC )"));

        // Aliases the subquery A only when the download table exists, attaching download columns
        // matched on task_id; cursorToEpisodeInfo reads their status column.
        if(mDownloadTableExist){
            sql.append(" AS A LEFT JOIN "+"download"+" on A."+"task_id"+"="+"download"+"."+"id");
        }
        String sqlStr = sql.toString();
        LogUtils.d("getEpisodes ","sql = "+sqlStr);
        return getCursorBySql(sqlStr);
    }

    /**
     * Returns the page of the first matching episode, or 0 when none matches or the query throws;
     * the sub id is compared as a quoted literal.
     */
    private int getPageNo(String dramaId,int subId){
        int re = 0;
        StringBuilder sql = new StringBuilder();
        sql.append("select "+"video_episode_page_no"+" from "+"video_episode"+" where "+"drama_id"+" = " +
                sqlString(dramaId) +
                " AND "+"video_sub_id"+" = "
                +"'"+subId+"'");
        Cursor thumbnailCursor = null;
        try {
            thumbnailCursor = mDBHelper.query(sql.toString());
            if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                re = thumbnailCursor.getInt(thumbnailCursor.getColumnIndex("video_episode_page_no"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }
        return re;
    }

    /**
     * Same lookup keyed by the episode id derived from episodeUrl; it returns 0 when the episode
     * is not stored.
     */
    public int getPageNo(String episodeUrl){
        int re = 0;
        StringBuilder sql = new StringBuilder();
        sql.append("select "+"video_episode_page_no"+" from "+"video_episode"+" where "+"video_episode_id"+" = " +
                sqlString(VideoDbUtils.createEpisodeId(episodeUrl)));
        Cursor thumbnailCursor = null;
        try {
            thumbnailCursor = mDBHelper.query(sql.toString());
            if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                re = thumbnailCursor.getInt(thumbnailCursor.getColumnIndex("video_episode_page_no"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }
        return re;
    }

    /**
     * Both overloads build a joined episode query and map its first row through
     * getEpisodeInfoBySql; they return null when nothing matches.
     */
    public H5VideoEpisodeInfo getEpisodeInfo(String episodeUrl){
        String sql = getSqlforEpisodeInfo(episodeUrl);
        return getEpisodeInfoBySql(sql);
    }

    public H5VideoEpisodeInfo getEpisodeInfo(int taskId){
        String sql = getSqlforEpisodeInfo(taskId);
        return getEpisodeInfoBySql(sql);
    }

    /**
     * The parentheses nest three levels: the inner join filtered by task_id, the optional download
     * join aliased A, and one more wrapper so getMaxVideoIdTmpTable can alias the whole query C.
     * Any change here must keep the closing parenthesis directly before that alias.
     */
    private String getSqlforEpisodeInfo(int taskId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from (");
        sql.append("select * from ");
        sql.append("(");
        sql.append("select * from " + "video_episode" + "," + "video_drama"+" where " +
                        "video_episode" + "." + "drama_id" + "=" +
                        "video_drama" + "." + "drama_id");
        sql.append(" AND "+"task_id"+" = "+"'"+taskId+"'");
        sql.append(" group by " + "video_sub_id");
        sql.append(" order by " + "video_sub_id" + " ASC )");

        if(mDownloadTableExist){
            sql.append(" AS A LEFT JOIN "+"download"+" on A."+"task_id"+"="+"download"+"."+"id");
        }

        sql.append(")"+getMaxVideoIdTmpTable());
        LogUtils.d("getEpisodeInfo","getSqlforEpisodeInfo taskId sql = "+sql);
        return sql.toString();
    }

    /**
     * Maps the first row with VideoDbUtils.cursorToEpisodeInfo, not the instance method at the end
     * of this class, and always closes the cursor; it returns null on no rows or failure.
     */
    protected H5VideoEpisodeInfo getEpisodeInfoBySql(String sql){
        H5VideoEpisodeInfo episodeInfo = null;
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                episodeInfo = VideoDbUtils.cursorToEpisodeInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return episodeInfo;
    }

    /**
     * Returns a fragment, not a full query: the caller must put it directly after the closing
     * parenthesis of a subquery, which it aliases C. D holds, for each video_id, the largest
     * max_sub_id across all of that video's dramas as video_max_id. Seasons with 10 and 24 give 24
     * on every row of that video, and the LEFT JOIN keeps rows with no drama.
     */
    private String getMaxVideoIdTmpTable() {
        StringBuilder sql = new StringBuilder();
        sql.append(" AS C LEFT join ");
        sql.append("(select  max(" + "max_sub_id" + ") AS "
                        + "video_max_id" + ","
                        + "video_id" + " from "
                        + "video_drama" + " group by "
                        + "video_drama" + "." + "video_id"
                        + ")  AS D on C." + "video_id"
                        + " = D." +"video_id");

        return sql.toString();
    }

    /**
     * 得到episode的最大subId
     * @param episodeUrl
     * @return
     */
    public int getNewestSubId(String episodeUrl) {
        // The '=' subquery takes the drama of the episode stored under the URL's episode id, and
        // the outer max covers every stored episode of that drama. Here max_sub_id is only a
        // result alias for the max of video_sub_id. It returns 0 when the query throws or gives no
        // row.
        int maxSubId = 0;
        String maxTmpColumn = "max_sub_id";
        String sql = "select max("+ "video_sub_id" + ") as "+maxTmpColumn+" from "+"video_episode"+" where "
                +"drama_id"+" = (select "
                +"drama_id"+" from "
                +"video_episode"+" where "+"video_episode_id"+" = " +
                sqlString(VideoDbUtils.createEpisodeId(episodeUrl))+")";
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                maxSubId = cursor.getInt(cursor.getColumnIndex(maxTmpColumn));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG,"maxSubId = "+maxSubId);
        return maxSubId;
    }

    /**
     * Thin wrappers that let this class's upserts and deletions bracket several statements. Each
     * begin is matched by endTransaction on success or endTransactionOnly on failure; the tag only
     * goes to the log.
     */
    public void beginTransaction(String tag) throws Exception {
        mDBHelper.beginTransaction();
        LogUtils.d("VIDEO_Transaction", "beginTransaction "+ tag);
    }

    public boolean inTransaction() throws Exception {
        return mDBHelper.inTransaction();
    }

    public void endTransaction(String tag) throws Exception {
        mDBHelper.endTransaction();
        LogUtils.d("VIDEO_Transaction", "endTransaction "+ tag);
    }

    /**
     * 得到两个剧集序号之间的剧集数量
     * @param currentSubId
     * @param maxSubId
     * @param dramaId
     * @return
     */
    public int getDistanceBetweenSubId(int currentSubId , int maxSubId,String dramaId){
        // Argument order doesn't matter, because the bounds are sorted first. The range is
        // half-open: currentSubId 5 and maxSubId 2 count the drama's stored episodes with sub ids
        // 2, 3 and 4, but not 5. It returns 0 when the query fails.
        int max = Math.max(currentSubId, maxSubId);
        int min = Math.min(currentSubId, maxSubId);
        String countName = "count";
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT count(" + "_id" + ")  AS " + countName
                + " FROM " + "video_episode" + " where "
                + "drama_id" + " =  "
                + sqlString(dramaId) + " AND "
                + "video_sub_id" + " >= "
                + min + " AND "
                + "video_sub_id" + " < "+max);
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(sql.toString());
            if (cursor != null && cursor.moveToFirst()) {
                return cursor
                        .getInt(cursor.getColumnIndex(countName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Two steps: getNewestDramaInfo picks the video's drama with the largest max_sub_id, then the
     * episode with targetSubId is looked up in that drama. The result is null if either is
     * missing.
     */
    public H5VideoEpisodeInfo getNewestEpisodeInfo(String videoId, int targetSubId){
        H5VideoEpisodeInfo re = null;
        H5VideoDramaInfo dramaInfo = getNewestDramaInfo(videoId);
        if(dramaInfo != null){
            re = getEpisodeInfo(dramaInfo.mDramaId, targetSubId);
        }
        return re;
    }
    /**
     * Joins the episode with its drama, filters by drama and the quoted sub id, and attaches
     * video_max_id through getMaxVideoIdTmpTable. It maps the first row and closes the cursor in
     * finally.
     */
    public H5VideoEpisodeInfo getEpisodeInfo(String dramaId,int targetSubId){
        H5VideoEpisodeInfo re = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from (");
        sql.append("select * from "+"video_episode"+","+"video_drama"+" where "+"video_episode"+"."+"drama_id"+"="+"video_drama"+"."+"drama_id");
        sql.append(" AND "+"video_drama"+"."+"drama_id"+" = "+sqlString(dramaId)+" AND "+"video_sub_id"+" = "+"'"+targetSubId+"'");
        sql.append(" group by "+"video_sub_id");
        sql.append(" order by "+"video_sub_id"+" ASC )");
        sql.append(getMaxVideoIdTmpTable());
        Cursor tmp = null;
        try {
            tmp = mDBHelper.query(sql.toString());
            if (tmp != null && tmp.moveToFirst()) {
                re = VideoDbUtils.cursorToEpisodeInfo(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tmp != null) {
                tmp.close();
            }
        }
        return re;
    }

    /**
     * 数据库里面总共有多少条剧集数据
     * @return
     */
    public int getTotalEpisodeCount() {
        // Counts every episode row of every drama; a failing query is swallowed and gives 0.
        int total = 0;
        Cursor tmp = null;
        String sql = "select count("+"_id"+ ") from "+"video_episode";
        try {
            tmp = mDBHelper.query(sql);
            if(tmp != null && tmp.moveToFirst()){
                total = tmp.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (tmp != null) {
                tmp.close();
            }
        }
        return total;
    }

    /**
     * Deletes every stored episode of one drama on the given page; the drama row and the other
     * pages stay. Errors are only printed.
     */
    public void deletePageData(int pageNo, String dramaId){
        StringBuilder sql = new StringBuilder();
        sql.append("delete from "+"video_episode"+" where "+"drama_id"+"="+sqlString(dramaId));
        sql.append(" AND "+"video_episode_page_no"+"="+pageNo);
        try {
            mDBHelper.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for empty ids or identical ids. Only video_drama rows are rewritten;
     * video_episode and video_drama_visit keep their own drama id columns unchanged.
     */
    public void updateDramaId(String oldDramaId,String newDramaId){
        if(!TextUtils.isEmpty(oldDramaId) && !TextUtils.isEmpty(newDramaId)
                && !TextUtils.equals(oldDramaId, newDramaId)){
            String where =  "drama_id"+"=" +
                    sqlString(oldDramaId)+" ";
            ContentValues cv = new ContentValues();
            cv.put("drama_id", newDramaId);
            try {
                mDBHelper.update("video_drama", cv, where);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Soft delete: the visit row and its favorite state stay, but visit_time becomes 0, which the
     * history queries exclude with visit_time>0; shrinkHistory may later remove the row.
     */
    public void deleteHistory(String videoId) {
        String where = "video_id" + "=" +
                sqlString(videoId)+" ";
        ContentValues cv = new ContentValues();
        cv.put("visit_time", 0);//把visiteTime 置为0, 表示视频被删除了.
        try {
            mDBHelper.update("video_drama_visit", cv, where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All soft deletes share one transaction. deleteHistory(String) catches its own exceptions, so
     * one failing id does not stop the loop. A null or empty list is ignored.
     */
    public void deleteHistory(ArrayList<String> ids){
        if(ids != null && ids.size() != 0){
            try {
                beginTransaction("deleteDramaInfo");
                for(int i=0;i<ids.size();i++){
                    deleteHistory(ids.get(i));
                }
                endTransaction("deleteDramaInfo");
            } catch (Exception e) {
                e.printStackTrace();
                endTransactionOnly();
            }
        }
    }

    /**
     * Zeroes visit_time on every visit row. Favorite queries don't filter on visit_time, so
     * favorites still appear while history becomes empty.
     */
    public void clearAllHistroy(){
        String where = "UPDATE " + "video_drama_visit" + " SET "
                + "visit_time"
                + " = 0";//把visiteTime 置为0, 表示视频被删除了.
        try {
            mDBHelper.execSQL(where);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one video_drama row has this drama id; a failing query gives false.
     */
    public boolean isDramaExists(String drama_id) {
        boolean re = false;
        String selection = "SELECT " + "_id"
                + " from " + "video_drama"
                + " where " + "drama_id" + " =" + sqlString(drama_id);

        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(selection);
            if (cursor != null && cursor.getCount() > 0) {
                re = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return re;
    }

    /**
     * Deletes the drama's episodes and then the drama itself in one transaction; on failure
     * endTransactionOnly ends the transaction.
     */
    public void deleteDramaInfo(String drama_id) {
        try {
            beginTransaction("deleteDramaInfo");
            mDBHelper.execSQL("delete from "
                    + "video_episode" + " where "
                    + "drama_id" + "="
                    + sqlString(drama_id));
            mDBHelper.execSQL("delete from "
                    + "video_drama" + " where "
                    + "drama_id" + "="
                    + sqlString(drama_id));
            endTransaction("deleteDramaInfo");
        } catch (Exception e) {
            e.printStackTrace();
            endTransactionOnly();
        }
    }

    /**
     * Acts only when a transaction is open and swallows its own exceptions, so failure paths can
     * call it even when beginTransaction itself threw.
     */
    public void endTransactionOnly(){
        try{
            if(mDBHelper.inTransaction()){
                mDBHelper.endTransactionOnly();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public boolean hasVideoUpdated() {
        boolean re = false;
        // In SQL, NULL != '' is not true, so rows whose updated_drama_id is NULL don't count; only
        // non-empty values make this return true.
        String sql = "select * from "+"video_drama_visit"+"  where "+"updated_drama_id"+" !='' " ;
        Cursor cursor = getCursorBySql(sql);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                re = true;
            }
            cursor.close();
        }
        return re;
    }

    /**
     * The list must be non-null, since size() is read first, and an empty list does nothing. The
     * loop writes every id but the last followed by a comma, then the last one: [7, 9] gives in( 7
     * , 9 ) ), and [7] skips the loop and gives in( 7 ) ). Matching episodes get task_id 0.
     */
    public void syncDonwloadTaskStatus(ArrayList<Integer> tids) {
        if(tids.size() != 0){
            try{
                mDBHelper.beginTransaction();
                StringBuilder sb = new StringBuilder();
                sb.append("update "+"video_episode"+" set "+"task_id"+" = 0 where "+"_id"+" in( select "+"_id"+" from "+"video_episode"+" where "+"task_id"+" in( ");
                int i=0;
                for (i=0;i<tids.size()-1;i++ ) {
                    sb.append(tids.get(i)+" , ");
                }
                sb.append(tids.get(i));
                sb.append(" ) )");
                mDBHelper.execSQL(sb.toString());
                mDBHelper.endTransaction();
            }catch(Exception e){
                e.printStackTrace();
                endTransactionOnly();
            }
        }
    }

    /**
     * Passes isDownload true, so the page holding currentSubId is returned without the drama_type
     * filter.
     */
    public Cursor getEpisodesForDonwload(String dramaId, int currentSubId,
                                         boolean byAsc) {
        return getEpisodes(dramaId,currentSubId,byAsc,true);
    }

    /**
     * Moves every episode row from oldId to newId. The ids are ints, so no quoting is needed; an
     * oldId of 0 matches every episode without a task.
     */
    public void syncDonwloadTaskId(int oldId,int newId) {
        try{
            String newIdStr =" = " + newId;
            String oldIdStr =" = " + oldId;
            String sql = "update "
                    +"video_episode"
                    +" set "+"task_id"
                    +newIdStr+ " where "+"task_id"+oldIdStr;
            mDBHelper.execSQL(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw cursor for the URL's episode, joined like getEpisodeInfo(String); the caller
     * closes it.
     */
    public Cursor getCurEpisode(String episodeWebUrl) {
        String sql = getSqlforEpisodeInfo(episodeWebUrl);
        return getCursorBySql(sql);
    }

    /**
     * Same nesting as the taskId variant, but keyed by the episode id VideoDbUtils.createEpisodeId
     * derives from the web URL; the closing parenthesis before getMaxVideoIdTmpTable must stay.
     */
    private String getSqlforEpisodeInfo(String episodeWebUrl) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from (");
        sql.append("select * from ");
        sql.append("(");
        sql.append("select * from " + "video_episode" + "," + "video_drama"+" where " +
                "video_episode" + "." + "drama_id" + "=" +
                "video_drama" + "." + "drama_id");
        sql.append(" AND "+"video_episode_id"+" = "+ sqlString(VideoDbUtils.createEpisodeId(episodeWebUrl)));
        sql.append(" group by " + "video_sub_id");
        sql.append(" order by " + "video_sub_id" + " ASC )");

        if(mDownloadTableExist){
            sql.append(" AS A LEFT JOIN "+"download"+" on A."+"task_id"+"="+"download"+"."+"id");
        }

        sql.append(")"+getMaxVideoIdTmpTable());
        return sql.toString();
    }

    /**
     * Trims history to the newest non-favorite visits. It removes their episodes, dramas and visit
     * rows in one transaction, then deletes their cover picture files.
     */
    public void shrinkHistory() {
        StringBuilder videoIdToDelete = new StringBuilder();
        // Shared where clause. It selects video ids of visits whose drama_favorites is '0' and
        // that are not among the 100 most recently visited such rows; any other favorite value is
        // never selected. With 130 non-favorite visits, the newest 100 stay and the other 30 are
        // selected.
        videoIdToDelete.append(" where " + "video_id"
                + " in (select " + "video_id" + " from "
                + "video_drama_visit" + " where "
                + "video_id" + " not in (select "
                + "video_id" + " from "
                + "video_drama_visit" + " where "
                + "drama_favorites" + "='"
                + "0"
                + "' order by " + "visit_time"
                + " desc limit 100) and " + "drama_favorites" + "='"
                + "0" + "')");

        // Cover URLs are read before the deletes, because the visit rows holding them are removed
        // below; a failing read leaves the list empty.
        StringBuilder picUrlSql = new StringBuilder();
        picUrlSql.append("select " + "drama_cover_id"
                + " from " + "video_drama_visit" + " " + videoIdToDelete.toString());
        Cursor cursor = null;
        ArrayList<String> picUrlsToDelete = new ArrayList<String>();
        try {
            cursor = mDBHelper.query(picUrlSql.toString());
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("drama_cover_id");
                    if (index != -1) {
                        String picUrl = cursor.getString(index);
                        if (!TextUtils.isEmpty(picUrl)) {
                            picUrlsToDelete.add(picUrl);
                            LogUtils.d("shrinkData", "delete pic url = " + picUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        StringBuilder delVisit = new StringBuilder();
        delVisit.append("delete from " + "video_drama_visit" + " " + videoIdToDelete.toString());

        StringBuilder delDrama = new StringBuilder();
        delDrama.append("delete  from " + "video_drama" + " " + videoIdToDelete.toString());

        // Episodes are found through video_drama, so this statement must run before delDrama
        // removes those drama rows.
        StringBuilder delEpisode = new StringBuilder();
        delEpisode.append("delete from " + "video_episode"
                + " where " + "drama_id"
                + " in (select " + "drama_id" + " from "
                + "video_drama" + " " + videoIdToDelete.toString() + ")");

        // The order is episodes, dramas, then visits: the where clause of each statement reads
        // video_drama_visit, and the episode delete also reads video_drama, so each table must
        // still hold its rows when read.
        try {
            beginTransaction("shrinkData");
            mDBHelper.execSQL(delEpisode.toString());
            mDBHelper.execSQL(delDrama.toString());
            mDBHelper.execSQL(delVisit.toString());
            endTransaction("shrinkData");
        } catch (Exception e) {
            e.printStackTrace();
            endTransactionOnly();
        }

        // Runs after the transaction with whatever URLs were collected; an empty list deletes
        // nothing.
        VideoFileUtils.deleteVideoPicFile(picUrlsToDelete);
    }

    /**
     * Removes dramas that no visit row names as its current drama, together with their episodes.
     * Episodes go first because their subquery reads video_drama. A video with seasons A and B
     * whose visit has current_drama_id A loses B and B's episodes.
     */
    public void shrinkOldEpisdoes() {
        String delEpisodes = "delete from " + "video_episode"
                + " where " + "drama_id"
                + " in (select " + "drama_id" + " from "
                + "video_drama"
                + " where " + "drama_id" + "  not in (select"
                + " " + "current_drama_id"
                + " from " + "video_drama_visit" + "))";
        String delDrama = "delete from " + "video_drama"
                + " where " + "drama_id" + "  not in (select"
                + " " + "current_drama_id"
                + " from " + "video_drama_visit" + ")";
        try {
            beginTransaction("shrinkOldEpisdoes");
            mDBHelper.execSQL(delEpisodes);
            mDBHelper.execSQL(delDrama);
            endTransaction("shrinkOldEpisdoes");
        } catch (Exception e) {
            e.printStackTrace();
            endTransactionOnly();
        }
    }

    /**
     * Returns SQL for the visit row of vid when it is not soft-deleted; visit_time is compared
     * with the text '0'. The caller runs the query.
     */
    public String getVisitHistorySql(String vid) {
        String sql = "select * from "+"video_drama_visit"+" where ("+"video_id"+" = "+sqlString(vid)
                +" AND "+"visit_time"+"<>'0'"+")";
        return sql;
    }

    /**
     * Clears task ids that point to download rows that no longer exist; a zero or negative task_id
     * is left as is. If the download table is absent, the statement throws and the catch ends the
     * transaction.
     */
    public void refreshEpisodeDownloadTask() {
        try{
            mDBHelper.beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append("update "+"video_episode"+" set "+"task_id"+" = 0 where "+"task_id"+" > 0 and "+"task_id"+" not in (select "+"id"+" from "+"download"+" )");
            mDBHelper.execSQL(sb.toString());
            mDBHelper.endTransaction();
        }catch(Exception e){
            e.printStackTrace();
            endTransactionOnly();
        }
    }

    /**
     * Finds the drama of the first episode with taskId. With single false, that drama id is
     * returned as is. With single true, it is returned only when the drama is stored with
     * drama_type 1 and a list item type other than 0; otherwise null. For example, type 1 with
     * list type 2 returns the id. No match or an error gives null.
     */
    public String getDramaIdByTaskId(boolean single, int taskId) {
        String drama_id = null;
        StringBuilder s = new StringBuilder();
        s.append("SELECT ").append("drama_id")
                .append(" from ")
                .append("video_episode")
                .append(" where ")
                .append("task_id")
                .append(" = ")
                .append(taskId);
        Cursor cursor = null;
        try {
            cursor = mDBHelper.query(s.toString());
            if (cursor != null && cursor.moveToFirst()) {
                drama_id = cursor
                        .getString(cursor.getColumnIndex("drama_id"));
                H5VideoDramaInfo dramaInfo = getDramaInfo(drama_id);
                if (single) {
                    if (dramaInfo != null
                            && dramaInfo.mDramaType == 1) {
                        if (dramaInfo.mListItemShowType != 0) {
                            return drama_id;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
                return drama_id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Moves the cursor to its first row and maps it; the cursor is left open for the caller.
     */
    public H5VideoEpisodeInfo getFirstItemInfo(Cursor cursor) {
        H5VideoEpisodeInfo info = null;
        if (cursor != null && cursor.moveToFirst()) {
            info = cursorToEpisodeInfo(cursor);
        }
        return info;
    }

    /**
     * Each field is copied only when the cursor has that column, so the mapper works on both the
     * plain episode queries and those joined to download or to the video_max_id table. Columns not
     * present keep H5VideoEpisodeInfo's defaults.
     */
    public H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor cursor) {
        H5VideoEpisodeInfo info = new H5VideoEpisodeInfo();

        int index = cursor
                .getColumnIndex("video_episode_id");
        if (index != -1) {
            info.mEpisodeId = cursor.getString(index);
        }

        index = cursor
                .getColumnIndex("video_src_url");
        if (index != -1) {
            info.mVideoUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex("video_web_url");
        if (index != -1) {
            info.mWebUrl = cursor.getString(index);
        }

        index = cursor.getColumnIndex("video_title");
        if (index != -1) {
            info.mTitle = cursor.getString(index);
        }

        index = cursor.getColumnIndex("video_description");
        if (index != -1) {
            info.mSetNum = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("drama_id");
        if (index != -1) {
            info.mDramaId = cursor.getString(index);
        }

        index = cursor.getColumnIndex("drama_name");
        if (index != -1) {
            info.mDramaName = cursor.getString(index);
        }

        index = cursor.getColumnIndex("video_sub_id");
        if (index != -1) {
            info.mSubId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("video_episode_page_no");
        if (index != -1) {
            info.mEpisodePageNo = cursor.getInt(index);
        }

        // drama info
        index = cursor.getColumnIndex("video_from");
        if (index != -1) {
            info.mVideoFrom = cursor.getString(index);
        }

        index = cursor.getColumnIndex("list_item_type");
        if (index != -1) {
            info.mListItemShowType = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("total_count");
        if (index != -1) {
            info.mTotalCount = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("max_sub_id");
        if (index != -1) {
            info.mMaxSubId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("max_sub_set_num");
        if (index != -1) {
            info.mMaxSetNum = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("has_phone_url");
        if (index != -1) {
            info.mHasPhoneUrl = cursor.getInt(index);
        }

        // Must stay after the video_sub_id read, since mIsCurrentEpisode compares against mSubId:
        // current_sub_id 7 with video_sub_id 7 gives true.
        index = cursor.getColumnIndex("current_sub_id");
        if (index != -1) {
            info.mCurrentSubId = cursor.getInt(index);
            info.mIsCurrentEpisode = info.mCurrentSubId == info.mSubId;
        }

        index = cursor.getColumnIndex("drama_type");
        if (index != -1) {
            info.mDramaType = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("drama_favorites");
        if (index != -1) {
            info.mFavorite = cursor.getInt(index);
        }

        // episode selected info
        index = cursor.getColumnIndex("played_time");
        if (index != -1) {
            info.mPlayedTime = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("total_time");
        if (index != -1) {
            info.mTotalTime = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("task_id");
        if (index != -1) {
            info.mTaskId = cursor.getInt(index);
        }

        // status comes from the joined download table and is used only when task_id was non-zero,
        // which is why task_id is read first.
        index = cursor.getColumnIndex("status");
        if(info.mTaskId!=0 && index != -1){
            info.mTaskStatus = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("video_id");
        if (index != -1) {
            info.mVideoId = cursor.getString(index);
        }

        // Present only in rows from queries that use getMaxVideoIdTmpTable or that select max(...)
        // AS video_max_id themselves.
        index = cursor.getColumnIndex("video_max_id");
        if (index != -1) {
            info.mMaxVideoSubId = cursor.getInt(index);
        }
        return info;
    }
}
