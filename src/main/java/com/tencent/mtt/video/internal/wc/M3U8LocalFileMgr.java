/*
 * Downloads an M3U8 playlist for a cache task and keeps its bytes in memory. It writes them to a
 * cache file named from the MD5 of the playlist URI and serves them back through fillbuffer.
 * startDownloadM3U8File creates a downloader whose cache checker may fill the attached buffer from
 * that file, onDownloadProgress appends network bytes to the same buffer, and onDownloadCompleted
 * saves and parses it. A master playlist triggers a new download of the chosen variant, while a
 * playlist with endSet turns each element into a segment for the task. The cache checker and every
 * downloader callback synchronize on the task object.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.ParseException;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the downloader's listener in startDownloadM3U8File, so each callback below refers
 * to the playlist request itself.
 */
public class M3U8LocalFileMgr implements IHttpDownloader.IHttpDownloaderListener {
    public static final String TAG = "M3U8WonderCacheTask";
    /**
     * Replaced by the redirect target in onConnected or by the chosen variant in parseM3U8.
     * Segment URIs and the cache file name are derived from it.
     */
    private URI mM3U8BaseURI = null;
    private M3U8WonderCacheTask mTask;
    private String mCachePath;
    private String mM3u8FileName;
    /**
     * Scratch name written before renaming to the cache file. parseM3U8 also passes it to
     * parseM3U8Segments as the name argument.
     */
    private String mTempM3u8FileName = "temp.m3u8";

    private IHttpDownloader downloader;
    /**
     * Read position into mM3u8Data for fillbuffer. cancel, resetCache and clearCache all reset it
     * to 0.
     */
    private int mM3u8DataReadOffset;
    /**
     * Whole playlist, set in onDownloadCompleted. It is null until then and again after
     * clearCache.
     */
    private byte[] mM3u8Data;

    /**
     * Set only after a playlist with endSet is parsed into segments. While it is false, fillbuffer
     * returns 0.
     */
    private boolean m3u8IsDownloaded;

    public M3U8LocalFileMgr(M3U8WonderCacheTask task, URI baseURI, String cachePath)
    {
        mTask = task;

        mM3U8BaseURI = baseURI;
        mCachePath = cachePath;
        // The name is the MD5 of the full URI plus ".m3u8", so the same URL always maps to the
        // same cache file.
        mM3u8FileName = Md5Utils.getMD5(mM3U8BaseURI.toString()) + ".m3u8";
        m3u8IsDownloaded = false;

        // Removes a scratch file left by an interrupted write.
        deleteTempFile();
    }

    /**
     * Stops the download and makes fillbuffer return 0. It keeps mM3u8Data and the cache file, so
     * startDownloadM3U8File must run again before reads give data.
     */
    public void cancel()
    {
        LogUtils.d(TAG, "cancel");
        if (downloader != null) {
            downloader.stop();
            downloader = null;
        }

        mM3u8DataReadOffset = 0;
        m3u8IsDownloaded = false;
    }

    /**
     * Only rewinds reading, so the next fillbuffer starts again from byte 0.
     */
    public void resetCache()
    {
        LogUtils.d(TAG, "resetCache");
        mM3u8DataReadOffset = 0;
    }

