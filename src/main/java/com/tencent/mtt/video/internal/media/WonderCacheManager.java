/*
 * Bridges callbacks from a native cache component to WonderPlayer instances. init() runs the
 * native WonderCacheManagerInit once, guarded by hasInited. Each static handler receives its
 * owning player as an Object that must be a WeakReference to a WonderPlayer, unwraps it and
 * forwards the call. Only startDownload and getInfo pass the url on; the other handlers only log
 * it or ignore it. Any failure, including a cleared reference or an owner of the wrong type, is
 * logged and turned into an error value instead of being thrown.
 */
package com.tencent.mtt.video.internal.media;

import com.tencent.common.utils.LogUtils;

import java.lang.ref.WeakReference;

public class WonderCacheManager
{
  private static final String TAG = "WonderCacheManager";
  /**
   * Created eagerly; getInstance hands out this single object, though every handler is static.
   */
  private static WonderCacheManager instance = new WonderCacheManager();
  private static boolean hasInited = false;
  
  public static void init()
  {
    if (!hasInited)
    {
      WonderCacheManagerInit();
      hasInited = true;
    }
  }
  
  public static WonderCacheManager getInstance()
  {
    return instance;
  }
  
  /**
   * Returns 0 once the player has accepted the download, and -1 when the owner cannot be resolved
   * or startDownload throws.
   */
  public static int startDownload(String url, String fileName, String fileFolderPath, int isM3u8, Object ownerObject, int fromDownload)
  {
    LogUtils.d("WonderCacheManager", "startDownload fileName=" + fileName + ",path=" + fileFolderPath + ",isM3u8=" + isM3u8 + ",url=" + url + ",fromDownload=" + fromDownload);
    try
    {
      // A cleared reference gives null here, and the call on it throws into the catch below.
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      wp.startDownload(url, fileName, fileFolderPath, isM3u8);
      return 0;
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
    return -1;
  }
  
  /**
   * Failures are only logged; callers get no status back.
   */
  public static void stop(String url, int fromDownload, Object ownerObject)
  {
    LogUtils.d("WonderCacheManager", "stop:" + url + ",fromDownload:" + fromDownload);
    try
    {
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      wp.stopCacheTask();
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
  }
  
  public static native void WonderCacheManagerInit();
  
  /**
   * Returns the player's seek result, or -1 if the owner is missing or the seek throws.
   */
  private static long seek(String url, int segNum, long segPos, int whence, Object ownerObject)
  {
    try
    {
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      long ret = wp.seek(segNum, segPos, whence);
      LogUtils.d("WonderCacheManager", "seek url=" + url + ",segNum=" + segNum + ",segPos=" + segPos + ",whence=" + whence + ", ret=" + ret);
      return ret;
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
    return -1L;
  }
  
  private static int fillBuffer(String url, byte[] buffer, int bufferLen, Object ownerObject)
  {
    try
    {
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      int ret = wp.fillBuffer(buffer, bufferLen);
      // A zero or negative count is logged but still passed back unchanged.
      if (ret <= 0) {
        LogUtils.d("WonderCacheManager", "fillBuffer return error, ret=" + ret);
      }
      return ret;
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
    return -1;
  }
  
  /**
   * Follows seek but calls the player's picture variant, and logs before delegating so the call is
   * traced even when it fails.
   */
  private static long seekForPic(String url, int segNum, long segPos, int whence, Object ownerObject)
  {
    try
    {
      LogUtils.d("WonderCacheManager", "seekForPic url=" + url + ",segNum=" + segNum + ",segPos=" + segPos + ",whence=" + whence + ",ownerObject=" + ownerObject);
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      return wp.seekForPic(segNum, segPos, whence);
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
    return -1L;
  }
  
  private static int fillBufferForPic(String url, byte[] buffer, int bufferLen, Object ownerObject)
  {
    try
    {
      LogUtils.d("WonderCacheManager", "fillBufferForPic url=" + url + ",bufferLen=" + bufferLen + ",ownerObject=" + ownerObject);
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      return wp.fillBufferForPic(buffer, bufferLen);
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
    return -1;
  }
  
  private static String getInfo(String url, int type, Object ownerObject)
  {
    try
    {
      LogUtils.d("WonderCacheManager", "getInfo() url=" + url + ",type=" + type);
      WonderPlayer wp = (WonderPlayer)((WeakReference)ownerObject).get();
      return wp.getInfo(url, type);
    }
    catch (Throwable ex)
    {
      LogUtils.e("WonderCacheManager", ex);
    }
    // An empty string is what callers get on failure.
    return "";
  }
}
