/*
 * Tracks the download and read state of a list of M3U8 segments, keyed by section id, and drives
 * the IHttpDownloader instances that fetch them. Playback pulls data through fillBuffer from one
 * current segment and moves forward one section id at a time. adjustDownloader and startDownloader
 * keep up to maxDownloadThreadCount downloaders running, choosing the read segment first and then
 * scanning from the priority id. Downloader callbacks write into segment caches, set segment
 * status (0 idle, 1 downloading, 2 failed, 3 cached) and run under the cacheTask lock. When
 * selection finds nothing and no downloader is running, completion is reported to the task.
 */
package com.tencent.mtt.video.internal.wc;

import android.util.SparseArray;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The manager registers itself as the listener of every downloader it creates, so the callbacks
 * below see all segment downloads.
 */
public class M3U8CacheSegmentMgr implements IHttpDownloader.IHttpDownloaderListener{
	/**
	 * Keyed by mSectionId; several methods look segments up by key 0..size-1 or by id+1, so
	 * section ids are expected to run contiguously from 0.
	 */
	protected SparseArray<M3U8CacheSegment> segmentList = new SparseArray<M3U8CacheSegment>();
	/**
	 * Incremented only while the task uses file cache; it is the numerator of getDownloadPercent.
	 */
	protected int mDownloadedSegments;
	protected long mDownloadedSize;
	
	/**
	 * Set by startDownloader and cleared by stopDownloader; setMaxDownloadThread rebalances
	 * downloaders only while this is true.
	 */
	private boolean started;
	/**
	 * The segment fillBuffer reads from; it stays null until setPriorityDonwloadSegment or the
	 * first fillBuffer call, and may be null if the requested id is not in the list.
	 */
	private M3U8CacheSegment fillBufferSegment;
	/**
	 * Each downloader's attach object is its segment; entries are removed on completion, error or
	 * stop, and an empty list triggers completion checks.
	 */
	private ArrayList<IHttpDownloader> downloaders = new ArrayList<IHttpDownloader>();
	
	private int maxDownloadThreadCount = 1;
	/**
	 * Section id where reading starts and where the wrapping search in selectSegment begins.
	 */
	private int priorityDonwloadSegment = 0;
	/**
	 * Time of the last progress callback, used to throttle sendProgressNoti.
	 */
	private long lastProgressNotiTime = 0;
	private M3U8WonderCacheTask cacheTask;
	static final String TAG = "M3U8WonderCacheTask";

	/**
	 * SparseArray.append falls back to put for a key that is not larger than the last one, so a
	 * segment with a repeated section id replaces the earlier one.
	 */
	public M3U8CacheSegmentMgr(M3U8WonderCacheTask cacheTask,ArrayList<M3U8CacheSegment> segments)
	{
		this.cacheTask = cacheTask;
		for (M3U8CacheSegment segment:segments)
		{
			segmentList.append(segment.mSectionId, segment);
		}
	}
	
	public void setMaxDownloadThread(int threadCount)
	{
		LogUtils.d(TAG, "setMaxDownloadThread:" + threadCount);
		if(maxDownloadThreadCount != threadCount)
		{
			maxDownloadThreadCount = threadCount;	
			if(started)
			{
				adjustDownloader();	
			}
		}
	}
	
	/**
	 * Used to move reading to another segment: all downloaders are stopped unless the target is
	 * already the segment being read.
	 */
	public void setPriorityDonwloadSegment(int segment)
	{
		{
			LogUtils.d(TAG, "setPriorityDonwloadSegment:" + segment + "/" + segmentList.size());
			if(fillBufferSegment != null)
			{
				if(fillBufferSegment.mSectionId != segment)
					stopDownloader();
				// Its cache is closed so that reading starts again; a segment cached in a file stays
				// cached (3), any other status but 1 is reset to 0 and downloaded again.
				if(fillBufferSegment.mStatus != 1)
				{
					fillBufferSegment.closeCache();
					if(fillBufferSegment.mStatus != 3 || fillBufferSegment.mUsingBufferCache)
						fillBufferSegment.mStatus =  0;
				}
			}

			// The new read segment is taken by key and may be null; fillBuffer then looks it up
			// again.
			priorityDonwloadSegment = segment;
			
			fillBufferSegment = segmentList.get(priorityDonwloadSegment);
		}
	}