    /**
     * Drops what cancel drops, plus the in-memory bytes and the cache file under mCachePath. The
     * next download therefore cannot be answered by the cache checker.
     */
    public void clearCache()
    {
        LogUtils.d(TAG, "clear m3u8 Cache");
        mM3u8DataReadOffset = 0;
        m3u8IsDownloaded = false;
        mM3u8Data = null;
        if (downloader != null) {
            downloader.stop();
            downloader = null;
        }

        LogUtils.d(TAG,"mCachePath=" + mCachePath +
                "" +
                ";mM3u8FileName=" + mM3u8FileName);

        File m3u8File = new File(mCachePath, mM3u8FileName);
        if (m3u8File.exists()) {
            LogUtils.d(TAG, "delete m3u8File");
            m3u8File.delete();
        }

        File file = new File(mM3u8FileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private void deleteTempFile() {
        File tempM3u8File = new File(mCachePath, mTempM3u8FileName);
        if (tempM3u8File.exists()) {
            tempM3u8File.delete();
        }
    }

    /**
     * Each call, including the re-download of a variant, attaches a fresh empty buffer with 100 KB
     * initial capacity. The downloader is created with arguments 0 and -1.
     */
    public void startDownloadM3U8File() {
        LogUtils.d(TAG, "startDownloadM3U8 url:" + mM3U8BaseURI);
        deleteTempFile();

        final String url = mM3U8BaseURI.toString();
        downloader = mTask.mQBContext.createDownloader(url, 0, -1);
        // UA and the private-browsing flag are set only when the task has a master.
        if (mTask.master != null) {
            downloader.setUa(mTask.master.getUA());
            downloader.setPrivateBrowsing(mTask.master.getPrivateBrowsing(mTask.url));
        }

        ByteArrayOutputStream m3u8DataBuff = new ByteArrayOutputStream(102400);
        downloader.setAttachObject(m3u8DataBuff);
        // Lets the downloader be answered from disk. If a non-empty cache file exists under the
        // current name, its bytes are copied into the attached buffer and true is returned. A read
        // error returns false.
        downloader.setDownloaderCacheChecker(new IHttpDownloader.IDownloaderCacheChecker() {
            @Override public boolean checkCached() {
                synchronized (mTask) {
                    // Fetched from the downloader when the check runs; onDownloadCompleted reads
                    // the same attached object.
                    ByteArrayOutputStream m3u8DataBuff = (ByteArrayOutputStream) downloader.getAttachObject();
                    File cacheFile = new File(mCachePath, mM3u8FileName);
                    boolean bCached = cacheFile.exists() && cacheFile.length() > 0;
                    if (bCached) {
                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(cacheFile);

                            byte[] buff = new byte[1024];
                            int readCount = 0;
                            // Copies 1 KB at a time until read returns 0 or -1.
                            do {
                                readCount = inputStream.read(buff);
                                if (readCount > 0) {
                                    m3u8DataBuff.write(buff, 0, readCount);
                                }
                            } while (readCount > 0);

                            LogUtils.d(TAG, "m3u8 file[" + cacheFile.getAbsolutePath() + "] is cached for url:" + url);
                        } catch (IOException e) {
                            bCached = false;
                        } finally {
                            FileUtils.closeQuietly(inputStream);
                        }
                    }
                    return bCached;
                }
            }
        });

        // The listener is set after the buffer and checker are attached, and the download starts
        // last.
        downloader.setListener(this);
        downloader.startDownload();
    }

    /**
     * function:填充数据至buffer中。（从M3U8数据文件中读取数据至buffer中）
     * @param buffer
     * @param offset
     * @param len
     * @return 实际填充的数据长度
     */
    public int fillbuffer(byte[] buffer, int offset, int len) {
        // Returns 0 before the playlist is ready and -1 once every byte has been handed out. For
        // example, with 1500 bytes and len 1024, the first call copies 1024, the second copies 476
        // and the third returns -1.
        int bufferSize = 0;
        if (!m3u8IsDownloaded) {
            return bufferSize;
        }

        int remaingSize = mM3u8Data.length - mM3u8DataReadOffset;
        if (remaingSize == 0) {
            bufferSize = -1;
        } else if (remaingSize >= len) {//剩下的m3u8数据足够填充buffer
            bufferSize = len;
            System.arraycopy(mM3u8Data, mM3u8DataReadOffset, buffer, offset, bufferSize);
            mM3u8DataReadOffset += bufferSize;
        } else {//剩下的m3u8数据不够填充buffer
            bufferSize = remaingSize;
            System.arraycopy(mM3u8Data, mM3u8DataReadOffset, buffer, offset, bufferSize);
            mM3u8DataReadOffset += bufferSize;
        }
        return bufferSize;
    }
    /**
     * 解析M3U8数据：嵌套列表时选择子m3u8重新下载，否则生成分段信息。
     * @param input
     */
    private void parseM3U8(InputStream input) throws IOException, ParseException {
        // Three cases fail the task with error 11: no elements, a master playlist with no usable
        // variant, or a playlist whose endSet is false.
        LogUtils.d(TAG, "begin parseM3U8");
        PlayList m3u8PlayList = PlayList.parse(input);
        List<Element> elements = m3u8PlayList.getElements();
        if (elements == null || elements.isEmpty()) {
            LogUtils.d(TAG, "parseM3U8 error, no element found");
            mTask.setState(IWonderCacheTask.TaskState.State_Failed);
            mTask.onCacheError(11, "");
            return;
        }

        final Element element = elements.get(0);
        // Only the first element decides whether this is a master playlist: a positive bandwidth
        // in its playlistInfo means variants.
        if (element.playlistInfo != null && element.playlistInfo.bandWidth > 0) {
            LogUtils.d(TAG, "处理嵌套m3u8");
            Element selectElement = PlayList.choiceM3U8BandWidth(elements, 0);
            if (selectElement != null && selectElement.playlistInfo != null) {
                LogUtils.d(TAG, "选择的子m3u8的bandwidth=" + selectElement.playlistInfo.bandWidth);
                final URI subUri = mM3U8BaseURI.resolve(selectElement.uri);
                LogUtils.d(TAG, "选择的子m3u8的URI=" + subUri);
                // The task and this manager both switch to the variant, and the file name is
                // recomputed before re-downloading. The variant therefore gets its own cache file,
                // and onDownloadCompleted runs again for it.
                mTask.mM3U8BaseURI = subUri;
                mM3U8BaseURI = subUri;
                mM3u8FileName = Md5Utils.getMD5(mM3U8BaseURI.toString()) + ".m3u8";
                LogUtils.d(TAG, "redownloader m3u8:" + mM3U8BaseURI);
                startDownloadM3U8File();
            } else {
                LogUtils.d(TAG, "没有选择到有效的子m3u8");
                mTask.setState(IWonderCacheTask.TaskState.State_Failed);
                mTask.onCacheError(11, "");
            }
        } else {
            if (m3u8PlayList.endSet) {
                // m3u8IsDownloaded is set only after the task has the segments, so fillbuffer
                // serves only a playlist whose segments are known.
                final ArrayList<M3U8CacheSegment> segments = parseM3U8Segments(mCachePath, mTempM3u8FileName, m3u8PlayList);
                mTask.setM3U8Segment(m3u8PlayList, segments);
                m3u8IsDownloaded = true;
                LogUtils.d(TAG, "parseM3U8 done");
            } else {//收到的m3u8不是一个完整的m3u8文件
                mTask.setState(IWonderCacheTask.TaskState.State_Failed);
                mTask.onCacheError(11, "");
            }
        }
    }

    /**
     * 解析M3U8中的分段信息
     * @return 创建的HLS Segment对象集合
     */
    public ArrayList<M3U8CacheSegment> parseM3U8Segments(String tsFolderPath, String m3u8FileName, PlayList m3u8PlayList) {
        LogUtils.d(TAG, "parseM3U8Segments:" + mM3U8BaseURI);
        List<Element> elements = m3u8PlayList.getElements();

        // 取"scheme://host/"作为本地路径分段的前缀
        String videoURL = mM3U8BaseURI.toString();
        String base_url;
        int baseLocation = videoURL.indexOf("://");
        if ( baseLocation > 0 ) {
            int dirIdx = videoURL.indexOf( "/", baseLocation+3 );
            if ( dirIdx > baseLocation ) {
                base_url = videoURL.substring( 0, dirIdx + 1 );
            } else {
                base_url = videoURL.trim();
            }
        } else {
            base_url = videoURL.trim();
        }
        int sectionId = 0;

        ArrayList<M3U8CacheSegment> segments = new ArrayList<M3U8CacheSegment>();

        // Segments are numbered from 0 in playlist order, and each file is that number plus ".ts",
        // so the third element becomes "2.ts" in tsFolderPath.
        for (final Element element : elements) {
            M3U8CacheSegment segment = new M3U8CacheSegment();
            segment.mUsingBufferCache = !mTask.isUseFileCache();
            String uriStr = element.uri;
            if (uriStr.startsWith("file:/")) {
                int offset = "file:/".length();
                if (uriStr.startsWith("file:///")) {
                    offset = "file:///".length();
                }

                String path = uriStr.substring(offset);
                segment.mURI = base_url + path;
            } else {
                segment.mURI = uriStr;
            }
            segment.mDuration = element.duration;
            // The duration string is stored trimmed and only when it is not blank.
            if (element.durationStr != null && !element.durationStr.trim().equals("")) {
                segment.mDurationStr = element.durationStr.trim();
            }

            segment.mSectionId = sectionId;
            segment.mFileName = sectionId + ".ts";
            segment.mFileFolderPath = tsFolderPath;
            segment.mStatus = 0;
            segment.mUsingBufferCache = !mTask.isUseFileCache();
            segment.mErrorCode = 0;

            segments.add(segment);
            sectionId++;
        }
        LogUtils.d(TAG, "parseM3U8Segments end: segment size:" + segments.size());
        return segments;
    }

    @Override
    public void onError(IHttpDownloader downloader, int level, String msg) {
        // If the downloader is already STOPPED, nothing is reported. Otherwise it is stopped and
        // the task fails with the downloader's level and message.
        LogUtils.d(TAG, "m3u8 file downloader error:" + level + ", msg=" + msg + ", cacheFile:" + mCachePath);
        synchronized (mTask) {
            if (downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED) {
                downloader.stop();
                mTask.setState(IWonderCacheTask.TaskState.State_Failed);
                mTask.onCacheError(level, msg);
            }
        }
    }

    @Override
    public int onDownloadProgress(IHttpDownloader downloader, byte[] buff, int offset, int len, long CurrentPos) throws IOException {
        // Returns -1 instead of len when the downloader is stopped or the buffer already holds
        // more than 4194304 bytes (4 MB). The size is checked before writing, so the buffer can
        // pass 4 MB by one chunk.
        synchronized (mTask) {
            if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
                len = -1;
            } else {
                ByteArrayOutputStream m3u8DataBuff = (ByteArrayOutputStream) downloader.getAttachObject();
                int currentSize = m3u8DataBuff.size();
                if (currentSize > 4194304) {
                    len = -1;
                } else {
                    m3u8DataBuff.write(buff, offset, len);
                }
            }
        }
        return len;
    }

