package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file-backed segment cache with separate read and write positions. Writes go to the write
 * position (the file end when append is true, else 0); reads go up to the file's length.
 */
public class FileRWCache extends ICache {
    private static final String TAG = "M3U8WonderCacheTask";

    private File mFile;
    private boolean mAppend;
    private RandomAccessFile mRaf;
    private long mReadPos = 0;
    private long mWritePos = -1;

    public FileRWCache(File file, boolean append) {
        mFile = file;
        mAppend = append;
    }

    /**
     * Opened lazily; "rw" creates the file if it is absent.
     */
    private void makeSureFile() throws IOException {
        if (mRaf == null) {
            mRaf = new RandomAccessFile(mFile, "rw");
            if (mWritePos < 0) {
                mWritePos = mAppend ? mRaf.length() : 0;
            }
        }
    }

    @Override
    public synchronized int read(byte[] buff, int offset, int len) throws IOException {
        makeSureFile();
        long avail = mRaf.length() - mReadPos;
        if (avail <= 0) {
            return cached ? -1 : 0;
        }
        int toRead = len < avail ? len : (int) avail;
        mRaf.seek(mReadPos);
        int ret = mRaf.read(buff, offset, toRead);
        if (ret > 0) {
            mReadPos += ret;
        } else if (ret < 0) {
            ret = cached ? -1 : 0;
        }
        return ret;
    }

    @Override
    public synchronized int write(byte[] buff, int offset, int len) throws IOException {
        makeSureFile();
        mRaf.seek(mWritePos);
        mRaf.write(buff, offset, len);
        mWritePos += len;
        return len;
    }

    @Override
    public synchronized void close() {
        if (mRaf != null) {
            LogUtils.d(TAG, "FileRWCache close:" + mFile.getName());
            FileUtils.closeQuietly(mRaf);
            mRaf = null;
        }
    }
}
