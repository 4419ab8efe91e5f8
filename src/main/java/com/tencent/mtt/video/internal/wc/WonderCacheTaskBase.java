/*
 * Base for a task that caches one URL, either into a per-URL directory on disk or in memory, and
 * passes its events on to a list of owners. The four-argument constructor sets up the directory
 * and turns disk caching on only when more than 100 MiB is free. Owners join through addOwner or
 * setAsMaster, and one of them is the master. stop(owner) removes an owner and promotes the
 * highest-priority remaining one when the master leaves. When the last owner leaves, it removes
 * the task from the manager and stops it. State changes are synchronized: a pause for a network
 * change survives setState and ends only with an automatic resume. Subclasses override hooks such
 * as adjustDownloader and getProgress.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public abstract class WonderCacheTaskBase
  implements IWonderCacheTask
{
  protected static final String TAG = "WonderCacheTaskBase";
  protected static final String DL_FILE_SUFFIX = ".qbdltmp";
  protected static final String CONFIG_FILE_NAME = "config.dat";
  /**
   * Start of the current timing interval; updateCostTime adds the time since it to mCostTime and
   * then resets it.
   */
  protected long mStartTime;
  protected String mVideoCacheDir;
  protected String mCachePath;
  protected File cacheDir;
  protected String mFileName;
  protected final String url;
  protected String jumpUrl;
  protected long contentLength;
  protected int httpStatus;
  protected List<IWonderCacheTaskOwner> owners;
  protected IWonderCacheTaskOwner master;
  protected int mNumOfSegments;
  protected int mDownloadedSegments;
  protected int mInDownloaderModel;
  /**
   * Download time accumulated in milliseconds by updateCostTime and saved in the config snapshot.
   */
  protected long mCostTime;
  /**
   * When false, no disk cache is used, and start then succeeds only if the master can cache in
   * memory.
   */
  protected boolean mUseFileCache;
  private long mLastCalSpeedTime;
  private int mCurrentSpeed;
  private long mLastDownloadedSize;
  protected long mLastestConnectTime;
  private TaskState mState;
  protected IQQBrowserContext mQBContext;
  protected IWonderCacheTaskMgr mWonderCacheMgr;
  protected boolean mSupportResume;

  public WonderCacheTaskBase(IQQBrowserContext qbContext, String url)
  {
    this.contentLength = -1L;

    this.owners = new LinkedList<>();
    this.mInDownloaderModel = 0;

    this.mCostTime = 0L;

    this.mUseFileCache = true;

    this.mLastCalSpeedTime = 0L;

    // updateCurrentSpeed reports -1 until a second sample is taken at least 500 ms after the
    // first.
    this.mCurrentSpeed = -1;

    this.mLastDownloadedSize = 0L;

    this.mLastestConnectTime = -1L;

    this.mQBContext = null;

    this.mWonderCacheMgr = null;

    this.mQBContext = qbContext;
    this.url = url;
    this.jumpUrl = url;
    this.mSupportResume = true;
    this.mState = IWonderCacheTask.TaskState.State_Pause;
  }

  public WonderCacheTaskBase(IQQBrowserContext qbContext, String url, String fileName, String filePath)
  {
    this(qbContext, url);
    this.mFileName = fileName;
    this.mVideoCacheDir = filePath;
    // Example: cache dir /sdcard/video gives /sdcard/video/.<MD5 of url>. The leading dot hides
    // the directory from normal listings, and the hash gives one directory per URL.
    this.mCachePath = (this.mVideoCacheDir + "/." + Md5Utils.getMD5(url));
    this.cacheDir = new File(this.mCachePath);
    this.mStartTime = System.currentTimeMillis();
    if (!TextUtils.isEmpty(this.mVideoCacheDir))
    {
      File videoCacheDirFile = new File(this.mVideoCacheDir);
      if (!videoCacheDirFile.exists())
      {
        LogUtils.d("WonderCacheTaskBase", "root cachedir not exists:" + this.mVideoCacheDir);
        videoCacheDirFile.mkdirs();
      }
    }
    // At 100 MiB or less free space, disk caching is turned off and the per-URL directory is not
    // created.
    this.mUseFileCache = this.canUseSdcardFreeSpace();
    // If mkdirs fails, the state is set to Failed, but mUseFileCache stays true.
    if ((this.mUseFileCache) && (!this.cacheDir.exists()) && (!this.cacheDir.mkdirs())) {
      LogUtils.d("WonderCacheTaskBase", "create cachedir failed:" + this.cacheDir);
      this.mState = IWonderCacheTask.TaskState.State_Failed;
    }
    else {
      LogUtils.d("WonderCacheTaskBase", "mUseFileCache:" + this.mUseFileCache + ", cachedir:" + this.mCachePath);
    }
  }
  /**
   * The new owner gets the current progress at once. When disk caching is off, it also gets error
   * code 2, the same code that setUseFileCache(false) sends to every owner.
   */
  public synchronized void addOwner(IWonderCacheTaskOwner task) {
    this.owners.add(task);
    int cacheDownloadPercent = getProgress();
    long downloadSize = getDownloadedSize();
    int cacheTotalPercent = getBufferedPercent();
    task.onCacheProgress(this, cacheDownloadPercent, downloadSize, cacheTotalPercent);

    if (!isUseFileCache())
    {
      task.onCacheError(this, 2, "");
    }
  }

  public void setFinalCacheFile(String f) {
    this.mFileName = f;
  }

  /**
   * Sets the state to Downloading and restarts the timing interval. Without a disk cache, it
   * succeeds only if a master exists and can cache in memory; otherwise the state becomes Failed
   * and it returns false. Both setState calls are ignored while paused for a network change.
   */
  public boolean start()
  {
    boolean isSucc = true;
    setState(IWonderCacheTask.TaskState.State_Downloading);
    this.mStartTime = System.currentTimeMillis();
    if (!isUseFileCache())
    {
      if (this.master == null) {
        setState(IWonderCacheTask.TaskState.State_Failed);
        isSucc = false;
      } else if (!this.master.canMemoryCache()) {
        setState(IWonderCacheTask.TaskState.State_Failed);
        isSucc = false;
      }
    }

    return isSucc;
  }

  /**
   * Adds the elapsed time to mCostTime before taking the snapshot, so the saved cost time is
   * current. When disk caching is off, it returns false and writes nothing.
   */
  protected boolean writeConfigFile() {
    boolean isSucc = true;

    if (!isUseFileCache()) {
      isSucc = false;
    }
    else {
      updateCostTime();
      WonderCacheTaskConfig config = getConfig();
      LogUtils.d("WonderCacheTaskBase", "writeConfigFile costTime =" + this.mCostTime / 1000L + "s");
      File cfg = new File(this.mCachePath, "config.dat");
      isSucc = config.writeConfigFile(cfg);
    }
    return isSucc;
  }

  /**
   * The returned config has an empty segment list, so only the header fields are written unless a
   * caller fills mSegments.
   */
  protected WonderCacheTaskConfig getConfig() {
    WonderCacheTaskConfig config = new WonderCacheTaskConfig();
    config.mUrl = this.url;
    config.mContentLength = this.contentLength;
    config.mNumOfSegments = this.mNumOfSegments;
    config.mInDownloaderModel = this.mInDownloaderModel;
    config.mDownloadedSize = getDownloadedSize();
    config.mDownloadedSegments = this.mDownloadedSegments;
    config.mCostTime = this.mCostTime;
    return config;
  }

  /**
   * adjustDownloader runs only when an existing master is replaced by a different owner, not on
   * the first assignment or when the same owner is set again. An owner not yet listed goes through
   * addOwner and so gets its first progress callback.
   */
  public synchronized void setAsMaster(IWonderCacheTaskOwner owner)
  {
    boolean needAdjust = (this.master != owner) && (this.master != null);
    this.master = owner;
    if (!this.owners.contains(owner)) {
      addOwner(owner);
    }
    if (needAdjust)
      adjustDownloader();
  }

  protected void adjustDownloader()
  {
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final String getJumpUrl()
  {
    return TextUtils.isEmpty(this.jumpUrl) ? this.url : this.jumpUrl;
  }

  public final int getHttpStatus()
  {
    return this.httpStatus;
  }

  public final void setHttpStatus(int status) {
    this.httpStatus = status;
  }

  public long getReadPos() {
    return -1L;
  }

  public final long getContentLength()
  {
    return this.contentLength;
  }

  public final boolean isSupportResume()
  {
    return this.mSupportResume;
  }

  /**
   * Recomputes at most every 500 ms and otherwise returns the last value. The speed is in bytes
   * per second: 250000 new bytes over 500 ms give 1000 * 250000 / 500 = 500000. The first call
   * only records a baseline and returns -1, because mLastCalSpeedTime is still 0.
   */
  public int updateCurrentSpeed() {
    long now = System.currentTimeMillis();
    long dur = now - this.mLastCalSpeedTime;
    long downloadSize = getDownloadedSize();
    if (dur >= 500L) {
      if (this.mLastCalSpeedTime == 0L)
        this.mCurrentSpeed = -1;
      else {
        this.mCurrentSpeed = ((int)(1000L * (downloadSize - this.mLastDownloadedSize) / dur));
      }
      this.mLastCalSpeedTime = now;
      this.mLastDownloadedSize = downloadSize;
    }
    return this.mCurrentSpeed;
  }

  public int getProgress() {
    return 0;
  }

  public long getCostTime()
  {
    return this.mCostTime;
  }

  /**
   * Time is skipped only in plain State_Pause; a network-change pause and every other state still
   * add the elapsed time.
   */
  public void updateCostTime() {
    if (this.mState != IWonderCacheTask.TaskState.State_Pause)
    {
      this.mCostTime += System.currentTimeMillis() - this.mStartTime;
      this.mStartTime = System.currentTimeMillis();
    }
  }

  public long getLastestConnectTime() {
    return this.mLastestConnectTime;
  }

  public synchronized TaskState getState()
  {
    return this.mState;
  }

  /**
   * State_Pause_NETWORKCHANGED is kept, and every other state is overwritten, including Failed and
   * Completed.
   */
  protected synchronized void setState(TaskState state) {
    LogUtils.d("WonderCacheTaskBase", "setState:" + state + ", oldState:" + this.mState);
    if (this.mState != IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED)
      this.mState = state;
  }

  /**
   * Once the task is paused for a network change, further pause calls leave that state alone; only
   * resume(true) clears it.
   */
  public synchronized void pause(boolean inNetwrokChanged)
  {
    LogUtils.d("WonderCacheTaskBase", "pause:" + inNetwrokChanged + ", oldState:" + this.mState);
    if (this.mState != IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
      if (inNetwrokChanged)
        this.mState = IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED;
      else
        this.mState = IWonderCacheTask.TaskState.State_Pause;
    }
  }

  /**
   * resume(false) keeps a network-change pause. Any other state, including Failed or Completed,
   * becomes Downloading.
   */
  public synchronized void resume(boolean isauto)
  {
    if (this.mState == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
      if (isauto)
        this.mState = IWonderCacheTask.TaskState.State_Downloading;
    }
    else
      this.mState = IWonderCacheTask.TaskState.State_Downloading;
  }

  public final boolean isUseFileCache()
  {
    return this.mUseFileCache;
  }

  /**
   * Turning disk caching off sends error code 2 to every owner before the flag changes. Setting
   * the current value again does nothing.
   */
  public final void setUseFileCache(boolean use) {
    if (this.mUseFileCache == use) return;
    if (!use) {
      onCacheError(2, "");
    }
    this.mUseFileCache = use;
  }

  public final long seekForPic(int startSegment, long offset, int whence) {
    throw new UnsupportedOperationException("unimplement now");
  }

  public final int fillBufferForPic(byte[] buffer, int size) {
    throw new UnsupportedOperationException("unimplement now");
  }

  /**
   * Takes the manager lock and then the task lock, so removal from the owners list and from the
   * manager happen together. Returns true only when the last owner leaves and the task is stopped.
   * Returns false when the owner is unknown or other owners remain; if the task is complete, the
   * remaining owners are sent completion again.
   */
  public final boolean stop(IWonderCacheTaskOwner task)
  {
    LogUtils.d("WonderCacheTaskBase", "stop:" + task);
    synchronized (this.mWonderCacheMgr)
    {
      synchronized (this)
      {
        if (!this.owners.contains(task)) {
          return false;
        }
        this.owners.remove(task);
        // A new master is picked only if owners remain; the empty case is handled just below.
        if ((this.master == task) && (!this.owners.isEmpty())) {
          this.master = selectMaster();
          adjustDownloader();
        }
        if (this.owners.isEmpty()) {
          LogUtils.d("WonderCacheTaskBase", "stop, no owner, stop The " + this);
          this.mWonderCacheMgr.removeCacheTask(this.url);
          this.master = null;
          stop();
          return true;
        }if (isComplete())
          onCacheCompletion(this.contentLength, this.contentLength, false);
      }
    }
    return false;
  }

  /**
   * The highest getPriority wins, and ties keep the earliest owner in list order. Returns null for
   * an empty list.
   */
  private IWonderCacheTaskOwner selectMaster()
  {
    IWonderCacheTaskOwner candidate = null;
    for (IWonderCacheTaskOwner owner : this.owners)
      if (candidate == null) {
        candidate = owner;
      }
      else if (candidate.getPriority() < owner.getPriority())
        candidate = owner;
    return candidate;
  }

  public final synchronized void onCacheInfo() {
    // Callbacks go over a copy of owners, so a callback that adds or removes owners does not
    // disturb the loop.
    List<IWonderCacheTaskOwner> temp = new LinkedList<>(this.owners);
    for (IWonderCacheTaskOwner job : temp)
      job.onCacheInfo(this);
  }

  protected synchronized void onCacheError(int what, String msg) {
    List<IWonderCacheTaskOwner> temp = new LinkedList<>(this.owners);
    for (IWonderCacheTaskOwner job : temp)
      job.onCacheError(this, what, msg);
  }

  protected synchronized void onCacheCompletion(long totalBytes, long max, boolean isBuffered) {
    List<IWonderCacheTaskOwner> temp = new LinkedList<>(this.owners);
    // The Completed state is not set while paused for a network change, but owners are still
    // notified.
    setState(IWonderCacheTask.TaskState.State_Completed);
    for (IWonderCacheTaskOwner job : temp)
      job.onCacheCompletion(this, totalBytes, max, isBuffered);
  }

  public synchronized void onCacheProgress(int progress, long downloadSize, int totalPercent)
  {
    List<IWonderCacheTaskOwner> temp = new LinkedList<>(this.owners);
    for (IWonderCacheTaskOwner job : temp)
      job.onCacheProgress(this, progress, downloadSize, totalPercent);
  }

  public boolean canUseSdcardFreeSpace()
  {
    // 104857600 bytes is 100 MiB, and the free space must be strictly greater.
    return this.mQBContext.getDownloadSdcardFreeSpace(this.mVideoCacheDir) > 104857600L;
  }

  /**
   * Copies size bytes of src, starting at offset, into dest. Opening dest with FileOutputStream
   * truncates it first. Any exception gives false, and errors while closing are ignored.
   */
  protected static boolean transferOneSeg(File src, File dest, long offset, long size) {
    boolean rst = false;
    Object fis = null;
    Object fos = null;
    FileChannel in = null;
    FileChannel out = null;
    try {
      fis = new FileInputStream(src);
      in = ((FileInputStream)fis).getChannel();

      fos = new FileOutputStream(dest);
      out = ((FileOutputStream)fos).getChannel();

      in.transferTo(offset, size, out);
      rst = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
        if (fis != null) ((FileInputStream)fis).close();
        if (fos != null) ((FileOutputStream)fos).close();
      } catch (Exception e) {
      }
    }
    return rst;
  }
}
