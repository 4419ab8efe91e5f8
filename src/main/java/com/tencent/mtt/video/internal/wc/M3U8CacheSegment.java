/*
 * Holds one M3U8 segment's download state and the cache its bytes pass through. createCache must
 * run before write or read. It picks an existing finished file, a fresh temporary file with the
 * .qbdltmp suffix, or an in-memory ring buffer, and write adds each accepted byte count to
 * segmentCachSize. checkLocalCache and closeCache release the cache, and checkLocalCache moves a
 * DOWNLOADING segment to DOWNLOADED when the final file exists with data.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class M3U8CacheSegment {
  public static final String DL_FILE_SUFFIX = ".qbdltmp";
  public static final String M3U8_SEG_SUFFIX = ".ts";
  
  public final static int NOT_DOWNLOAD = 0;
  public final static int DOWNLOADING = 1;
  public final static int DOWNLOADERROR = 2;
  public final static int DOWNLOADED = 3;
  
  public int mSectionId;
  public String mURI;
  public String mDurationStr;
  public String mFileFolderPath;
  public String mFileName;
  public double mDuration;
  public long contentLength;
  
  public ICache cache;
        
  public boolean mUsingBufferCache;
  public long segmentCachSize;

  public int mErrorCode;
  public int mDownloadErrorCount = 0;      
  public int mStatus;
      
  public boolean checkLocalCache() {
    LogUtils.d("M3U8WonderCacheTask", "checkLocalCache:" + mSectionId);
    boolean inLocal = false;
    if (mStatus == DOWNLOADING) {
      File localCache = new File(mFileFolderPath, mFileName);
      // The cache is closed before the file is inspected, so after this call a DOWNLOADING segment
      // has no open cache whatever the outcome.
      closeCache();
      
      if (localCache.exists() && (localCache.length() > 0)){
        inLocal = true;
        contentLength = localCache.length();
        segmentCachSize = contentLength;
        mUsingBufferCache = false;
        mStatus = DOWNLOADED;
        LogUtils.d("M3U8WonderCacheTask", "checkLocalCache: [" + mURI  + "," + mSectionId + "] is cached");
      } else if (localCache.exists()) {
        // An empty final file is deleted rather than counted as cached.
        localCache.delete();
      }
    }          
    return inLocal;
  }
  
  public void closeCache() {
    LogUtils.d("M3U8WonderCacheTask", "closeCache:" + mSectionId);
    if (cache != null) {
      cache.close();
      cache = null;
    }
    
    if(mUsingBufferCache) {
      // Only a memory-backed size is reset to 0; a file-backed size is left as it was.
      segmentCachSize = 0;
    }
  }
  
  public void createCache(boolean canUseSdcard) {
    File localCache = new File(mFileFolderPath, mFileName);        
    if (localCache.exists() && (localCache.length() > 0)) {
      LogUtils.d("M3U8WonderCacheTask", "createCache, Cache existed, use FileRWCache for segment:" + mSectionId);
      cache = new FileRWCache(localCache, false);
      // A finished file is reused here, and mUsingBufferCache and segmentCachSize are left
      // unchanged.
      cache.cached = true;
    } else {
      if (localCache.exists())
        localCache.delete();      
      if (canUseSdcard) {
        LogUtils.d("M3U8WonderCacheTask", "createCache, use FileRWCache for segment:" + mSectionId);
        mUsingBufferCache = false;
        segmentCachSize = 0;
        File fCache = new File(mFileFolderPath, mFileName + M3U8CacheSegment.DL_FILE_SUFFIX);
        if (fCache.exists()) {
          // A leftover temporary file is removed so the download starts from zero bytes.
          fCache.delete();
        }
        cache = new FileRWCache(fCache, false);
      } else {
        LogUtils.d("M3U8WonderCacheTask", "createCache, Use MemoryCache for segment:" + mSectionId + "," + this);
        mUsingBufferCache = true;
        segmentCachSize = 0;
        cache = new MemoryRingCache();
      }
    }
    
    if (mStatus == DOWNLOADED) {
      cache.cached = true;
    }      
  }
  
  public int write(byte[] b, int off, int len) throws IOException {
    // Throws NullPointerException if createCache has not run or the cache has since been closed.
    int ret = cache.write(b, off, len);
    segmentCachSize += ret;
    return ret;
  }
  
  public int read(byte[] b, int off, int len) throws IOException {
    return cache.read(b, off, len);
  } 

}