	/**
	 * Does nothing while the task is paused. Without file cache only the read segment's downloader
	 * is kept; with several threads free slots are filled; with one thread every downloader not on
	 * the priority segment is stopped first.
	 */
	public void adjustDownloader()
	{
		LogUtils.d(TAG, "adjustDownloader");
		if(cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause ||  cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED)
		{
			LogUtils.d(TAG, "adjustDownloader, cacheTask paused:" + cacheTask.getState());
			return;
		}
		
		if(!cacheTask.isUseFileCache())
		{
			Iterator<IHttpDownloader> iter = downloaders.iterator();
			while (iter.hasNext()) 
			{
				IHttpDownloader downloader = iter.next();
				M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
				if(segment == fillBufferSegment)
					continue;
				LogUtils.d(TAG, "adjustDownloader stop downloader of segment:" + segment.mSectionId);
				downloader.stop();
				segment.mStatus = 0;
				iter.remove();
			}
			
			// A segment that is downloading (1) or cached (3) needs no new downloader.
			if(fillBufferSegment == null || (fillBufferSegment.mStatus != 1 && fillBufferSegment.mStatus != 3))
				startDownloadSegment(fillBufferSegment);
			return;
		}
		
		if(maxDownloadThreadCount != 1)
		{		

			// Stops early when selectSegment finds nothing or a start fails, so the loop cannot
			// spin.
			while(downloaders.size() < maxDownloadThreadCount)
			{
				M3U8CacheSegment segment = selectSegment();
				if(segment ==  null || !startDownloadSegment(segment))
					break;
			}
		}
		else
		{
			//Min thread count: stop other downloaders to save bandwidth for the priority segment
			Iterator<IHttpDownloader> iter = downloaders.iterator();
			while (iter.hasNext()) 
			{
				IHttpDownloader downloader = iter.next();
				M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
				if(segment.mSectionId != priorityDonwloadSegment)
				{
					LogUtils.d(TAG, "adjustDownloader stop downloader of segment:" + segment.mSectionId);
					downloader.stop();
					segment.mStatus = 0;
					iter.remove();
				}
			}
			
			// startDownloader fills the single slot through selectSegment, which prefers the read
			// segment while its status is 0.
			startDownloader();
		}
	}



