/*
 * Stores one byte range of a video in a file on disk, read and written through a RandomAccessFile
 * that is opened lazily. A segment covers size bytes starting at the video position offset. Writes
 * append at cachedSize, so the cached data is always a prefix growing from the segment start, and
 * reads advance readOffset within that prefix. seek maps an absolute video position to readOffset,
 * and isCached checks it against the prefix. close releases the handle, and the next read or write
 * reopens it. Every file position is the segment-relative position plus fileOffset.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class SegmentCacheFile extends SegmentCache
{
  /**
   * Start of this segment's bytes inside the cache file; each file seek adds it to readOffset or
   * cachedSize.
   */
  protected long fileOffset;
  protected File cacheFileHandle;
  /**
   * Opened on first use by makeSureCacheFile and set back to null by close, so null means not
   * open.
   */
  protected RandomAccessFile cacheFile;

  public SegmentCacheFile(String url, long offset, long size, File cacheFileHandle)
  {
    this.url = url;
    this.offset = offset;
    this.size = size;
    this.cacheFileHandle = cacheFileHandle;
    this.isUseMemory = false;
    this.readOffset = 0L;
    this.status = SegmentCache.SegmentStatus.NOT_DOWNLOAD;
  }

  /**
   * Returns 0 on success, or -2 when pos lies outside the cached prefix, in which case readOffset
   * is unchanged. Example: offset 1000 and cachedSize 500 give readOffset 200 for pos 1200, and -2
   * for pos 1500. pos equal to offset always succeeds, even with nothing cached.
   */
  public int seek(long pos) {
    int result = 0;

    if (pos == this.offset)
      this.readOffset = 0L;
    else if (!isCached(pos))
      result = -2;
    else {
      this.readOffset = (pos - this.offset);
    }
    return result;
  }

  /**
   * Returns the bytes read, or -2 on an I/O error. It returns 0 when all cached bytes are consumed
   * but the status is not CACHED, so more may still be written. It returns -1 at the end of a
   * CACHED segment or once readOffset reaches size. Example: cachedSize 300, readOffset 100 and
   * wantRead 500 read 200 bytes.
   */
  public int read(byte[] data, int dataOffset, int wantRead)
  {
    int acctualRead = -1;
    try
    {
      makeSureCacheFile();

      if (this.readOffset < this.size)
      {
        long canReadPorSize = this.cachedSize - this.readOffset;
        if (canReadPorSize == 0L)
        {
          if (this.status != SegmentCache.SegmentStatus.CACHED)
            acctualRead = 0;
        }
        else
        {
          acctualRead = wantRead < canReadPorSize ? wantRead : (int)canReadPorSize;

          // The file pointer is shared with write, so it is repositioned before every read.
          this.cacheFile.seek(this.readOffset + this.fileOffset);
          this.cacheFile.read(data, dataOffset, acctualRead);
          this.readOffset += acctualRead;
        }
      }
    }
    catch (IOException e) {
      LogUtils.e("WonderCacheTaskBase", e);
      acctualRead = -2;
    }

    return acctualRead;
  }

  /**
   * Appends at cachedSize and clips to the room left in the segment. Example: size 1000,
   * cachedSize 900 and availSize 300 write 100 bytes and return 100. On an I/O error it returns -2
   * and cachedSize is not advanced.
   */
  public int write(byte[] data, int dataOffset, int availSize)
  {
    int acctualWrite = 0;
    try {
      makeSureCacheFile();
      long availCount = this.size - this.cachedSize;
      acctualWrite = availSize <= availCount ? availSize : (int)availCount;
      this.cacheFile.seek(this.cachedSize + this.fileOffset);
      this.cacheFile.write(data, dataOffset, acctualWrite);
      this.cachedSize += acctualWrite;
    }
    catch (IOException e) {
      LogUtils.e("WonderCacheTaskBase", e);
      acctualWrite = -2;
    }
    return acctualWrite;
  }

  public void close()
  {
    if (this.cacheFile != null) {
      LogUtils.d("WonderCacheTaskBase", "makeSureCacheFile close:" + this.cacheFile);
      FileUtils.closeQuietly(this.cacheFile);
      this.cacheFile = null;
    }
  }

  protected void makeSureCacheFile()
    throws IOException
  {
    if (this.cacheFile == null) {
      this.cacheFile = new RandomAccessFile(this.cacheFileHandle, "rw");
      LogUtils.d("WonderCacheTaskBase", "makeSureCacheFile:" + this.cacheFile);
    }
  }

  /**
   * True for pos in [offset, offset + cachedSize). The pos == offset test makes the segment start
   * count as cached even when cachedSize is 0.
   */
  public boolean isCached(long pos)
  {
    boolean result = false;
    if ((this.offset == pos) || ((this.offset <= pos) && (this.offset + this.cachedSize > pos)))
    {
      result = true;
    }
    return result;
  }

  public String toString()
  {
    return String.format(Locale.ENGLISH, "SegmentCacheFile[offset=%d, size=%d, cachedSize=%d, readPos=%d,status=%s, fileOffset=%d, file=%s]", new Object[] { Long.valueOf(this.offset), Long.valueOf(this.size), Long.valueOf(this.cachedSize), Long.valueOf(this.readOffset), this.status, Long.valueOf(this.fileOffset), this.cacheFileHandle.getName() });
  }
}