    @Override
    public void onDownloadCompleted(IHttpDownloader downloader) {
        LogUtils.d(TAG, "M3U8FileDownloadListener onDownloadCompleted:" + mM3U8BaseURI);
        synchronized (mTask) {
            ByteArrayOutputStream m3u8DataBuff = (ByteArrayOutputStream) downloader.getAttachObject();
            // The buffer holds either network bytes or the bytes the cache checker copied from
            // disk.
            mM3u8Data = m3u8DataBuff.toByteArray();
            File cacheFile = new File(mCachePath, mM3u8FileName);
            // The file is written only when no cache file exists. Writing under the scratch name
            // and then renaming means the cache name appears only after the full write. A write
            // error is logged, and parsing still runs from memory.
            if (!cacheFile.exists()) {
                File tempcacheFile = new File(mCachePath, mTempM3u8FileName);
                if (tempcacheFile.exists()) {
                    tempcacheFile.delete();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempcacheFile);
                    fos.write(mM3u8Data);
                    fos.flush();
                    tempcacheFile.renameTo(cacheFile);
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                } finally {
                    FileUtils.closeQuietly(fos);
                }
            }

            // An IOException fails the task with error 5, a ParseException with error 11.
            try {
                InputStream input = new ByteArrayInputStream(mM3u8Data);
                parseM3U8(input);
            } catch (IOException e) {
                LogUtils.e(TAG, e);
                mTask.setState(IWonderCacheTask.TaskState.State_Failed);
                mTask.onCacheError(5, "");
            } catch (ParseException e) {
                LogUtils.e(TAG, e);
                mTask.setState(IWonderCacheTask.TaskState.State_Failed);
                mTask.onCacheError(11, "");
            }
        }
    }

    @Override
    public void onConnected(IHttpDownloader downloader, long connectTime) {
        synchronized (mTask) {
            // The time is always recorded. A connectTime of -2 skips the state change, the HTTP
            // status, the jump URL and onCacheInfo.
            mTask.mLastestConnectTime = connectTime;

            if (connectTime != -2) {
                mTask.setState(IWonderCacheTask.TaskState.State_Downloading);

                mTask.setHttpStatus(downloader.getHttpCode());
                mTask.jumpUrl = downloader.getJumpUrl();
                // When the jump URL differs from the task URL, it becomes the base for resolving
                // variants and segments. If URI.create rejects it, special characters are encoded
                // and it is retried. If that also fails, the base becomes "wrong%20url" and the
                // task fails. The cache file name is not recomputed here.
                if (!TextUtils.isEmpty(mTask.jumpUrl) && !mTask.url.equals(mTask.jumpUrl)) {
                    try {
                        mM3U8BaseURI = URI.create(mTask.jumpUrl);
                        mTask.mM3U8BaseURI = mM3U8BaseURI;
                    } catch (IllegalArgumentException e) {
                        try {
                            String reEncodeStr = encodeSpacialChar(mTask.jumpUrl);
                            mM3U8BaseURI = URI.create(reEncodeStr);
                            mTask.mM3U8BaseURI = mM3U8BaseURI;
                        } catch (Exception e1) {
                            LogUtils.e(TAG, e1);
                            mM3U8BaseURI = URI.create("wrong%20url");
                            mTask.setState(IWonderCacheTask.TaskState.State_Failed);
                        }
                    }
                }
                // Runs whenever connectTime is not -2, including after the Failed state set above.
                mTask.onCacheInfo();
            }
        }
    }

    //对url进行部分字符转码
    public static String encodeSpacialChar(String orgUrl) {
        //hls地址中需要保留字符
        String excluedChars = ":/=?&%.";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < orgUrl.length(); i++) {
            char ch = orgUrl.charAt(i);
            // Letters, digits and ":/=?&%." are kept so that the URL's structure and existing
            // escapes stay as they are. Every other char is encoded on its own as UTF-8; for
            // example a space becomes "%20" and "中" becomes "%E4%B8%AD".
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || excluedChars.indexOf(ch) >= 0) {
                sb.append(ch);
            } else {
                try {
                    String urlEncoded = URLEncoder.encode("" + ch, "utf-8");
                    // URLEncoder writes a space as "+", which is swapped for "%20". A literal "+"
                    // was already encoded as "%2B", so it is unaffected.
                    sb.append(urlEncoded.replace("+", "%20"));
                } catch (UnsupportedEncodingException e2) {
                    sb.append(ch);
                }
            }
        }

        return sb.toString();
    }
}
