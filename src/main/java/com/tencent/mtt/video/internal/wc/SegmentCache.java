/*
 * Abstract byte range of a cached resource that tracks its offset, size, downloaded amount, read
 * position, status and downloader. Subclasses provide storage through close, seek, write, read and
 * isCached. Segments order by file offset and can be chained through next. stopDownloader ends a
 * segment's download and settles its status.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;

import java.util.Locale;

public abstract class SegmentCache implements Comparable<SegmentCache>{
    public static enum SegmentStatus{
        ERROR, // 下载失败
        NOT_DOWNLOAD, // 未开始下载
        DOWNLOADING, // 下载中，下载器被设置
        CACHED, // 已经下载完毕
    }

    public static final String TAG = "WonderCacheTaskBase";


    /**
     * Integer.MAX_VALUE held in a long, used as the size when the real size is unknown.
     */
    public static final long UNKNOW_SEGMENT_SIZE = Integer.MAX_VALUE;

    // 该分片在文件中的偏移
    long offset;
    // 该分片的大小
    long size;
    // 分片中已下载的数据量
    long cachedSize;
    // 分片的读位置
    long readOffset;
    // 下载状态
    SegmentStatus status;
    // 分片的下载器
    IHttpDownloader downloader;

    String url;

    // 是否使用内存缓冲
    boolean isUseMemory;

    SegmentCache next;

    @Override
    public final int compareTo(SegmentCache another){
        return offset < another.offset ? -1 : ( (offset == another.offset) ? 0 : 1 );
    }


    public abstract void close();
    public abstract int seek(long seek);

    public abstract int write(byte[] buff, int offset, int len);
    public abstract int read(byte[] buff, int offset, int len);

    public abstract boolean isCached(long flag);

    @Override
    public String toString(){
        return String.format(Locale.ENGLISH, this.getClass().getSimpleName()+"[offset=%d, size=%d, cachedSize=%d, readPos=%d ,status=%s]", offset, size, cachedSize, readOffset, status);
    }


    /**
     * Half-open range test: offset 100 with size 50 contains positions 100 to 149, but not 150.
     */
    public final boolean isIn(long position){
        return offset <= position && offset + size > position;
    }


    /**
     * A memory-backed segment always goes back to NOT_DOWNLOAD. A file-backed segment becomes
     * CACHED, with cachedSize capped at size, once it holds its full size; otherwise it also goes
     * back to NOT_DOWNLOAD.
     */
    public void stopDownloader(){
        LogUtils.d(TAG,"Stop downloader segment:"+this);

        if(downloader != null){
            LogUtils.d(TAG,this+",downloader:"+ downloader);
            downloader.stop();
            downloader = null;
        }

        if(isUseMemory){
            status = SegmentStatus.NOT_DOWNLOAD;
        }else{
            if(cachedSize >= size){
                status = SegmentStatus.CACHED;
                cachedSize = size;
            }else{
                status = SegmentStatus.NOT_DOWNLOAD;
            }
        }

    }
}
