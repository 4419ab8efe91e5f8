package com.tencent.mtt.video.internal.wc;

/**
 * A fixed-size ring of bytes between one writer and one reader. A write is taken whole or not at
 * all: it returns 0 when the free room is less than the chunk, so that the downloader offers the
 * same chunk again once the reader has made room.
 */
public class RingByteArrayBuffer {
    private final byte[] mBuffer;
    private int mReadPos = 0;
    private int mWritePos = 0;
    private int mSize = 0;

    public RingByteArrayBuffer(int capacity) {
        mBuffer = new byte[capacity];
    }

    public synchronized int read(byte[] buff, int offset, int len) {
        int count = len < mSize ? len : mSize;
        int first = Math.min(count, mBuffer.length - mReadPos);
        System.arraycopy(mBuffer, mReadPos, buff, offset, first);
        if (count > first) {
            System.arraycopy(mBuffer, 0, buff, offset + first, count - first);
        }
        mReadPos = (mReadPos + count) % mBuffer.length;
        mSize -= count;
        return count;
    }

    public synchronized int write(byte[] buff, int offset, int len) {
        if (len <= 0 || len > mBuffer.length - mSize) {
            return 0;
        }
        int first = Math.min(len, mBuffer.length - mWritePos);
        System.arraycopy(buff, offset, mBuffer, mWritePos, first);
        if (len > first) {
            System.arraycopy(buff, offset + first, mBuffer, 0, len - first);
        }
        mWritePos = (mWritePos + len) % mBuffer.length;
        mSize += len;
        return len;
    }

    /**
     * Drops the buffered bytes.
     */
    public synchronized void reset() {
        mReadPos = 0;
        mWritePos = 0;
        mSize = 0;
    }
}
