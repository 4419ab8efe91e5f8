package com.tencent.mtt.video.internal.wc;

import java.io.IOException;

/**
 * The cache of one M3U8 segment: the downloader writes into it while the player reads from it.
 * read returns the bytes copied, 0 when nothing new is there yet, and -1 once all data of a
 * cached (fully downloaded) segment has been read.
 */
public abstract class ICache {
    /** set by the owner once the segment's data is complete */
    public boolean cached = false;

    public abstract int read(byte[] buff, int offset, int len) throws IOException;

    public abstract int write(byte[] buff, int offset, int len) throws IOException;

    public abstract void close();
}
