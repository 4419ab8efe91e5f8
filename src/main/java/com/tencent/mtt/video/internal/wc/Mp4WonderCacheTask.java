/*
 * Caches an MP4 stream fetched over HTTP by splitting its byte range into segments kept in a
 * circular singly linked list that starts at header, each backed by a disk file or by memory and
 * filled by its own ranged downloader. A player pulls bytes through fillBuffer from readSegment,
 * and seek moves the reader or splits a segment so that downloading restarts at the requested
 * position. adjustDownloader decides which segments download, either one at a time or up to three
 * in parallel. The downloader callbacks write into segments, fix sizes and the total length, and
 * record errors under the task's lock. A background merge thread joins neighbouring cached file
 * segments and, once one segment holds the whole content, renames it to the final file. The layout
 * is saved to config.dat on pause, stop, completion and length changes, so the constructor of a
 * later task can rebuild it.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader.DownloaderState;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask.TaskState;
import com.tencent.mtt.video.internal.wc.SegmentCache.SegmentStatus;
import com.tencent.mtt.video.internal.wc.WonderCacheTaskConfig.SegmentConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the downloader listener itself, so every ranged downloader it creates reports back
 * here; the segment each downloader fills is found through the downloader's attached object.
 */
public class Mp4WonderCacheTask extends WonderCacheTaskBase implements
        IHttpDownloader.IHttpDownloaderListener {

    private static final String TAG = "WonderCacheTaskBase";

    /**
     * Head of the segment ring, starting at video offset 0 after construction; walking next from
     * it visits every segment once and then returns to it, which is how every ring walk here knows
     * when to stop.
     */
    private SegmentCache header;
    /**
     * Segment that fillBuffer reads from; stays null until seek or adjustDownloader picks one, and
     * it is re-pointed whenever a merge or a switch to memory takes its range over.
     */
    private SegmentCache readSegment;
    /**
     * Bytes held in file-backed segments: summed once in the constructor, then grown by each file
     * write in onDownloadProgress; memory-cached bytes never count, so progress and completion
     * reflect only what is on disk.
     */
    private long allCachedSize;
    private long lastCachedSize;
    /**
     * Time of the last progress report, used to send onCacheProgress at most about once a second.
     */
    private long lastPrintProgressTimestamp;
    /**
     * True while the background thread pre-allocates 0.seg; fillBuffer returns 0 meanwhile, and
     * pause and stop clear it.
     */
    private boolean creatingDownloadFile = false;
    private Thread createThreader;
    /**
     * Merge thread; runMegerThread starts a new one only while this is null, and the thread clears
     * it when it ends.
     */
    private Thread megerThreader;
    
    /**
     * Restores any saved layout from config.dat; without one, the task begins as a single segment
     * from byte 0 whose size is not yet known.
     */
    public Mp4WonderCacheTask(IQQBrowserContext qBContext, String url, String fileName,
            String filePath) {
        super(qBContext, url, fileName, filePath);

        LogUtils.d(TAG, "New  dirName:" + mCachePath + ", url:" + url
                + ", fileName:" + fileName + ", filePath:" + filePath);
        // A missing or non-V53 config, or one whose segment files are all gone, leaves header
        // null, so the fallback below builds the default segment.
        readConfigFile();
        if (header == null) {
            if (isUseFileCache()) {
                File segFile = new File(cacheDir, "0.seg");
                // 2147483647L marks a size that is not yet known; startDownloader turns it into an
                // open-ended request with length -1.
                header = new SegmentCacheFile(url, 0, 2147483647L, segFile);
            } else {
                header = new SegmentCacheMemory(url, 0, 2147483647L);
            }
            // A lone segment is its own successor, so ring walks still end after one step.
            header.next = header;
        }
        // Starts paused, so startDownloader does nothing until start or resume changes the state.
        setState(TaskState.State_Pause);
        allCachedSize = calcCachedSize();
        printSegment();
    }

    /**
     * Rebuilds the ring from config.dat and skips entries whose segment file no longer exists.
     * Returns false only when the file can't be read or isn't in the V53 layout; it returns true
     * with header still null when no segment survives.
     */
    protected boolean readConfigFile() {
        File configFile = new File(mCachePath, "config.dat");

        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        if (!config.readConfigFile(configFile) || !config.mV53) {
            return false;
        }
        contentLength = config.mContentLength;
        mNumOfSegments = config.mNumOfSegments;
        mDownloadedSegments = config.mDownloadedSegments;
        mCostTime = config.mCostTime;
        ArrayList<SegmentCache> segmentList = new ArrayList<SegmentCache>();
        SegmentCacheFile seg;
        for (SegmentConfig item : config.mSegments) {
            File mp4SegFile = new File(cacheDir, item.filename);
            if (!mp4SegFile.exists()) {
                continue;
            }
            seg = new SegmentCacheFile(url, item.videoOffset, 2147483647L,
                    mp4SegFile);
            seg.cachedSize = item.dataSize;
            seg.fileOffset = item.fileOffset;
            segmentList.add(seg);
        }
        if (segmentList.isEmpty()) {
            return true;
        }
        // Sizes below are taken as differences between neighbouring offsets, so this order has to
        // be ascending by offset.
        Collections.sort(segmentList);
        // The ring has to start at offset 0, so a gap before the first surviving segment gets an
        // empty segment covering it, backed by 0.seg or by memory.
        if (segmentList.get(0).offset != 0) {
            SegmentCache lastSegment;
            if (isUseFileCache()) {
                File segFile = new File(cacheDir, "0.seg");
                lastSegment = new SegmentCacheFile(url, 0, 2147483647L,
                        segFile);
            } else {
                lastSegment = new SegmentCacheMemory(url, 0, 2147483647L);
            }
            segmentList.add(0, lastSegment);
        }
        if (1 == segmentList.size()) {
            header = segmentList.get(0);
            header.next = header;
        } else {
            // Each segment runs up to its successor: offsets 0, 1000 and 5000 give sizes 1000 and
            // 4000 to the first two. Data cached past that end is clamped away and the segment
            // counts as CACHED; a shorter cache stays NOT_DOWNLOAD, so it resumes from its cached
            // end.
            for (int i = 0; segmentList.size() - 1 > i; i++) {
                SegmentCache segment = segmentList.get(i);
                SegmentCache nextSegment = segmentList.get(i + 1);
                segment.size = nextSegment.offset - segment.offset;
                if (segment.size <= segment.cachedSize) {
                    segment.cachedSize = segment.size;
                    segment.status = SegmentStatus.CACHED;
                } else {
                    segment.status = SegmentStatus.NOT_DOWNLOAD;
                }
                segment.next = nextSegment;
            }
            SegmentCache headSegment = segmentList.get(0);
            SegmentCache tailSegment = segmentList.get(segmentList.size() - 1);
            // The tail spans to the end of the content when the length is known and otherwise gets
            // the unknown-size marker. It is left NOT_DOWNLOAD here, and adjustSegsSize can later
            // mark it CACHED if its data covers it.
            if (contentLength > 0) {
                tailSegment.size = contentLength - tailSegment.offset;
            } else {
                tailSegment.size = 2147483647L;
            }
            tailSegment.status = SegmentStatus.NOT_DOWNLOAD;
            tailSegment.next = headSegment;
            this.header = headSegment;
        }
        return true;
    }
    
    @Override
    protected boolean writeConfigFile() {
        if (!isUseFileCache()) {
            return false;
        }

        updateCostTime();
        
        WonderCacheTaskConfig config = getConfig();
        SegmentConfig si;
        SegmentCache seg = header;
        do {
            if (seg instanceof SegmentCacheFile) {
                SegmentCacheFile fseg = (SegmentCacheFile) seg;
                si = new SegmentConfig();
                si.filename = fseg.cacheFileHandle.getName();
                si.fileOffset = fseg.fileOffset;
                si.videoOffset = fseg.offset;
                si.dataSize = fseg.cachedSize;
                config.mSegments.add(si);
            }
            seg = seg.next;
        } while (seg != header);
        
        LogUtils.d(TAG,"writeConfigFile costTime =" + (mCostTime/1000) + "s");

        File configFile = new File(mCachePath, "config.dat");
        boolean ret = false;
        if (cacheDir.exists()) {
            ret = config.writeConfigFile(configFile);
        }
        return ret;
    }

    @Override
    public int getVideoType() {
        return 0;
    }

    @Override
    public synchronized boolean start() {
        boolean ok = super.start();
        LogUtils.d(TAG, "Mp4CacheCacheTask, start:" + url + ", ret:" + ok);
        if (!isUseFileCache()) {
            onCacheProgress(0, allCachedSize, 0);
            onCacheError(2, "");
        }
        
        if (ok) {
            if (contentLength > 0) {
                adjustSegsSize(contentLength);
                onCacheProgress(getProgress(), getDownloadedSize(), getBufferedPercent());
            }
            if (master.supportParallelDownload()) {
                adjustDownloader();
            } else {
                seek(0);
            }
            runMegerThread();
            ok = true;
        }
        return ok;
    }

    @Override
    public synchronized long seek(int segNum, long segPos, int whence) {
        LogUtils.d(TAG, "seek: segNum=" + segNum + ", segPos=" + segPos);
        return seek(segPos);
    }

    @Override
    public synchronized void pause(boolean networkChanged) {
        creatingDownloadFile = false;
        if (null != createThreader) {
            createThreader.interrupt();
            createThreader = null;
        }
        LogUtils.d(TAG, "pause:" + networkChanged);
        super.pause(networkChanged);
        stopAllDownloader();
        writeConfigFile();
    }
    
    @Override
    public synchronized void resume(boolean ignoreNetworkChanged) {
        LogUtils.d(TAG, "resume:" + ignoreNetworkChanged);
        super.resume(ignoreNetworkChanged);
        mStartTime = System.currentTimeMillis();
        // adjustDownloader exits early while the state is still paused, so the base resume has to
        // change the state before this call.
        adjustDownloader();
    }
    
    @Override
    public synchronized void resetState(boolean isWifi) {
        if (getState() == TaskState.State_Downloading) {         
            SegmentCache seg = header;
            do {
                if (seg.status == SegmentStatus.ERROR) {
                    seg.status = SegmentStatus.NOT_DOWNLOAD;   
                }
                seg = seg.next;
            } while (seg != header);
            if (isWifi) {
                adjustDownloader();
            }
        }
    }

    @Override
    public long getRemainingSize() {
        // -1 signals that the total length is unknown.
        return (contentLength > 0) ? contentLength - allCachedSize : -1;
    }

    @Override
    public synchronized boolean isComplete() {
        return allCachedSize >= contentLength;
    }
    
    @Override
    public synchronized int fillBuffer(byte[] recvBuf, int offset, int bufferLen) {
        // No reads while 0.seg is being pre-allocated or before the content length is known.
        if (creatingDownloadFile) {
            return 0;
        }
        if (contentLength < 0) {
            return 0;
        }

        // The segment's read uses 0 for no data yet, -1 for its end and -2 for an error, which the
        // branches below translate.
        int ret = readSegment.read(recvBuf, offset, bufferLen);
        if (ret == 0) {
            /* 当前没有数据 */
            if (readSegment.status == SegmentStatus.ERROR) {
                return -2;
            }
            if (readSegment.status == SegmentStatus.NOT_DOWNLOAD) {
                // Nothing is fetching this range, so reading would stall until a downloader is
                // started for it here.
                startDownloader(readSegment);
            }
        } else if (ret == -1) {/* 已经读完这个段 */
            // Only the tail links back to header, so the end of the tail is the end of the
            // content.
            if (readSegment.next == header) {
                LogUtils.d(TAG, "read end, current" + readSegment);
                return -1; /* 读到文件结尾， 结束 */
            }

            LogUtils.d(TAG, "switch segment:" + readSegment);
            readSegment.close();
            readSegment = readSegment.next;
            // The next segment is read from its first byte.
            readSegment.seek(readSegment.offset);
            LogUtils.d(TAG, "read nextsegment:" + readSegment);
            if (readSegment.status != SegmentStatus.CACHED
                    && readSegment.status != SegmentStatus.DOWNLOADING) {
                adjustDownloader();
            }
            // Returning 0 makes the caller call again, this time reading from the new segment.
            ret = 0;
        } else if (ret == -2) {
            LogUtils.d(TAG, "read segment error");
        }
        return ret;
    }

    @Override
    public synchronized void stop() {
        LogUtils.d(TAG, "stop task:" + url);
        setState(TaskState.State_Stop);
        creatingDownloadFile = false;
        if (null != createThreader) {
            createThreader.interrupt();
            createThreader = null;
        }
        if (null != header) {
            SegmentCache segment = header;
            do {
                segment.stopDownloader();
                segment.close();
                segment = segment.next;
            } while (segment != header);
        }
        writeConfigFile();
    }

    @Override
    public long getDownloadedSize() {
        return allCachedSize;
    }

    @Override
    public synchronized long getReadPos() {
        return (readSegment != null) ? (readSegment.offset + readSegment.readOffset)
                : -1;
    }

    @Override
    public synchronized int getBufferedPercent() {
        int ret = 0;
        if (null != readSegment  && contentLength > 0) {
            long cacheSize = 0;

            cacheSize += readSegment.cachedSize - readSegment.readOffset;
            if (readSegment.status == SegmentStatus.CACHED) {
                SegmentCache segment = readSegment.next;
                do {
                    if (segment == header) {
                        break;
                    }
                    cacheSize += segment.cachedSize;
                    segment = segment.next;
                } while (segment.status == SegmentStatus.CACHED);
            }
            cacheSize += readSegment.offset + readSegment.readOffset;
            ret = (int) (cacheSize * 100 / contentLength);
        }
        return ret;
    }

    @Override
    public int getProgress() {
        return (contentLength > 0) ? (int) (allCachedSize * 100 / contentLength)
                : 0;
    }

    @Override
    public void setFinalCacheFile(String fileName) {
        super.setFinalCacheFile(fileName);
        // The merge thread needs a final file name before it can start, so one is launched now
        // that the name is set.
        runMegerThread();
    }

    private void stopAllDownloader() {
        SegmentCache segment = header;
        do {
            segment.stopDownloader();
            segment = segment.next;
        } while (segment != header);
    }

    @Override
    protected synchronized void adjustDownloader() {
        if (getState() == TaskState.State_Pause
                || getState() == TaskState.State_Pause_NETWORKCHANGED
                || getState() == TaskState.State_Stop) {
            LogUtils.d(TAG,
                    "Cache task paused or stop, to stop all downloader:"
                            + getState());
            stopAllDownloader();
            return;
        }

        if (!isUseFileCache()) {
            if (null != readSegment
                    && readSegment.status == SegmentStatus.NOT_DOWNLOAD) {
                stopAllDownloader();
                startDownloader(readSegment);
            }
            return;
        }
        if (master.supportParallelDownload() && contentLength > 0) {
            List<SegmentCache> downloadingSegList = new LinkedList<SegmentCache>();
            List<SegmentCache> notDownloadSegList = new LinkedList<SegmentCache>();
            SegmentCache segment = header;
            do {
                if (segment.status == SegmentStatus.DOWNLOADING) {
                    downloadingSegList.add(segment);
                } else if (segment.status == SegmentStatus.NOT_DOWNLOAD) {
                    notDownloadSegList.add(segment);
                }
                segment = segment.next;
            } while (segment != header);
            LogUtils.d(TAG, "downloadingSegments:" + downloadingSegList.size() + ", notDownloadSegments:"
                    + notDownloadSegList.size());
            
            // Unstarted segments are taken first, in ring order from header; a running segment is
            // split only when no unstarted one is left.
            while (downloadingSegList.size() < 3) {
                if (notDownloadSegList.size() > 0) {
                    SegmentCache s = notDownloadSegList.remove(0);
                    startDownloader(s);
                    downloadingSegList.add(s);
                    continue;
                }
                // 分割下载最多数据的段
                SegmentCache maxDownlaodingSeg = null;
                // A candidate needs more than 2 MiB (2097152 bytes) still to fetch, and the one
                // with the most remaining wins; if none qualifies, fewer than three downloads stay
                // running.
                for (SegmentCache s : downloadingSegList) {
                    if (s.size - s.cachedSize <= 2097152L) {
                        continue;
                    }
                    if (maxDownlaodingSeg == null) {
                        maxDownlaodingSeg = s;
                        continue;
                    }
                    if (s.size - s.cachedSize > maxDownlaodingSeg.size
                            - maxDownlaodingSeg.cachedSize) {
                        maxDownlaodingSeg = s;
                    }
                }
                if (maxDownlaodingSeg == null) {
                    return;
                }
                SegmentCacheFile splitSegment = (SegmentCacheFile) maxDownlaodingSeg;
                // The cut lies halfway between the download front and the segment's end. Example:
                // offset 0, size 10 MiB and 2 MiB cached give a cut at 6 MiB; the new segment
                // covers 4 MiB and the old one shrinks to 6 MiB.
                long newSegmentOffset = maxDownlaodingSeg.offset
                        + (maxDownlaodingSeg.cachedSize + maxDownlaodingSeg.size) / 2;
                long newSegmentSize = splitSegment.size + splitSegment.offset - newSegmentOffset;
                SegmentCacheFile newSegment = new SegmentCacheFile(url,
                        newSegmentOffset, newSegmentSize, splitSegment.cacheFileHandle);
                // Both halves share one file, so the new half's file position is shifted by the
                // same amount as its video offset.
                newSegment.fileOffset = splitSegment.fileOffset
                        + (newSegmentOffset - splitSegment.offset);
                newSegment.next = splitSegment.next;
                splitSegment.next = newSegment;
                // The old downloader keeps its original range, but onDownloadProgress caps writes
                // at size minus cachedSize, so shrinking size makes the old download stop writing
                // at the cut.
                splitSegment.size = newSegmentOffset - splitSegment.offset;
                LogUtils.d(TAG, "adjustDownloader splitSegment:" + splitSegment);
                LogUtils.d(TAG, "adjustDownloader newSegment:" + newSegment);
                startDownloader(newSegment);
                downloadingSegList.add(newSegment);
            }
        } else {
            // Sequential mode: if the segment being read is already fetching, only the other
            // downloads are stopped.
            if (null != readSegment && readSegment.status == SegmentStatus.DOWNLOADING) {
                SegmentCache seg = header;
                do {
                    if (readSegment != seg) {
                        seg.stopDownloader();
                    }
                    seg = seg.next;
                } while (seg != header);
            } else {
                stopAllDownloader();
                // Without a read position, reading starts at the head from its first byte.
                if (null == readSegment) {
                    readSegment = header;
                    readSegment.readOffset = 0;
                }
                SegmentCache seg;
                boolean allSegmentDownloaded = true;
                // A fully cached read segment hands the single download slot to the first
                // unfinished segment after it, wrapping past the tail to the head; when every
                // segment is cached nothing starts.
                if (readSegment.status == SegmentStatus.CACHED) {
                    for (seg = readSegment.next; seg != readSegment; seg = seg.next) {
                        if (seg.status != SegmentStatus.CACHED) {
                            startDownloader(seg);
                            allSegmentDownloaded = false;
                            break;
                        }
                    }
                } else {
                    startDownloader(readSegment);
                    allSegmentDownloaded = false;
                }
                if (allSegmentDownloaded) {
                    LogUtils.d(TAG, "adjustDownload allSegmentDownloaded="
                            + allSegmentDownloaded);
                }

            }
        }

    }

    /**
     * Moves the read position to an absolute byte offset and returns -1 if no segment's range
     * contains it, else 0. A position at a segment's start or inside its cached bytes is read in
     * place; otherwise a memory segment restarts its download, and a file segment is split at the
     * position so that a new download can start there.
     */
    public synchronized int seek(long position) {
        SegmentCache segment = header;
        while (!segment.isIn(position)) {
            segment = segment.next;
            if (segment == header) {
                return -1;
            }
        }

        // The old read segment's handle is closed once reading leaves it.
        if (null != readSegment && readSegment != segment) {
            readSegment.close();
        }

        LogUtils.d(TAG, "Seek position in " + segment + ", position=" + position);
        if (segment.offset == position || segment.isCached(position)) { // 命中的段
            readSegment = segment;
            readSegment.seek(position);
            if (segment.status != SegmentStatus.DOWNLOADING
                    && segment.status != SegmentStatus.CACHED) {
                LogUtils.d(TAG, "To download the " + segment);
                adjustDownloader();
            } else {
                LogUtils.d(TAG, "The segment is downloading or cached, nothing todo");
            }
        } else {
            // A memory segment is not split: all downloads stop, the segment is repositioned
            // through its own seek, and its download is started again.
            if (segment.isUseMemory) { // 内存cache
                stopAllDownloader();
                int ret = segment.seek(position);
                startDownloader(segment);
                readSegment = segment;
                LogUtils.d(TAG, "seek memorycache:" + segment + ", ret=" + ret);
            } else { // 文件cache
                LogUtils.d(TAG, "splitSegment: position:" + position);
                // The split yields a segment starting exactly at position, which becomes the read
                // segment; adjustDownloader then starts it because it is not downloading yet.
                SegmentCache newSegment = splitSegment(segment, position);
                readSegment = newSegment;
                printSegment();
                adjustDownloader();
            }
        }
        onCacheProgress(getProgress(), allCachedSize, getBufferedPercent());
        return 0;
    }
    
    /**
     * Sums the cached bytes of file segments only, in the same way that allCachedSize grows.
     */
    private long calcCachedSize() {
    	long ret = 0;
        SegmentCache seg = header;
        do {
            if (!seg.isUseMemory) {
                ret += seg.cachedSize;
            }
            seg = seg.next;
        } while (seg != header);
        return ret;
    }

    private void printSegment() {
        SegmentCache segment = header;
        int i = 0;
        LogUtils.d(TAG, "Begin-----------------------------------------------------------");
        do {
            LogUtils.d(TAG, segment.toString() + ", next offset=" + segment.next.offset);
            i++;
            segment = segment.next;

        } while (segment != header);
        LogUtils.d(TAG, "Segmeng size=" + i
                + "--------------------------------------------------------End");

    }

    /**
     * Cuts a segment at position, links the new piece after it and returns the piece that starts
     * at position. In memory mode, a segment with nothing cached is instead replaced whole by a
     * memory segment over the same range.
     */
    public SegmentCache splitSegment(SegmentCache currentSeg, long position) {
        assert (!currentSeg.isUseMemory);

        SegmentCache newSegment;
        if (currentSeg.cachedSize == 0 && !isUseFileCache()) {
            // The predecessor is found by walking from header so that the replacement can be
            // linked in its place; if the segment is the header, the walk ends at the tail.
            SegmentCache preSegmnet = header;
            while (preSegmnet.next != currentSeg) {
                preSegmnet = preSegmnet.next;
            }
            newSegment = new SegmentCacheMemory(currentSeg.url,
                    currentSeg.offset, currentSeg.size);
            preSegmnet.next = newSegment;
            newSegment.next = currentSeg.next;
            if (header == currentSeg) {
                header = newSegment;
            }
            LogUtils.d(TAG, "create a new SegmentCacheMemory:" + currentSeg.offset);
            return newSegment;
        } else {
            SegmentCacheFile fileCacheSegment = (SegmentCacheFile) currentSeg;
            SegmentCacheFile newFileSegment;
            // The old segment keeps [offset, position) and the new one gets the rest: offset 0,
            // size 10 MiB and position 3 MiB give 3 MiB and 7 MiB.
            long newSegmentSize = currentSeg.size + currentSeg.offset - position;
            currentSeg.size = position - currentSeg.offset;
            // If the cached data already reaches the cut, the shortened front part is complete.
            if (currentSeg.size <= currentSeg.cachedSize) {
                currentSeg.status = SegmentStatus.CACHED;
            }
            if (!isUseFileCache()) {
                newSegment = new SegmentCacheMemory(url,
                        position, newSegmentSize);
            } else {
                // The new piece shares the file when the cut lies less than 4 MiB (4194304 bytes)
                // beyond the file's current end, counted from the segment's file position;
                // otherwise it gets its own file. Example: file position 0 and a file length of 10
                // MiB allow cuts up to 14 MiB into the segment, while a cut at 20 MiB creates
                // 20971520.seg.
                if ((fileCacheSegment.cacheFileHandle.length() - fileCacheSegment.fileOffset + 4194304L) > (position - fileCacheSegment.offset)) {
                    newFileSegment = new SegmentCacheFile(url, position,
                            newSegmentSize, fileCacheSegment.cacheFileHandle);
                    // Placed right after the front part's bytes in the shared file.
                    newFileSegment.fileOffset = fileCacheSegment.fileOffset
                            + currentSeg.size;
                    newFileSegment.cachedSize = 0;
                    newSegment = newFileSegment;
                    LogUtils.d(TAG, "create a new segment:"
                            + fileCacheSegment.cacheFileHandle + ", offset:" + newFileSegment.fileOffset);
                } else {
                    File segFile = new File(cacheDir, position + ".seg");
                    newSegment = new SegmentCacheFile(url, position,
                            newSegmentSize, segFile);
                    LogUtils.d(TAG, "create a new segment file:" + segFile);
                }
            }
            newSegment.next = currentSeg.next;
            currentSeg.next = newSegment;
        }
        LogUtils.d(TAG, "splitSegment:" + currentSeg); 
        LogUtils.d(TAG, "newSegment:" + newSegment);
        return newSegment;
    }

    /**
     * Requests the part of the segment that is still missing: from offset + cachedSize for size -
     * cachedSize bytes, or open-ended when the size is unknown. It does nothing while paused; the
     * Stop state is not checked here.
     */
    public void startDownloader(SegmentCache segment) {
        if (getState() == TaskState.State_Pause
                || getState() == TaskState.State_Pause_NETWORKCHANGED) {
            return;
        }
        assert (segment.downloader == null);
        long fileRangeStart = segment.offset + segment.cachedSize;
        long readSize = (segment.size == 2147483647L) ? -1
                : segment.size - segment.cachedSize;
        IHttpDownloader downloader = mQBContext.createDownloader(url,
                fileRangeStart, readSize);
        // The segment travels with the downloader so that the callbacks know where to write.
        downloader.setAttachObject(segment);
        downloader.setListener(this);
        downloader.setUa(master.getUA());
        downloader.setPrivateBrowsing(master.getPrivateBrowsing(url));

        // Set before startDownload so that callbacks and the schedulers already see the segment as
        // running.
        segment.status = SegmentStatus.DOWNLOADING;
        segment.downloader = downloader;

        LogUtils.d(TAG, "Begin download " + segment + ", " + downloader);
        LogUtils.d(TAG, "download url[" + url + "," + fileRangeStart + "-" + readSize + "]");
        downloader.startDownload();
    }

    @Override
    public synchronized void onError(IHttpDownloader downloader, int code, String msg) {
        if (downloader.getDownloadState() == DownloaderState.STOPPED) {
            return;
        }
        LogUtils.d(TAG, "onError:" + code + ", msg=" + msg);
        LogUtils.e(TAG, new Exception());

        SegmentCache segment = (SegmentCache) downloader.getAttachObject();
        segment.stopDownloader();
        segment.status = SegmentStatus.ERROR;
        segment.downloader = null;

        if (0 == getDownloaderSegmentCount()) {
            onCacheError(code, msg);
        }
    }

    private int getDownloaderSegmentCount() {
        int ret = 0;
        SegmentCache seg = header;
        do {
            if (seg.status == SegmentStatus.DOWNLOADING) {
                ret++;
            }
            seg = seg.next;
        } while (seg != header);
        return ret;
    }

    /**
     * Recomputes each segment's size from its successor's offset and gives the tail whatever
     * remains up to fileLength; segments whose cached data covers them become CACHED with that
     * data clamped. Example: offsets 0 and 4000 with fileLength 10000 give sizes 4000 and 6000.
     * Segments that are not covered keep their status.
     */
    private void adjustSegsSize(long fileLength) {
        SegmentCache seg = header;
        header.size = contentLength;
        while (seg.next != header) {
            seg.size = seg.next.offset - seg.offset;
            if (seg.size <= seg.cachedSize) {
                seg.status = SegmentStatus.CACHED;
                seg.cachedSize = seg.size;
            }
            seg = seg.next;
        }
        seg.size = fileLength - seg.offset;
        if (seg.size <= seg.cachedSize) {
            seg.status = SegmentStatus.CACHED;
            seg.cachedSize = seg.size;
        }
        printSegment();
    }

    /**
     * Pre-allocates 0.seg to length bytes by writing one zero byte at its last position, on a
     * background thread. fillBuffer returns 0 while this runs; when it ends, whether it succeeded
     * or not, the flag is cleared and downloads are rescheduled unless the task has stopped.
     */
    private void startCreateFile(final long length) {
        creatingDownloadFile = true;
        LogUtils.d(TAG, "Begin create file:" + length);
        createThreader = new Thread("Mp4WonderCacheTask.createFile") {
            public void run() {
                long mbegin = System.currentTimeMillis();
                RandomAccessFile f = null;
                try {
                    File cacheFile = new File(cacheDir, "0.seg");
                    f = new RandomAccessFile(cacheFile, "rw");
                    f.seek(length - 1);
                    f.write(0);
                } catch (Exception e) {
                } finally {
                    creatingDownloadFile = false;
                    createThreader = null;
                    FileUtils.closeQuietly(f);
                    if (Mp4WonderCacheTask.this.getState() != TaskState.State_Stop) {
                        adjustDownloader();
                    }
                }
                LogUtils.d(TAG, "Create file thread done: cost time=" + (System.currentTimeMillis() - mbegin));
            }
        };
        createThreader.start();
    }

    @Override
    public synchronized void onConnected(IHttpDownloader downloader, long connectFailTime) {
        mLastestConnectTime = connectFailTime;
        if (connectFailTime == -2) return;

        SegmentCache segment = (SegmentCache) downloader.getAttachObject();
        segment.status = SegmentStatus.DOWNLOADING;
        httpStatus = downloader.getHttpCode();
        jumpUrl = downloader.getJumpUrl();
        long fileLength = downloader.getFileContentLength();
        LogUtils.d(TAG, "onConnected contentLength:" + fileLength);
        // -1 means the server gave no length; an unchanged length needs no new layout.
        if (fileLength != -1 && fileLength != contentLength) {
            mSupportResume = true;
            contentLength = fileLength;
            adjustSegsSize(contentLength);
            writeConfigFile();
            if (master.supportParallelDownload()) {
                if (header == segment && segment.next == segment
                        && !segment.isUseMemory) {
                    SegmentCacheFile seg1 = (SegmentCacheFile) segment;
                    // Thirds: with length 1000 the pieces are [0, 333), [333, 666) and [666,
                    // 1000). File positions equal video offsets, so each piece sits at its own
                    // place in the pre-allocated file, and merging them later needs no copying.
                    seg1.size = contentLength / 3;
                    seg1.offset = 0;
                    seg1.fileOffset = 0;
                    long offset = seg1.offset + seg1.size;
                    long size = seg1.size;
                    SegmentCacheFile seg2 = new SegmentCacheFile(seg1.url,
                            offset, size, seg1.cacheFileHandle);
                    seg2.fileOffset = offset;
                    offset = seg2.offset + seg2.size;
                    size = contentLength - offset;
                    SegmentCacheFile seg3 = new SegmentCacheFile(seg1.url,
                            offset, size, seg1.cacheFileHandle);
                    seg3.fileOffset = offset;
                    seg1.next = seg2;
                    seg2.next = seg3;
                    seg3.next = seg1;
                    header = seg1;
                    // Downloads stop, including the one that just connected; the creator thread's
                    // final adjustDownloader starts the three pieces once the file exists.
                    stopAllDownloader();
                    startCreateFile(fileLength);
                    printSegment();
                }
            }
        }
        onCacheInfo();
    }
    
    @Override
    public int onDownloadProgress(IHttpDownloader downloader, byte[] buf,
            int offset, int len, long contentOffset) throws IOException {
        int ret;
        SegmentCache segment = (SegmentCache) downloader.getAttachObject();

        synchronized (this) {
            if (downloader.getDownloadState() == DownloaderState.STOPPED) {
                LogUtils.d(TAG, "downloader stop:" + downloader);
                return -1;
            }
            // Writes are capped at the room left in the segment, so a segment shrunk by a split
            // stops accepting bytes at the cut.
            long remainingSize = segment.size - segment.cachedSize;
            if (remainingSize <= 0) {
                return -1;
            }
            if (len < remainingSize) {
                remainingSize = len;
            }
            ret = segment.write(buf, offset, (int) remainingSize);
            if (ret == -1) {
                return -1;
            }
            if (ret == -2) { // 磁盘剩余空间不足
                LogUtils.d(TAG, "onDownloadProgress ret=-2:");
                // The downloader is stopped and the rest of the segment moves to memory before
                // error code 2 is reported.
                downloader.stop();
                switchMemoryCache(segment);
                onCacheError(2, "");

                return -1;
            }
            // Memory writes are not added, which keeps the total in line with calcCachedSize.
            if (isUseFileCache()) {
                allCachedSize += ret;
            }
        }

        long now = System.currentTimeMillis();
        // Reports at most about once a second.
        if (now - lastPrintProgressTimestamp > 1000) {
            lastPrintProgressTimestamp = now;
            lastCachedSize = allCachedSize;

            int bufferedPer = getBufferedPercent();
            int progressPer = getProgress();
            super.onCacheProgress(progressPer, allCachedSize, bufferedPer);
        }
        return ret;
    }

    /**
     * Performs the same switch to memory as switchMemoryCache, but only when the segment is
     * file-backed and canUseSdcardFreeSpace returns false; it returns whether the switch happened.
     */
    private synchronized boolean checkSDCardException(SegmentCache segment) {
        if (segment.isUseMemory || canUseSdcardFreeSpace()) {
            return false;
        }
        LogUtils.d(TAG, "switch memorycache");
        writeConfigFile();
        setUseFileCache(false);
        segment.stopDownloader();
        segment.close();
        SegmentCache split = splitSegment(segment, segment.offset
                + segment.cachedSize);
        SegmentCache nextSeg = split.next;
        if (split.isUseMemory && nextSeg.isUseMemory && nextSeg != header) {
            nextSeg.stopDownloader();
            split.next = nextSeg.next;
            split.size += nextSeg.size;
            split.readOffset = 0;
            split.cachedSize = 0;
            split.status = SegmentStatus.NOT_DOWNLOAD;
        }
        printSegment();
        if (readSegment.offset >= split.offset
                && readSegment.offset < split.offset + split.size) {
            long position = readSegment.readOffset + readSegment.offset;
            split.seek(position);
            readSegment = split;
            adjustDownloader();
        }
        return true;
    }

    /**
     * Moves the rest of a segment into memory cache after a disk write has failed. The layout is
     * saved before file caching is turned off, because writeConfigFile does nothing in memory
     * mode.
     */
    private void switchMemoryCache(SegmentCache segment) {
        LogUtils.d(TAG, "switchMemoryCache");
        writeConfigFile();
        setUseFileCache(false);
        segment.stopDownloader();
        segment.close();
        // With file caching now off, the split produces a memory segment starting at the download
        // front, or replaces the whole segment if nothing was cached.
        SegmentCache split = splitSegment(segment, segment.offset
                + segment.cachedSize);
        SegmentCache nextSeg = split.next;
        // A memory neighbour that is not the header is folded into the new piece, which then
        // starts empty as NOT_DOWNLOAD over both ranges.
        if (split.isUseMemory && nextSeg.isUseMemory && nextSeg != header) {
            nextSeg.stopDownloader();
            split.next = nextSeg.next;
            split.size += nextSeg.size;
            split.readOffset = 0;
            split.cachedSize = 0;
            split.status = SegmentStatus.NOT_DOWNLOAD;
        }
        printSegment();
        // If reading sits inside the new memory range, the reader moves to it at the same absolute
        // position and downloading is rescheduled.
        if (null != readSegment && readSegment.offset >= split.offset
                && readSegment.offset < split.offset + split.size) {
            long position = readSegment.readOffset + readSegment.offset;
            split.seek(position);
            readSegment = split;
            adjustDownloader();
        }

    }
    
    /**
     * Joins a segment with its successor, both of which are expected to be fully cached and
     * file-backed; returns false if either one uses memory. Segments in one file are joined by
     * relinking alone. Otherwise the successor's bytes are appended to the first file outside the
     * lock, so reading and downloading go on during the copy, and the ring is relinked afterwards.
     */
    private boolean megerSegment(SegmentCache segment) throws IOException {
        SegmentCache nextSegment;
        SegmentCacheFile seg1;
        SegmentCacheFile seg2;
        RandomAccessFile f1 = null;
        RandomAccessFile f2 = null;
        synchronized (this) {
            nextSegment = segment.next;
            if (segment.isUseMemory || nextSegment.isUseMemory) {
                return false;
            }
            seg1 = (SegmentCacheFile) segment;
            seg2 = (SegmentCacheFile) nextSegment;
            assert(seg1 != seg2
                    && seg1.status == SegmentStatus.CACHED && seg2.status == SegmentStatus.CACHED);
            assert(seg1.cachedSize == seg1.size && seg2.cachedSize == seg2.size);
            assert(seg1.offset + segment.size == seg2.offset);
    
            LogUtils.d(TAG, "megerSegment:" + seg1 + "<<<<" + seg2);
            // Pieces split from one file sit next to each other in it, so only the ring links and
            // sizes change.
            if (seg1.cacheFileHandle.equals(seg2.cacheFileHandle)) {
                seg1.size = seg1.cachedSize = seg1.size + seg2.size;
                seg1.next = seg2.next;
                if (seg2 == readSegment) {
                    readSegment = seg1;
                    // A reader in the absorbed segment keeps its absolute position: 200 bytes into
                    // a segment at 1000 that joins one at 0 becomes readOffset 1200.
                    readSegment.readOffset = nextSegment.readOffset
                            + nextSegment.offset - segment.offset;
                }
                seg1.close();
                seg2.close();
                LogUtils.d(TAG, "megerSegment done");
                return true;
            }
        }
        try {
            f1 = new RandomAccessFile(seg1.cacheFileHandle, "rw");
            f2 = new RandomAccessFile(seg2.cacheFileHandle, "rw");
            // The copy goes right after the first segment's cached bytes in its file.
            concateFile(f1, seg1.fileOffset + seg1.cachedSize, f2, seg2.fileOffset,
                    seg2.cachedSize);
        } catch (IOException e) {
            LogUtils.d(TAG, "Seg1 file:" + seg1.cacheFile + ", Seg2 file:" + seg2.cacheFile);
            throw e;
        } finally {
            FileUtils.closeQuietly(f1);
            FileUtils.closeQuietly(f2);
        }
        synchronized (this) {
            segment.cachedSize += nextSegment.cachedSize;
            segment.size = segment.cachedSize;
            segment.status = SegmentStatus.CACHED;
            segment.next = nextSegment.next;
            if (readSegment == nextSegment) {
                readSegment = segment;
                readSegment.readOffset = nextSegment.readOffset
                        + nextSegment.offset - segment.offset;
            }
            seg1.close();
            seg2.close();
            // The successor's file is deleted unless the segment after it still uses that same
            // file.
            if (seg2.next == null || seg2.next.isUseMemory) {
                seg2.cacheFileHandle.delete();
            } else {
                SegmentCacheFile nexSeg = (SegmentCacheFile) seg2.next;
                if (!seg2.cacheFileHandle.equals(nexSeg.cacheFileHandle)) {
                    seg2.cacheFileHandle.delete();
                }
            }
            return true;
        }
    }

    /**
     * Copies from f2 at off2 to f1 at off1 in 16 KiB chunks until the running count reaches len or
     * f2 runs out. It pauses 1 ms between chunks and logs each time progress moves more than ten
     * points; a len of 0 copies nothing.
     */
    private void concateFile(RandomAccessFile f1, long off1, RandomAccessFile f2,
            long off2, long len) throws IOException {
        if (len == 0) {
            return ;
        }
        byte[] bytes = new byte[16384]; 
        long mbegin = System.currentTimeMillis();
        int progress = 0;
        f1.seek(off1);
        f2.seek(off2);
        long finishedLen = 0;
        while (true) {
            int readCount = f2.read(bytes);
            if (readCount <= 0) {
                break;
            }
            f1.write(bytes, 0, readCount);
            finishedLen += readCount;
            int newprogress = (int) (finishedLen * 100 / len);
            if (newprogress > progress + 10) {
                progress = newprogress;
                LogUtils.d(TAG, "meger progress:"+ newprogress);
            }
            if (finishedLen >= len) {
                break;
            }
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                
            }
        }
        LogUtils.d(TAG, "megerSegment size:"+ (len/(1024*1024)) 
                + "M, time:" + (System.currentTimeMillis() - mbegin));
    }

    @Override
    public synchronized void onDownloadCompleted(IHttpDownloader downloader) {
        if (getState() == TaskState.State_Stop) {
            LogUtils.d(TAG, "onDownloadCompleted of segment State_Stop");
            return ;
        }
        SegmentCache segment = (SegmentCache) downloader.getAttachObject();
        LogUtils.d(TAG, "onDownloadCompleted of " + segment );
        segment.stopDownloader();
        // An open-ended segment takes the length it actually received.
        if (segment.size == 2147483647L) {
            segment.size = segment.cachedSize;
        }
        segment.status = SegmentStatus.CACHED;
        if (segment.offset + segment.cachedSize != segment.size) {
            segment.size = segment.cachedSize;
        }
        // When the tail finishes short of the known length, the content length shrinks to where
        // its data ended.
        if (segment.next == header
                && segment.offset + segment.size != contentLength) {
            contentLength = segment.offset + segment.cachedSize;
            LogUtils.d(TAG, "set contentLength:" + contentLength);
        }
        // The read segment stays open for fillBuffer.
        if (segment != readSegment) {
            segment.close();
        }
        writeConfigFile();
        // In memory mode, completion is reported here instead of scheduling more downloads.
        if (!isComplete() && isUseFileCache()) {
            adjustDownloader();
        } else {
            onCacheCompletion(allCachedSize, contentLength, false);
        }
        runMegerThread();
    }

    /**
     * Finds the first segment from header that is CACHED and has a CACHED successor, never pairing
     * the tail with the header; it merges the two and returns true. It returns false when no such
     * pair exists, which ends the merge loop.
     */
    private boolean tryMegerSegment() throws IOException {
        SegmentCache segment = header;
        while (segment.status != SegmentStatus.CACHED
                || segment.next == header
                || segment.next.status != SegmentStatus.CACHED) {
            segment = segment.next;
            if (segment == header) {
                return false;
            }
        }
        long begin = System.currentTimeMillis();
        megerSegment(segment);
        LogUtils.d(TAG, "megerSegment done, time: " + (System.currentTimeMillis() - begin) + ", "
                + segment);
        return true;
    }

    /**
     * Runs at most one merge thread, and only in file mode with a final file name set.
     */
    private synchronized void runMegerThread() {
        if (megerThreader == null && isUseFileCache() && mFileName != null) {
            megerThreader = new Thread("megerThreader") {
                public void run() {
                    try {
                        LogUtils.d(TAG, "megerThreader run:" + this);
                        // Merges one pair at a time until none is left or the task stops.
                        while (Mp4WonderCacheTask.this.getState() != TaskState.State_Stop
                                && tryMegerSegment()) {
                        }

                        // Finalising needs a single file-backed segment holding exactly
                        // contentLength file-cached bytes.
                        if (!header.isUseMemory && header == header.next
                             && !TextUtils.isEmpty(mFileName)
                             && calcCachedSize() == contentLength) {
                            boolean ret = false;
                            // Stop is checked again under the lock so that a task stopped in the
                            // meantime is not renamed.
                            synchronized (Mp4WonderCacheTask.this) {
                                if (Mp4WonderCacheTask.this.getState() == TaskState.State_Stop) {
                                    LogUtils.d(TAG, "renameCacheFileForDownloader State_Stop");
                                    return ;
                                }
                                ret = renameCacheFileForDownloader();
                            }
                            // On success the cache directory is removed; a failed rename reports
                            // error 9.
                            if (ret == true) {
                                onCacheCompletion(contentLength, contentLength, true);
                                FileUtils.deleteQuietly(cacheDir);
                            } else {
                                onCacheError(9, "");
                            }
                        }
                    } catch (IOException e) {
                        // A failed copy marks the task Failed and reports error 5.
                        LogUtils.e(TAG, e);
                        setState(TaskState.State_Failed);
                        onCacheError(5, "");
                    }
                    LogUtils.d(TAG, "megerThreader stop:" + this);
                    megerThreader = null;
                }
            };
            megerThreader.start();
        }
    }
    
    /**
     * Moves the merged file to mFileName inside mVideoCacheDir, replacing any file already there,
     * after closing the segment's handle. Returns true if the file is already there or the rename
     * worked; any failure sets the task to Failed and returns false.
     */
    private synchronized boolean renameCacheFileForDownloader() {
        boolean ret = false;
        try {
            long mbegin = System.currentTimeMillis();
            LogUtils.d(TAG,"Begin renameCacheFileForDownloader");
            SegmentCacheFile headerCache = (SegmentCacheFile) header;
            File dest = new File(mVideoCacheDir, mFileName);
            if (headerCache.cacheFileHandle.equals(dest)) {
                ret = true;
            } else {
                if (dest.exists()) {
                    dest.delete();
                }
                headerCache.close();
                ret = headerCache.cacheFileHandle.renameTo(dest);
                long duration = System.currentTimeMillis() - mbegin;
                LogUtils.d(TAG, "renameCacheFileForDownloader duration=" + duration);
                LogUtils.d(TAG, "meger renameTo from:" 
                        + headerCache.cacheFileHandle.getAbsolutePath()
                        + " to from "
                        + dest.getAbsolutePath()
                        + ", result:" + ret);
                if (ret) {
                    headerCache.cacheFileHandle = dest;
                    header.status = SegmentStatus.CACHED;
                } else {
                    throw new IOException("renameCacheFileForDownloader file error");
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, e);
            setState(TaskState.State_Failed);
            ret = false;
        }
        return ret;
    }
    
    /**
     * Copies the parts of an old cache that are kept into destCacheDirFile, each as its own file,
     * and writes a fresh config.dat; does nothing if the old config is missing or not V53. The
     * counters are reset and counted again, while the other config fields carry over.
     */
    public static void transferCache(File srcCacheDirFile, File destCacheDirFile, long position) {
        File configFile = new File(srcCacheDirFile, "config.dat");
        WonderCacheTaskConfig config = new WonderCacheTaskConfig();
        if (!config.readConfigFile(configFile) || !config.mV53) {
            return;
        }
        // 保留的区间: [0, 2M) 和 [max(2M, position - 1M), position)
        long[] segEdge = new long[4];
        segEdge[0] = 0;
        segEdge[1] = 2097152L;
        segEdge[2] = -1;
        segEdge[3] = -1;
        LogUtils.d(TAG, "transferCache mp4 position: " + position);
        // The second range exists only past 2 MiB. Position 10 MiB keeps [0, 2M) and [9M, 10M),
        // and position 2.5 MiB keeps [2M, 2.5M); at or below 2 MiB the -1 edges match nothing.
        if (2097152L < position) {
            segEdge[2] = Math.max(2097152L, position - 1048576L);
            segEdge[3] = position;
        }
        List<SegmentConfig> newSegList = new LinkedList<SegmentConfig>();
        config.mNumOfSegments = 0;
        config.mDownloadedSize = 0;
        config.mDownloadedSegments = 0;
        config.mCostTime = 0;
        for (SegmentConfig item : config.mSegments) {
            File mp4SegFile = new File(srcCacheDirFile, item.filename);
            if (!mp4SegFile.exists()) {
                continue;
            }
            LogUtils.d(TAG, "transferCache segInfo configItem name : "
                            + item.filename + "  videoOffset = " + item.videoOffset);
            LogUtils.d(TAG, "transferCache segInfo fileOffset: "
                            + item.fileOffset + "   dataSize:" + item.dataSize);
            // 遍历两个保留区间
            for (int k = 0; k < 3; k += 2) {
                // Tests whether the kept range overlaps the entry's cached bytes.
                if ((segEdge[k] < (item.videoOffset + item.dataSize)) 
                        && (segEdge[k + 1] > (item.videoOffset))) {
                    SegmentConfig newConfigItem = new SegmentConfig();
                    // Each overlap is clipped to the range. Example: an entry at video offset 1
                    // MiB and file position 0, with 9 MiB cached and position 10 MiB, yields
                    // 1048576.seg with 1 MiB from source byte 0 and 9437184.seg with 1 MiB from
                    // source byte 8 MiB.
                    long newVideoOffset = Math.max(segEdge[k], item.videoOffset);
                    newConfigItem.filename = newVideoOffset + ".seg"; // 这个点为起段点
                    newConfigItem.videoOffset = newVideoOffset; // 这个点为videooffset
                    newConfigItem.dataSize = Math.min(segEdge[k + 1], 
                            (item.videoOffset + item.dataSize)) - newVideoOffset;//这个为总段大小
                    newConfigItem.fileOffset = 0; //从0开始
                    File outFile = new File(destCacheDirFile, newConfigItem.filename);
                    long srcOffset = item.fileOffset + newVideoOffset - item.videoOffset;
                    // Only pieces whose copy reports success go into the new config and its
                    // counters.
                    boolean ret = transferOneSeg(mp4SegFile, outFile, srcOffset, newConfigItem.dataSize);

                    if (ret) {
                        LogUtils.d(TAG, "transferCache srcOffset : " + srcOffset);
                        LogUtils.d(TAG, "transferCache dataSize : " + newConfigItem.dataSize);
                        newSegList.add(newConfigItem);
                        config.mNumOfSegments++;
                        config.mDownloadedSize += newConfigItem.dataSize;
                        config.mDownloadedSegments++;
                    } else {
                    	LogUtils.d(TAG, "transferOneSeg ret : " + ret);
                    }
                }
            }
        }
        config.mSegments = newSegList;
        
        File destConfigFile = new File(destCacheDirFile, "config.dat");//写入新的传输后的数据
        config.writeConfigFile(destConfigFile);
    }
}