	/**
	 * Returns false while paused or when a NullPointerException is raised during setup; on success
	 * the downloader is registered before it starts, so its callbacks can remove it.
	 */
	private boolean startDownloadSegment(M3U8CacheSegment segment)
	{
		if(cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause ||  cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED)
		{
			LogUtils.d(TAG, "startDownloadSegment,cacheTask paused:" + cacheTask.getState());
			return false;
		}		
		try {
			if(!segment.mURI.startsWith("file:/"))
			{
				try {	
					// mURI is rewritten in place, so later retries use the resolved address.
					segment.mURI = cacheTask.mM3U8BaseURI.resolve(segment.mURI).toString();
				} catch (Exception ex) {
					LogUtils.e(TAG, ex);
					if (segment.mURI.startsWith("/")) {
						String url = cacheTask.mM3U8BaseURI.getScheme() + "://" + cacheTask.mM3U8BaseURI.getHost();
						if (cacheTask.mM3U8BaseURI.getPort() != -1)
							url = url + ":" + cacheTask.mM3U8BaseURI.getPort();
						segment.mURI = url + segment.mURI;
					}
				}
			}
		LogUtils.d(TAG, "startDownloadSegment:" + segment.mSectionId);

		// Any partial cache is dropped and the size zeroed so a restarted download does not add to
		// old data.
		segment.closeCache();

		segment.segmentCachSize = 0;
		segment.mStatus = 1;
					
		IHttpDownloader downloader = cacheTask.mQBContext.createDownloader(segment.mURI, 
				0, 
				-1);
		downloader.setAttachObject(segment);
		downloader.setListener(this);
		downloader.setUa(cacheTask.master.getUA());
		downloader.setPrivateBrowsing(cacheTask.master.getPrivateBrowsing(cacheTask.url));
		
		downloader.setDownloaderCacheChecker(new IHttpDownloader.IDownloaderCacheChecker() {
			@Override
			public boolean checkCached() {
				// Cache checks take the same lock as the listener callbacks.
				synchronized (cacheTask) {
					return segment.checkLocalCache();
				}
			}
		});
		downloaders.add(downloader);
		downloader.startDownload();
		return true;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Integer percentage of whole segments finished, e.g. 3 of 10 segments gives 30.
	 */
	public int getDownloadPercent()
	{
		int numOfSegments = segmentList.size();
		return mDownloadedSegments*100/numOfSegments;
	}
	
	/**
	 * Returns 0 unless the read segment is cached, then counts consecutive cached segments from
	 * the priority id: with 10 segments, priority 2 and segments 2, 3 and 4 cached but 5 not,
	 * endSegNum is 4 and the result is 50.
	 */
	public int getBufferedPercent() {
		if (fillBufferSegment != null
				&& fillBufferSegment.mStatus != 3) {
			return 0;
		}
		int numOfSegments = segmentList.size();
		int endSegNum = priorityDonwloadSegment;
		M3U8CacheSegment tempSegment = null;
		for (int i = priorityDonwloadSegment; i < numOfSegments; i++) {
			tempSegment = segmentList.get(i);
			if (tempSegment.mStatus != 3) {
				break;
			}
			endSegNum = tempSegment.mSectionId;
		}
		int bufferedPercent = 0;
		if (endSegNum >= 0) {
			bufferedPercent = (endSegNum + 1) * 100 / numOfSegments;
		}
		// Clamped so the value never passes 100.
		if(bufferedPercent > 100)
			bufferedPercent = 100;
		return bufferedPercent;

	}
	
	public void startDownloader()
	{
		LogUtils.d(TAG, "startDownloader");
		if(cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause ||  cacheTask.getState() == IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED)
		{
			LogUtils.d(TAG, "startDownloader, cacheTask paused:" + cacheTask.getState());
			return;
		}

		started = true;
		
		// Fills free slots; if nothing could be started, nothing is left to fetch and completion
		// is reported.
		while(downloaders.size() < maxDownloadThreadCount)
		{
			M3U8CacheSegment segment = selectSegment();
			if(segment ==  null || !startDownloadSegment(segment))
				break;
		}
		
		if(downloaders.isEmpty())
		{
			onCacheCompleted();
		}					
	}
	
	/**
	 * Failed segments (status 2) get their cache closed and go back to 0 so selectSegment may pick
	 * them again; downloading restarts only on wifi and when no downloader is running.
	 */
	public void resetState(boolean isWifi)
	{
		LogUtils.d(TAG, "resetState:" + isWifi);
		int segmentNum = segmentList.size();
		for(int i = 0; i < segmentNum; i++)
		{
			M3U8CacheSegment segment = segmentList.get(i);

			if(segment.mStatus == 2)
			{
				segment.closeCache();
				segment.mStatus = 0;
			}
		}
		
		if(isWifi && downloaders.isEmpty())
		{
			startDownloader();
		}
	}	
		
	/**
	 * Starts one download after a segment finishes; when selection finds nothing and the list is
	 * empty, the whole cache is complete.
	 */
	private void startDownloaderNextSegment()
	{
		LogUtils.d(TAG, "startDownloaderNextSegment");
		M3U8CacheSegment segment = selectSegment();
		
		if(segment != null)
		{
			startDownloadSegment(segment);
			LogUtils.d(TAG, "Begin to download next segement:" + segment.mSectionId + ", downloader count:" + downloaders.size());
		}
		else if(downloaders.isEmpty())
		{
			onCacheCompleted();
		}					
	}

	/**
	 * The read segment wins while it is idle; otherwise the scan wraps from the priority id, e.g.
	 * with 5 segments and priority 3 the order is 3, 4, 0, 1, 2. Status 0 and 2 are both chosen,
	 * so failed segments are retried.
	 */
	private M3U8CacheSegment selectSegment() {
		M3U8CacheSegment segment;
		if (fillBufferSegment != null
				&& fillBufferSegment.mStatus == 0) {
			segment = fillBufferSegment;
		} else {
			int segmentNum = segmentList.size();
			for (int i = 0; i < segmentNum; i++) {
				int section = (priorityDonwloadSegment + i)%segmentNum;
				segment = segmentList.get(section);
				// skip segments that are downloading or already cached
				if (segment.mStatus != 1
						&& segment.mStatus != 3) {
					return segment;
				}

			}
			segment = null;
		}
		return segment;
	}
	
	/**
	 * Every attached segment goes back to status 0, so later selection downloads it again from the
	 * start.
	 */
	public void stopDownloader()
	{
		LogUtils.d(TAG, "Stop all downloaders");	
		started = false;
		for(IHttpDownloader downloader :downloaders)
		{
			downloader.stop();
			M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
			segment.mStatus = 0;
			LogUtils.d(TAG, "Stop segmentDownloader:" + segment.mSectionId);
		}
		
		downloaders.clear();
	}
	
	private void onCacheCompleted()
	{
		LogUtils.d(TAG, "onDownloaderCompleted: all segement is cached："  + cacheTask.mM3U8BaseURI);
		
		cacheTask.saveConfig();
		// mDownloadedSize is passed as both size arguments.
		cacheTask.onCacheCompletion(mDownloadedSize, mDownloadedSize, true);
	}
	
	private void onSegementDownloadCompleted(IHttpDownloader downloader)
	{
		M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
		// Bytes and segment count are only added in file-cache mode, and only cached files add to
		// the size.
		segment.mStatus = 3;
		if(cacheTask.isUseFileCache())
		{
			mDownloadedSegments++;
			if(downloader.isFileCached()) {
				mDownloadedSize += segment.segmentCachSize;
			}
		}
		
		downloaders.remove(downloader);
		// the segment currently being read keeps its cache open
		if (segment != fillBufferSegment) {
			segment.closeCache();
		}
		if(cacheTask.isUseFileCache())
		{
			startDownloaderNextSegment();
		}
		cacheTask.updateDownloadingPercent();
	}

	public int getReadSegNum() {
		return fillBufferSegment != null ? fillBufferSegment.mSectionId : -1; 
	}
	
	/**
	 * Returns bytes read, 0 when the caller should try again (no data yet, or moved to the next
	 * segment), -1 after the last segment ends, and -2 on error: more than 3 failures, a failed
	 * first segment, or an IOException.
	 */
	public int fillBuffer(byte buff[], int offset, int len)
	{
		if(fillBufferSegment != null)
		{
			try {
				//segment has not been created
				if(fillBufferSegment.cache == null)
				{
					// The cache is created lazily on the first read if no download has created it
					// yet.
					boolean canUseSdcard = cacheTask.canUseSdcardFreeSpace();
					fillBufferSegment.createCache(canUseSdcard);
				}
				
				int readBytes = fillBufferSegment.read(buff, offset, len);
				if (readBytes <= 0) {

					if (readBytes == 0)// nothing read yet
					{
						// A failed segment with up to 3 errors is retried by stopping every
						// downloader, resetting it to 0 and restarting, so selectSegment picks it
						// first.
						if (fillBufferSegment.mStatus == 2) {
							if (fillBufferSegment.mDownloadErrorCount > 3) {
								LogUtils.d(TAG, "fillBufferSegment error");
								return -2;
							} else {
								LogUtils.d(TAG, "fillBufferSegment error, retry:"
										+ fillBufferSegment.mDownloadErrorCount);

								stopDownloader();
								fillBufferSegment.mStatus = 0;
								startDownloader();
							}
						}
						else if(fillBufferSegment.mStatus == 0)
						{
							LogUtils.d(TAG, "fillBufferSegment.status=" + fillBufferSegment.mStatus);
							
							startDownloadSegment(fillBufferSegment);
						}
					} else // switch to next segment
					{
						// A negative read means the current segment is exhausted.
						boolean switched = switch2NextSegment();
						if (switched) {
							// The new segment gets a downloader only if it is neither downloading
							// nor cached.
							if(fillBufferSegment.mStatus != 1
									&& fillBufferSegment.mStatus != 3)
							{
								adjustDownloader();
							}
							return 0;
						} else {
							LogUtils.d(TAG, "fillBuffer read end");
							return -1;
						}
					}
				}
			    return readBytes;

		   } catch (IOException e) {
			   LogUtils.e(TAG, e);
		   } 
		}
		else
		{
			// When there is no read segment yet, it is taken from the priority id; for status 1 or
			// 3 the call repeats once with it set.
			fillBufferSegment = segmentList.get(priorityDonwloadSegment);
			if(fillBufferSegment.mStatus == 2)
				return -2;
			else if(fillBufferSegment.mStatus == 0)
			{
				adjustDownloader();	
				return 0;
			}
			else //downloading or cached
				return fillBuffer(buff, offset, len);
		}

		return -2;
	}
	
	/**
	 * Moves to key id+1 and returns false after the last key. A memory-buffered segment is reset
	 * to 0 because its data is dropped when the cache closes, so reading it again downloads it
	 * anew.
	 */
	private boolean switch2NextSegment()
	{
		int curentSegment = fillBufferSegment.mSectionId;
		int nextsegmentID = fillBufferSegment.mSectionId + 1;
		if(nextsegmentID >= segmentList.size())
		{
			LogUtils.d(TAG, "switch2NextSegment: current segment:" + curentSegment + "/" + segmentList.size()+ ", no next segment");
			return false;
		}
		else
		{
			//close cache of old segment
			fillBufferSegment.closeCache();
			
			// if the segment has been switched, clear the cache
			if (fillBufferSegment.mUsingBufferCache) {
				fillBufferSegment.mStatus = 0;
				fillBufferSegment.segmentCachSize = 0;
			}
			
			fillBufferSegment = segmentList.get(nextsegmentID);
			LogUtils.d(TAG, "switch2NextSegment: current segment:" + curentSegment + ", next segment status:" + fillBufferSegment.mStatus);
			return true;
		}
	}
	
	/**
	 * A downloader already stopped was handled by stopDownloader, so only a live one marks its
	 * segment failed; the error count feeds fillBuffer's limit of 3, and the task error is
	 * reported only when no other downloader remains.
	 */
	@Override
	public void onError(IHttpDownloader downloader, int error, String msg) {
		LogUtils.d(TAG, "M3U8CacheSegmentDownloader onError:" + msg + ", error=" + error);
		synchronized (cacheTask) {
			downloaders.remove(downloader);
			if(downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED)
			{
				downloader.stop();
				M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
				segment.mStatus = 2;
				segment.mDownloadErrorCount++;
				segment.closeCache();
				
				cacheTask.onSegmentDownloadError();

			  if(downloaders.isEmpty())
				{
					cacheTask.onCacheError(error, msg);
				} 
			}
		}
	}

	/**
	 * For file caching the finished .qbdltmp file is renamed to the final name unless that file
	 * already exists. Status 3 is set before onSegementDownloadCompleted so the next selection
	 * skips this segment.
	 */
	@Override
	public void onDownloadCompleted(IHttpDownloader downloader) {
		synchronized (cacheTask) {
			downloaders.remove(downloader);
			if(downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED)
			{
				M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
				LogUtils.d(TAG, "M3U8CacheSegmentDownloader onDownloadCompleted:" + segment.mURI + ", segement:" + segment.mSectionId);
					
				if(!segment.mUsingBufferCache)
				{
					File tmpfile = new File(segment.mFileFolderPath, segment.mFileName + ".qbdltmp");	
					File file = new File(segment.mFileFolderPath, segment.mFileName);
					
					if(!file.exists() && tmpfile.exists())
					{
						boolean ret = tmpfile.renameTo(file);
						LogUtils.d(TAG, "rename from:" + tmpfile.getName() + " to " + file.getName() + ", ret:" + ret);
					}		
				}
				// make sure set cached status before start downloader next segment
				// otherwise startDownloaderNextSegment will select this segment	
				if (segment.cache != null) {
					segment.cache.cached = true;
				}
				segment.mStatus = 3;
				
				onSegementDownloadCompleted(downloader);
			}
		}
	}

	/**
	 * The connect time is recorded for every call, but content length and HTTP status are taken
	 * only when connectTime is not -2 and the downloader is still live.
	 */
	@Override
	public void onConnected(IHttpDownloader downloader,long connectTime) {
		synchronized (cacheTask) {		
			cacheTask.mLastestConnectTime = connectTime;
			if(connectTime != -2&& downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED)
			{
				M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
				segment.contentLength = downloader.getConentLength();
				cacheTask.setHttpStatus(downloader.getHttpCode());
				cacheTask.onCacheInfo();
			}
		}
	}
	
	/**
	 * caution: this function will call function onCacheProgress, so the lock should be got
	 */
	private void sendProgressNoti()
	{
		// Sends at most one progress callback per second; calls within 1000 ms of the last one are
		// dropped.
		if((System.currentTimeMillis() -lastProgressNotiTime) > 1000)
		{
			lastProgressNotiTime = System.currentTimeMillis();
			int downloadPercent  = getDownloadPercent();
			int bufferedPercent = getBufferedPercent();
			cacheTask.onCacheProgress(downloadPercent, mDownloadedSize, bufferedPercent);
		}		
	}
	
	/**
	 * Returning -1 tells a stopped downloader to quit. Once any segment falls back to the memory
	 * buffer, the whole task stops using file cache.
	 */
	@Override
	public int onDownloadProgress(IHttpDownloader downloader, byte buff[], int offset, int len, long contentOffset) throws IOException {
		synchronized (cacheTask) {	
			if(downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED)
				return -1;		
			M3U8CacheSegment segment = (M3U8CacheSegment) downloader.getAttachObject();
			boolean firstWrite = false;
			try {
				//segment has not been created
				if(segment.cache == null)
				{
					firstWrite = true;
					boolean canUseSdcard = cacheTask.canUseSdcardFreeSpace();
					segment.createCache(canUseSdcard);
				}
				
				int writedSize = segment.write(buff, offset, len);
				if (segment.mUsingBufferCache) {
					cacheTask.setUseFileCache(false);
				}
				mDownloadedSize += writedSize;
				
				sendProgressNoti();
				return writedSize;
			} catch (IOException ex) {
				LogUtils.e(TAG, ex);
				// If the very first file-cache write fails, the cache is reopened without sdcard
				// space and file cache is disabled for the task; any other failure is rethrown to
				// the downloader.
				if (firstWrite && !segment.mUsingBufferCache) {
					// retry without sdcard for this segment and stop using file cache
					segment.closeCache();
					segment.createCache(false);
					cacheTask.setUseFileCache(false);
					int writedSize = segment.write(buff, offset, len);
					mDownloadedSize += writedSize;
					
					sendProgressNoti();
					return writedSize;
				}
				throw ex;
			}
		}
	}

}
