package com.tencent.mtt.video.internal.wc;

/**
 * A memory-backed segment cache over a ring buffer, used when the sdcard cannot take the segment.
 * Bytes are kept only until the player has read them.
 */
public class MemoryRingCache extends ICache {
    private static final int RING_BUFFER_SIZE = 2 * 1024 * 1024;

    private RingByteArrayBuffer mBuffer = new RingByteArrayBuffer(RING_BUFFER_SIZE);

    @Override
    public int read(byte[] buff, int offset, int len) {
        int ret = mBuffer.read(buff, offset, len);
        if (ret == 0 && cached) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public int write(byte[] buff, int offset, int len) {
        return mBuffer.write(buff, offset, len);
    }

    @Override
    public void close() {
        mBuffer.reset();
    }
}
