/*
 * Caches an HLS playlist and its segments for playback. On start, an M3U8LocalFileMgr downloads
 * the playlist. setM3U8Segment then receives the parsed playlist and segment list and builds an
 * M3U8CacheSegmentMgr, which downloads segments with one or three threads. seek picks the reader:
 * segment number -1 makes fillBuffer read from the playlist manager, and other values read from
 * the segment manager. Counters are saved to config.dat on pause, stop and completion; on
 * completion a local playlist that points at the downloaded files is also written and renamed into
 * the video cache directory.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class M3U8WonderCacheTask extends WonderCacheTaskBase {
    private M3U8CacheSegmentMgr segmentMgr;
    private M3U8LocalFileMgr m3u8FileMgr;
    /**
     * Segment chosen by the last seek. While it is -1, fillBuffer reads from the playlist manager;
     * its default of 0 sends reads to the segment manager before any seek.
     */
    private int seekBufferSegNum;

    private static final String DL_LOCAL_M3U8_SUFFIX = ".lm3u8";
    protected static final String TAG = "M3U8WonderCacheTask";
    protected URI mM3U8BaseURI = null;
    /**
     * Set from the playlist's target duration in setM3U8Segment and written, truncated to int, as
     * the local playlist's target duration tag; -1 until segments are known.
     */
    private double mTotalDuration = -1; //note in seconds
    /**
     * Counts playlist re-downloads made by onCacheError. start resets it, and after three retries
     * errors go to the owners.
     */
    private int tryTimes;

    /**
     * Restores counters from config.dat, or writes a fresh one when it can't be read. If the URL
     * can't be parsed as a URI it is re-escaped and parsed again; if that also fails, a
     * placeholder URI is stored and the task is marked failed, so mM3U8BaseURI is set on every
     * path.
     */
    public M3U8WonderCacheTask(IQQBrowserContext qBContext, String url, String fileName, String filePath) {
        super(qBContext, url, fileName, filePath);

        if(!readConfigFile()){
            writeConfigFile();
        }

        LogUtils.d(TAG, "new M3U8CacheCacheTask: url=" + url + ", fileName:" + fileName + ", filePath:" + filePath);

        try{
            this.mM3U8BaseURI = URI.create(url);
        }catch(IllegalArgumentException illegalE){
            try{
                String reEncodeStr = encodeSpacialChar(url);
                this.mM3U8BaseURI = URI.create(reEncodeStr);
            }catch(Exception e){
                LogUtils.e(TAG, e);
                mM3U8BaseURI = URI.create("wrong%20url");
                setState(TaskState.State_Failed);
            }
        }
    }

    /**
     * Copies content length, segment counts and cost time from config.dat in mCachePath. On an
     * unreadable file it returns false and leaves the fields unchanged; the do/while(false) body
     * runs exactly once.
     */
    protected boolean readConfigFile(){
        File configFile = new File(mCachePath, "config.dat");
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();

        boolean ret = false;
        do{
            if(config.readConfigFile(configFile)){
                contentLength = config.mContentLength;
                mNumOfSegments = config.mNumOfSegments;
                mDownloadedSegments = config.mDownloadedSegments;
                mCostTime = config.mCostTime;

                ret = true;
            }
        }while(false);

        return ret;
    }


    @Override
    public final int getVideoType(){
        return 1;
    }


    @Override
    public synchronized boolean start() {
        // When the file cache is off, it reports the size already in cacheDir and raises error 2.
        // Through onCacheError below, that error either retries with an earlier playlist manager
        // or notifies the owners. The playlist download itself only begins if the base start
        // succeeded.
        boolean ret = super.start();

        if(!isUseFileCache()){
            long mDownloadedSize = getCacheDirSize(cacheDir);
            onCacheProgress(0, mDownloadedSize, 0);
            onCacheError(2, "");
        }

        if(!ret){
            LogUtils.d(TAG, "M3U8CacheCacheTask, start:" + this.mM3U8BaseURI+", ret:" + ret);
        }else{
            // The previous manager is cancelled before it is replaced, so it does not keep
            // fetching the playlist beside the new one.
            if(m3u8FileMgr!= null){
                m3u8FileMgr.cancel();
            }

            m3u8FileMgr = new M3U8LocalFileMgr(this, mM3U8BaseURI, mCachePath);

            // Each start gets a fresh budget of three playlist retries.
            tryTimes = 0;
            m3u8FileMgr.startDownloadM3U8File();
        }

        return ret;
    }


    /**
     * Sums the lengths of the files directly inside the directory, without recursion. It returns 0
     * for a missing directory or when listFiles returns null.
     */
    private long getCacheDirSize(File cacheDir){
        long mDownloadedSize = 0;
        if(!cacheDir.exists()){

        }else if(cacheDir.listFiles() != null){
            for(File file : cacheDir.listFiles()){
                mDownloadedSize += file.length();
            }
        }

        return mDownloadedSize;
    }

    /**
     * Replaces any earlier segment manager. It sets the thread limit and reports progress before
     * downloads begin, so owners see the starting percentage first.
     */
    protected synchronized void setM3U8Segment(PlayList m3u8PlayList, ArrayList<M3U8CacheSegment> segmentList){
        LogUtils.d(TAG, "setM3U8Segment");

        mTotalDuration = m3u8PlayList.targetDuration;
        segmentMgr = new M3U8CacheSegmentMgr(this, segmentList);

        int maxDownloaderNum = getMaxDownloader();
        segmentMgr.setMaxDownloadThread(maxDownloaderNum);

        updateDownloadingPercent();
        segmentMgr.startDownloader();
    }

    @Override
    protected void adjustDownloader(){
        if(master != null && segmentMgr != null){
            int maxDownloaderNum = getMaxDownloader();
            segmentMgr.setMaxDownloadThread(maxDownloaderNum);
        }
    }

    private int getMaxDownloader(){
        // Gives 3 download threads when the master supports parallel download, otherwise 1. It
        // dereferences master, so master must be set.
        return (master.supportParallelDownload()? 3 : 1);
    }


    /**
     * Reads all three figures from segmentMgr, so it must only run after setM3U8Segment.
     */
    protected void updateDownloadingPercent(){
        long downloadSize = segmentMgr.mDownloadedSize;
        int percent = segmentMgr.getDownloadPercent();
        int bufedPercent = segmentMgr.getBufferedPercent();

        LogUtils.d(TAG, "update m3u8 segment download percent:" + percent + "," + downloadSize + "," + bufedPercent);

        onCacheProgress(percent, downloadSize, bufedPercent);
    }


    @Override
    public synchronized long seek(int segNum, long segPos, int whence) {
        LogUtils.d(TAG, "seek:" + segNum + ", segPos=" + segPos);

        this.seekBufferSegNum = segNum;

        if(this.seekBufferSegNum == -1 && m3u8FileMgr != null){
            m3u8FileMgr.resetCache();
        }


        // -1 reads the local m3u8 file, a segment number reads that segment
        if(this.seekBufferSegNum >= 0 && segmentMgr != null){
            segmentMgr.setPriorityDonwloadSegment(segNum);
            segmentMgr.adjustDownloader();

        }else if(this.segmentMgr != null){
            segmentMgr.stopDownloader();
        }

        return 0;
    }


    @Override
    public synchronized void pause(boolean networkChanged) {
        super.pause(networkChanged);
        if(segmentMgr != null){
            segmentMgr.stopDownloader();
        }
        writeConfigFile();
    }

    @Override
    public synchronized void resume(boolean ignoreNetworkChanged) {
        LogUtils.d(TAG, "resume:" + ignoreNetworkChanged);

        super.resume(ignoreNetworkChanged);

        mStartTime = System.currentTimeMillis();

        if(segmentMgr != null){
            segmentMgr.startDownloader();
        }
    }

    @Override
    public synchronized void resetState(boolean isWifi) {
        if(getState() == TaskState.State_Downloading ){
            if(segmentMgr != null){
                segmentMgr.resetState(isWifi);
            }
        }
    }


    @Override
    public long getRemainingSize() {
        return -1;
    }

    @Override
    public boolean isComplete() {
        return false;
    }


    @Override
    public synchronized int fillBuffer(byte[] buffer, int offset, int bufferLen) {
        return (this.seekBufferSegNum == -1 ?
                this.m3u8FileMgr.fillbuffer(buffer, offset, bufferLen)
                :
                (segmentMgr == null ? 0 : segmentMgr.fillBuffer(buffer, offset, bufferLen)));
    }

    @Override
    public synchronized void stop() {
        setState(TaskState.State_Stop);
        if( segmentMgr != null){
            segmentMgr.stopDownloader();
        }
        writeConfigFile();
    }


    @Override
    public long getDownloadedSize() {
        // Counts only bytes of downloaded segments, not the playlist; 0 before setM3U8Segment.
        return (segmentMgr != null ? segmentMgr.mDownloadedSize : 0);
    }


    @Override
    public long getReadPos() { // position as a segment number
        return segmentMgr != null ? segmentMgr.getReadSegNum() : -1;
    }


    @Override
    public synchronized int getProgress() {
        return segmentMgr != null ? segmentMgr.getDownloadPercent() : 0;
    }

    @Override
    public synchronized int getBufferedPercent(){
        return segmentMgr != null? segmentMgr.getBufferedPercent() : 0;
    }


    @Override
    public void setFinalCacheFile(String filename) {
        super.setFinalCacheFile(filename);

        if(getState() == TaskState.State_Completed){
            saveConfig();

        }

    }

    /**
     * mFileName names the final playlist, so nothing is written without it. mInDownloaderModel is
     * set to 1 only after both writes have been attempted.
     */
    public void saveConfig() {
        if(!TextUtils.isEmpty(mFileName)){
            writeConfigFile();
            writeLocalM3U8();

            this.mInDownloaderModel = 1;
        }
    }

    /**
     * A failed segment clears the playlist manager's cache.
     */
    public void onSegmentDownloadError() {
        LogUtils.d(TAG, "onSegmentDownloadError");
        if (m3u8FileMgr != null) {
            m3u8FileMgr.clearCache();
        }
    }

    // write local m3u8 file
    public synchronized void writeLocalM3U8(){
        // contentLength becomes the total bytes of the downloaded segments. In saveConfig this
        // runs after writeConfigFile, so that config keeps the earlier value.
        contentLength = getDownloadedSize();
        File localm3u8File = getLocalM3U8File(mCachePath);
        File m3u8File;
        // An old temporary playlist is removed first: the header overwrites from offset 0 but
        // every later tag appends at the file's length, so stale content would otherwise remain in
        // the middle.
        if(localm3u8File.exists()){
            localm3u8File.delete();
        }

        RandomAccessFile mLocalM3U8File = null;

        try {
            LogUtils.d(TAG, "writeLocalM3U8() have downloaded all TSs now create localm3u8");

            mLocalM3U8File = createLocalM3U8File();
            writeBeginM3u8(mLocalM3U8File);
            // The target duration is truncated, so 10.7 seconds is written as 10.
            writeTargetDurationM3U8(mLocalM3U8File, (int) mTotalDuration);

            // SparseArray.get(i) looks up by key, so this loop visits keys 0 to size-1 in order.
            SparseArray<M3U8CacheSegment> segmentList = segmentMgr.segmentList;

            for (int i = 0; i<segmentList.size(); i++) {
                M3U8CacheSegment tempSegment = segmentList.get(i);

                // Only segments with status 3 are listed; any other status is logged and left out
                // of the playlist.
                if (tempSegment.mStatus != 3) {
                    LogUtils.d(TAG, "jerry wrong in write M3u8LocalFile !!!!");
                    continue;
                }
                else {
                    writeExtInfoAndPathM3U8(mLocalM3U8File, tempSegment);
                }
            }
            writeEndM3U8(mLocalM3U8File);

            // The finished playlist takes the final name mFileName in mVideoCacheDir.
            m3u8File = new File(mVideoCacheDir, mFileName);
            localm3u8File.renameTo(m3u8File);
            LogUtils.d(TAG, "renameLocalM3U8 m3u8File = " + m3u8File.getPath());
        } catch (IOException ioException) {
            LogUtils.e(TAG, ioException);
            if (localm3u8File.exists()) {
                localm3u8File.delete();
            }
            return;
        } finally {
            FileUtils.closeQuietly(mLocalM3U8File);
        }
    }

    /**
     * The temporary playlist is always named "0.lm3u8" inside the given folder.
     */
    public File getLocalM3U8File(String fileFolder) {
        return new File(fileFolder, "0" + DL_LOCAL_M3U8_SUFFIX);
    }

    /**
     * Creates the cache folder and the file if they are missing, then opens the file for reading
     * and writing.
     */
    private RandomAccessFile createLocalM3U8File() throws IOException {
        File fileFolderPath = new File(mCachePath);
        fileFolderPath.mkdirs();
        File m3u8LocalFile = getLocalM3U8File(mCachePath);

        if (m3u8LocalFile != null && !m3u8LocalFile.exists()) {
            m3u8LocalFile.createNewFile();
        }

        return new RandomAccessFile(m3u8LocalFile, "rw");
    }

    /**
     * Writes the header at offset 0, overwriting any bytes already at the start.
     */
    public static void writeBeginM3u8(RandomAccessFile mLocalM3U8File) throws IOException {
        String tmp = "#EXTM3U\n";
        mLocalM3U8File.seek(0);
        mLocalM3U8File.write(tmp.getBytes("UTF-8"));
    }

    /**
     * Appends the end tag at the current end of the file.
     */
    public static void writeEndM3U8(RandomAccessFile mLocalM3U8File) throws IOException {
        final byte[] M3U8_ENDLIST_FLAG = "#EXT-X-ENDLIST\n".getBytes("UTF-8");

        long offset = mLocalM3U8File.length();
        mLocalM3U8File.seek(offset);
        mLocalM3U8File.write(M3U8_ENDLIST_FLAG);
    }

    public static void writeTargetDurationM3U8(RandomAccessFile mLocalM3U8File, int target) throws IOException {
        String tmp = "#EXT-X-TARGETDURATION:" + (target) + "\n";
        mLocalM3U8File.seek(mLocalM3U8File.length());
        mLocalM3U8File.write(tmp.getBytes("UTF-8"));
    }

    public static void writeExtInfoAndPathM3U8(RandomAccessFile mLocalM3U8File, M3U8CacheSegment segment) throws IOException {
        String local_ts_file = new File(segment.mFileFolderPath, segment.mFileName).getAbsolutePath();

        String tmp;
        if(segment.mDurationStr != null && !TextUtils.isEmpty(segment.mDurationStr))
            tmp = "#EXTINF:" + segment.mDurationStr + "," + "\n" + "file://" + local_ts_file.toString() + "\n";
        else
            tmp = "#EXTINF:" + segment.mDuration + "," + "\n" + "file://" + local_ts_file.toString() + "\n";

        mLocalM3U8File.seek(mLocalM3U8File.length());
        mLocalM3U8File.write(tmp.getBytes("UTF-8"));
    }


    /**
     * Copies a small resume set of files into another cache directory. The source config is copied
     * with its segment counters, downloaded size and cost time set to zero; nothing happens if the
     * source config can't be read. The playlist name is the source directory name without its
     * first character plus ".m3u8". Position 5 copies "0.ts", "4.ts" and "5.ts"; position 1 copies
     * "0.ts" and "1.ts"; position 0 copies only "0.ts".
     */
    public static void transferCache(File srcCacheDirFile, File destCacheDirFile, long position){
        File configFile = new File(srcCacheDirFile, "config.dat");
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();

        if(config.readConfigFile(configFile)){
            config.mNumOfSegments = 0;
            config.mDownloadedSize = 0;
            config.mDownloadedSegments = 0;
            config.mCostTime = 0;

            LogUtils.d(TAG, "transferCache m3u8 position: " + position);

            String files[] = new String[]{srcCacheDirFile.getName().substring(1) + ".m3u8", "0.ts", "", ""};

            if( (position-1) > 0 ){
                files[2] = Long.toString(position-1) + ".ts";
            }
            if( position > 0 ){
                files[3] = Long.toString(position) + ".ts";
            }

            for(String fileName : files){
                if(TextUtils.isEmpty(fileName)){
                    continue;
                }

                File srcFile = new File(srcCacheDirFile, fileName);
                File destFile = new File(destCacheDirFile, fileName);

                // Only files of 1 byte up to just under 4 MiB (4,194,304 bytes) are copied. The
                // destination config is written even if some copies fail.
                if(srcFile.exists() && srcFile.length() > 0 && srcFile.length() < 4 * 1024 * 1024){
                    if(transferOneSeg(srcFile, destFile, 0 , srcFile.length())){
                        LogUtils.d(TAG, "transferCache m3u8 success srcFile: " + srcFile.getAbsolutePath() + ", destFile:" + destFile.getAbsolutePath());
                    }else{
                        LogUtils.d(TAG, "transferCache m3u8 failed srcFile: " + srcFile.getAbsolutePath() + ", destFile:" + destFile.getAbsolutePath());
                    }
                }
            }

            File destConfigFile = new File(destCacheDirFile, "config.dat");
            config.writeConfigFile(destConfigFile);
        }
    }


    public static String encodeSpacialChar(String orgUrl){
        // '%' is kept so existing escapes are not encoded twice. Every other character is
        // URL-encoded on its own, for example a space becomes "%20" and "é" becomes "%C3%A9".
        String excluedChars = ":/=?&%." ;

        StringBuffer sb = new StringBuffer();
        for(int i= 0; i < orgUrl.length(); i++){
            char ch = orgUrl.charAt(i);

            // ASCII letters and digits and the characters in excluedChars are kept as they are;
            // every other character is encoded on its own.
            if( (ch >= '0' && ch<= '9') || (ch >= 'a' && ch <='z') || (ch >= 'A' && ch <= 'Z') || (excluedChars.indexOf((int)ch)>=0) ) {
                sb.append(ch);

            }else{
                try{
                    String urlEncoded = URLEncoder.encode(""+ch, "utf-8");
                    // URLEncoder writes a space as "+", which is turned into "%20" for URL use.
                    sb.append(urlEncoded.replace("+", "%20"));
                }catch (UnsupportedEncodingException e){
                    // If UTF-8 is unavailable, the character is kept unencoded.
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }


    @Override
    protected synchronized void onCacheError(int httpCode, String errorMsg) {
        LogUtils.d(TAG, "onCacheError errorCode=" + httpCode + ",msg=" + errorMsg);
        LogUtils.d(TAG, "onCacheError tryTimes=" + tryTimes);
        if (m3u8FileMgr != null && tryTimes < 3) {
            tryTimes ++;
            m3u8FileMgr.startDownloadM3U8File();
        }else{
            List<IWonderCacheTaskOwner> tempowners = new LinkedList<IWonderCacheTaskOwner>(owners);
            for(IWonderCacheTaskOwner owner : tempowners){
                owner.onCacheError(this, httpCode, errorMsg);
            }
        }
     }

}
