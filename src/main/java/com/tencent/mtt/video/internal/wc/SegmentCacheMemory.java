package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.LogUtils;

import java.util.Locale;

/**
 * A segment kept in a ring buffer instead of a file. The ring holds exactly the bytes from
 * readOffset to cachedSize: a write that does not fit returns 0 and the downloader waits for the
 * reader.
 */
public class SegmentCacheMemory extends SegmentCache {
    private static final int RING_BUFFER_SIZE = 2 * 1024 * 1024;

    private RingByteArrayBuffer buffer;

    public SegmentCacheMemory(String url, long offset, long size) {
        this.url = url;
        this.offset = offset;
        this.size = size;
        this.isUseMemory = true;
        this.readOffset = 0L;
        this.cachedSize = 0L;
        this.status = SegmentStatus.NOT_DOWNLOAD;
    }

    private RingByteArrayBuffer getBuffer() {
        if (buffer == null) {
            buffer = new RingByteArrayBuffer(RING_BUFFER_SIZE);
        }
        return buffer;
    }

    /**
     * Inside the buffered bytes only the read position moves. Elsewhere the buffer is dropped,
     * any downloader is stopped, and the next download starts at pos.
     */
    @Override
    public int seek(long pos) {
        long rel = pos - offset;
        if (rel >= readOffset && rel <= cachedSize) {
            if (rel > readOffset) {
                byte[] skip = new byte[(int) Math.min(8192, rel - readOffset)];
                while (readOffset < rel) {
                    int n = getBuffer().read(skip, 0, (int) Math.min(skip.length, rel - readOffset));
                    if (n <= 0) {
                        break;
                    }
                    readOffset += n;
                }
            }
            return 0;
        }
        LogUtils.d(TAG, "SegmentCacheMemory seek out of buffer, restart at:" + pos);
        stopDownloader();
        getBuffer().reset();
        if (rel < 0) {
            rel = 0;
        }
        readOffset = rel;
        cachedSize = rel;
        return 0;
    }

    /**
     * Returns the bytes copied, 0 when nothing new is buffered yet, -1 at the segment end or once
     * a CACHED segment is drained.
     */
    @Override
    public int read(byte[] buff, int dataOffset, int len) {
        if (readOffset >= size) {
            return -1;
        }
        long canRead = size - readOffset;
        int want = len < canRead ? len : (int) canRead;
        int ret = getBuffer().read(buff, dataOffset, want);
        if (ret == 0) {
            return status == SegmentStatus.CACHED ? -1 : 0;
        }
        readOffset += ret;
        return ret;
    }

    @Override
    public int write(byte[] buff, int dataOffset, int len) {
        long availCount = size - cachedSize;
        int toWrite = len <= availCount ? len : (int) availCount;
        int ret = getBuffer().write(buff, dataOffset, toWrite);
        cachedSize += ret;
        return ret;
    }

    /**
     * Keeps the buffered bytes: a memory segment has nothing else to release, and its data is
     * still to be read.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean isCached(long pos) {
        return offset + readOffset <= pos && offset + cachedSize > pos;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "SegmentCacheMemory[offset=%d, size=%d, cachedSize=%d, readPos=%d, status=%s]",
                offset, size, cachedSize, readOffset, status);
    }
}
