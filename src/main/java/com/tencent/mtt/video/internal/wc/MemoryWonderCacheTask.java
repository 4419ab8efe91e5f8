/*
 * Streams one URL into a fixed-size in-memory byte buffer instead of a file. start opens an HTTP
 * downloader at seekOffset; the downloader's callbacks write received bytes into memBuffer, and
 * fillBuffer drains them for the player. seek clears the buffer and restarts the download at a new
 * byte offset. pause and stop drop the downloader, while resume starts a new one after the bytes
 * already received. All public entry points and callbacks that touch the downloader or buffer
 * synchronize on the task.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;

/**
 * 文件名:MemoryWonderCacheTask.java
 * 描述:缓存任务，用于把网络内容缓存在内存
 */
public class MemoryWonderCacheTask extends WonderCacheTaskBase implements IHttpDownloader.IHttpDownloaderListener {
    private static final String TAG = "MemoryWonderCacheTask";

    private RingByteArrayBuffer memBuffer;

    private IHttpDownloader downloader;

    /**
     * Value of loadedBytes at the last progress report; used to space reports apart.
     */
    private long latestProgressUpdate;
    /**
     * Bytes written to memBuffer since the last start or connect, not since the task began.
     */
    private long loadedBytes = 0;

    /**
     * Byte offset in the resource where the current request begins.
     */
    private long seekOffset;

    /**
     * maxBufferSize is the memory buffer's capacity. mUseFileCache is cleared so the base class
     * treats this as a memory-only task.
     */
    public MemoryWonderCacheTask(IQQBrowserContext qBContext, String url, int maxBufferSize) {
        super(qBContext, url);
        latestProgressUpdate = 0;
        mUseFileCache = false;

        memBuffer = new RingByteArrayBuffer(maxBufferSize);
    }

    public MemoryWonderCacheTask(IQQBrowserContext qBContext, String url) {
        // Default capacity is 2 MiB, which is 2,097,152 bytes.
        this(qBContext, url, 2*1024*1024);
    }


    @Override
    public int getVideoType() {
        return -1;
    }


    @Override
    public long getRemainingSize() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return getState() == IWonderCacheTask.TaskState.State_Completed;
    }

    @Override
    public synchronized long seek(int segNum, long segPos, int whence){
        LogUtils.d(TAG,"Seek:" + segPos + ", whence=" + whence);

        if(downloader != null){
            downloader.stop();
            downloader = null;
        }

        this.seekOffset = segPos;
        loadedBytes = 0;
        memBuffer.reset();
        start();

        return segPos;
    }


    @Override
    public synchronized int fillBuffer(byte[] buffer, int pos, int bufferLen) {
        int ret = memBuffer.read(buffer, pos, bufferLen);
        if(ret == 0 && getState() == IWonderCacheTask.TaskState.State_Completed){
            ret = -1;
        }

        return ret;
    }


    @Override
    public synchronized boolean start(){
        LogUtils.d(TAG, "start url:" + url + ", seekOffset=" + seekOffset);

        setState(IWonderCacheTask.TaskState.State_Downloading);

        if(this.downloader != null){
            this.downloader.stop();
            this.downloader = null;
        }

        // The bytes already received are folded into seekOffset, so the request starts after them.
        // For example, seekOffset 1000 with 500 loaded requests from 1500.
        seekOffset += loadedBytes;
        loadedBytes = 0;
        IHttpDownloader downloader = mQBContext.createDownloader(url, seekOffset, -1L);

        // The user agent and private-browsing flag are applied only when a master is set.
        if(master != null){
            downloader.setUa(master.getUA());
            downloader.setPrivateBrowsing(master.getPrivateBrowsing(url));
        }

        this.downloader = downloader;
        this.downloader.setListener(this);
        this.downloader.startDownload();

        return true;
    }

    @Override
    public void pause(boolean networkChanged) {
        LogUtils.d(TAG, "pause:"+networkChanged);
        super.pause(networkChanged);

        synchronized (this) {
            if(downloader != null){
                downloader.stop();
                downloader = null;
            }
        }
    }

    @Override
    public synchronized void resume(boolean ignoreNetworkChanged) {
        LogUtils.d(TAG, "resume:"+ignoreNetworkChanged);

        if((getState() == IWonderCacheTask.TaskState.State_Downloading && downloader != null) || getState() == IWonderCacheTask.TaskState.State_Completed){
            return;
        }

        super.resume(ignoreNetworkChanged);

        start();
    }

    @Override
    public void resetState(boolean isWifi) {
        if(getState() == IWonderCacheTask.TaskState.State_Failed){
            setState(IWonderCacheTask.TaskState.State_Downloading);
            if(isWifi){
                start();
            }
        }
    }

    @Override
    public void stop() {
        LogUtils.d(TAG, "stop");
        setState(IWonderCacheTask.TaskState.State_Stop);
        synchronized (this) {
            if(downloader != null){
                downloader.stop();
                downloader = null;
            }
        }
    }

    @Override
    public synchronized void onError(IHttpDownloader downloader, int errorCode, String msg) {
        if(downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED){
            LogUtils.d(TAG, "onError:"+errorCode+", msg="+msg);

            setState(IWonderCacheTask.TaskState.State_Failed);
            // A failed downloader is dropped, so a revived task is started again by resume.
            this.downloader = null;
            onCacheError(errorCode, msg);
        }
    }


    @Override
    public synchronized int onDownloadProgress(IHttpDownloader downloader, byte[] buff, int offset, int len, long contentOffset) {

        if(downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED){
            return -1;
        }

        int writedLen = memBuffer.write(buff, offset, len);
        loadedBytes += writedLen;

        int bufedPercent = 0;
        if(contentLength > 0){
            bufedPercent = (int)(loadedBytes * 100 / contentLength);
        }

        if(loadedBytes - latestProgressUpdate > 400 * 1024){
            onCacheProgress(bufedPercent, loadedBytes, bufedPercent);
            latestProgressUpdate = loadedBytes;
        }

        return writedLen;
    }

    @Override
    public synchronized void onDownloadCompleted(IHttpDownloader downloader) {
        LogUtils.d(TAG, "onDownloadCompleted:");

        setState(IWonderCacheTask.TaskState.State_Completed);
        onCacheCompletion(loadedBytes, contentLength, false);
    }

    @Override
    public synchronized void onConnected(IHttpDownloader downloader, long connectTime) {
        mLastestConnectTime = connectTime;

        if(connectTime != -2L){
            LogUtils.d(TAG, "onConnected");
            loadedBytes = 0;
            httpStatus = downloader.getHttpCode();
            contentLength = downloader.getConentLength();
            mSupportResume = (downloader.getHttpHeader("Accept-Ranges") != null);
            jumpUrl = downloader.getJumpUrl();
            mLastestConnectTime = connectTime;
            onCacheInfo();
        }
    }

    @Override
    public long getDownloadedSize() {
        return loadedBytes;
    }

    @Override
    public int getBufferedPercent() {
        return 0;
    }
}
