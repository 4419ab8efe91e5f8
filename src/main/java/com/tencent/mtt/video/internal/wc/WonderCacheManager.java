/*
 * Tracks video cache tasks under the MD5 of their URL, builds the right task kind from a mode flag
 * or from the files already on disk, and cleans per-URL cache folders under one media directory.
 * Preloading runs one URL at a time: a sniffing download reads the first bytes, and either finds
 * plain media (MP4 path) or collects a complete playlist, saves it, and hands off to a real cache
 * task. That task then reports back through the owner callbacks, which post a stop to the main
 * thread once enough data is cached. The task map, preload map, user agent and media directory are
 * shared by all these paths. setMediaDirPath must run first, since an empty directory gives zero
 * free space and blocks preloading.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IQQBrowserContext;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WonderCacheManager implements IWonderCacheTaskMgr, IWonderCacheTaskOwner, IQQBrowserContext {

	private static final String TAG = "WonderCacheManager";
	/**
	 * Keyed by the MD5 of the URL, never by the raw URL; folder names "." + MD5 map back to these
	 * keys in checkWonderCacheTask.
	 */
	private Map<String, IWonderCacheTask> async_CacheTaskList = new ConcurrentHashMap<String, IWonderCacheTask>();
	/**
	 * Keyed by the raw URL. preloadVideo refuses while any entry exists, so this holds at most one
	 * entry added by it until cleanPreloadStat removes it.
	 */
	private Map<String, PreloadStat> preloadVideoStat = new ConcurrentHashMap<String, PreloadStat>();
	/**
	 * Last user agent given to preloadVideo; getUA serves it to tasks and downloaders.
	 */
	private String userAgent = "";
	/**
	 * Root folder; each URL's cache is the hidden subfolder "." + MD5(url) beneath it.
	 */
	private String mVideoCacheDir = null;
	/**
	 * Cache callbacks may arrive off the main thread; stops are posted here so they run on the
	 * main looper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public WonderCacheManager() {
	}

	public synchronized void networkChanged() {
		LogUtils.d(TAG, "networkChanged");
		// Tasks are reset only when some network is up, each with the current Wi-Fi flag.
		if (Apn.isNetworkAvailable()) {
			Set<String> keys = async_CacheTaskList.keySet();
			boolean isWifi = Apn.isWifiMode();
			for (String key : keys) {

				// Each task is guarded on its own, so one failing reset does not skip the rest.
				try {
					IWonderCacheTask task = async_CacheTaskList.get(key);
					task.resetState(isWifi);
				} catch (Throwable e) {
					LogUtils.e(TAG, e);
				}

			}
		}
	}

	@Override
	public IWonderCacheTask createCacheTask(String url, String fileName,
			String fileFolderPath, int isM3u8) {
		// Mode 0 builds an MP4 task, 1 a playlist task, -1 decides from the disk, and any other
		// value builds an in-memory task with a 4 MiB (4194304) argument.
		WonderCacheTaskBase task = null;
		if (isM3u8 == 0) {
			task = new Mp4WonderCacheTask(this, url, fileName, fileFolderPath);
		} else if (isM3u8 == 1) {
			task = new M3U8WonderCacheTask(this, url, fileName, fileFolderPath);
		} else if (isM3u8 == -1) {
			// Same folder as the "/." + MD5 paths used elsewhere, built with the two-argument File
			// constructor.
			File cacheDirFile = new File(getMediaDirPath(), "." + Md5Utils.getMD5(url));
			int videoCacheType = getVideoCacheType(cacheDirFile);
			LogUtils.d(TAG, "videoCacheType:" + videoCacheType + ", url:" + url);
			// No recognizable cache on disk falls back to an in-memory task with a 1 MiB (1048576)
			// argument.
			if (videoCacheType == -1) {
				task = new MemoryWonderCacheTask(this, url,
						1024 * 1024);
			} else {
				if (videoCacheType == 0) {
					task = new Mp4WonderCacheTask(this, url, fileName, fileFolderPath);
				} else {
					task = new M3U8WonderCacheTask(this, url, fileName, fileFolderPath);
					task.seek(-1, 0, 0);
				}
			}
		} else {
			task = new MemoryWonderCacheTask(this, url,
					4 * 1024 * 1024);
		}

		LogUtils.d(TAG, "Craete task:" + task + ", for:" + url);

		// Both back-references point to this manager, whichever branch built the task.
		task.mWonderCacheMgr = this;
		task.mQBContext = this;

		return task;
	}
	
	/**
	 * Returns 1 for the first regular file ending in .ts or .m3u8, 0 for the first ending in .seg,
	 * and -1 when the folder is missing, empty or has neither. The first match in listFiles order
	 * decides, and that order is not fixed.
	 */
	private int getVideoCacheType(File cacheFolder) {
		int cacheType = -1;
		if (cacheFolder.exists() && cacheFolder.isDirectory()) {
			File[] subFiles = cacheFolder.listFiles();
			if (subFiles != null && subFiles.length != 0) {
				for (File file : subFiles) {
					if (file.isFile() && (file.getName().endsWith(".ts") || file.getName().endsWith(".m3u8"))) {
						return 1;
					} else if (file.isFile() && file.getName().endsWith(".seg")) {
						return 0;
					}
				}
			}
		}
		return cacheType;
	}

	@Override
	public IWonderCacheTask findWonderCacheTask(String url) {
		// Callers pass the raw URL; the lookup hashes it to match the map's keys.
		IWonderCacheTask task = async_CacheTaskList.get(Md5Utils
				.getMD5(url));
		return task;
	}

	@Override
	public void putCacheTask(String url, IWonderCacheTask cacheTask) {
		LogUtils.d(TAG, "putCacheTask:" + url);
		// A second task for the same URL replaces the first in the map.
		async_CacheTaskList.put(Md5Utils.getMD5(url), cacheTask);
		// Runs after the put so the new task's folder is already protected by checkWonderCacheTask
		// during cleaning.
		clearIfNoSpace();
	}

	@Override
	public void removeCacheTask(String url) {
		LogUtils.d(TAG, "removeCacheTask:" + url);
		if (url != null) {
			async_CacheTaskList.remove(Md5Utils.getMD5(url));
		}
	}


	@Override
	public void transferCache(String url, String srcMediaDir, String destMediaDir, long position) {
		LogUtils.d(TAG, "transferCache" + url);
		File destCacheDirFile = new File(destMediaDir + "/." + Md5Utils.getMD5(url));
		int videoType = getVideoCacheType(destCacheDirFile);
		if (videoType == -1) {
			File srcCacheDirFile = new File(srcMediaDir + "/." + Md5Utils.getMD5(url));
			videoType = getVideoCacheType(srcCacheDirFile);
			if (videoType != -1) {
				if (!destCacheDirFile.exists()) {
					if (!destCacheDirFile.mkdirs()) {
						LogUtils.d(TAG, "create cachedir failed:" + destCacheDirFile.getAbsolutePath());
						return;
					}
				}
				if (videoType == 0) {
					LogUtils.d(TAG, "mp4 video cache is existed");
					Mp4WonderCacheTask.transferCache(srcCacheDirFile, destCacheDirFile, position);
				} else if (videoType == 1) {
					LogUtils.d(TAG, "m3u8 video cache is existed");
					M3U8WonderCacheTask.transferCache(srcCacheDirFile, destCacheDirFile, position);
				}
			}
		}
	}

	/**
	 * Stops every registered task, then empties the map; it does not take the manager's lock.
	 */
	public void shutdown() {
		LogUtils.d(TAG, "shutdown");
		Set<String> keys = async_CacheTaskList.keySet();
		for (String key : keys) {
			IWonderCacheTask task = async_CacheTaskList.get(key);
			task.stop();
		}
		async_CacheTaskList.clear();
	}

	@Override
	public synchronized void preloadVideo(String url, String userAgent,
			boolean privateBrowsing) {
		LogUtils.d(TAG, "preloadVideo url = " + url);
		// A single pending preload blocks all others, whatever its URL.
		if (url == null || !preloadVideoStat.isEmpty()) {
			return;
		}
		
		this.userAgent = userAgent;
		long freeSpace = getDownloadSdcardFreeSpace(mVideoCacheDir);
		// 如果磁盘剩余空间小于20M, 不执行预下载
		if (freeSpace < 20 * 1024 * 1024) {
			LogUtils.d(TAG, "preloadVideo no free space!");
			return;
		}
		
		IWonderCacheTask cacheTask = findWonderCacheTask(url);
		if (cacheTask != null) {
			LogUtils.d(TAG, "preloadVideo cacheTask exist");
			return;
		}
		
		if (preloadVideoStat.get(url) != null) {
			LogUtils.d(TAG, "preloadVideo2 cacheTask exist");
			return;
		}
		
		final PreloadStat stat = new PreloadStat();
		stat.url = url;
		stat.viodeType = -1;
		stat.startime = System.currentTimeMillis();
		stat.privateBrowsing = privateBrowsing;
		// The stat is stored before the disk check, so a URL whose cache already exists still gets
		// an entry with type -1 and no downloader, which blocks further preloads until it is
		// cleaned.
		preloadVideoStat.put(url, stat);
		
		File cacheDir = new File(getMediaDirPath() + "/." + Md5Utils.getMD5(url));
		int videoType = getVideoCacheType(cacheDir);
		if (videoType == 0 || videoType == 1) {
			LogUtils.d(TAG, "PreloadVideo cache dir existed, don't start preload task");
			return;
		}
		
		// Fetches from offset 0 with end -1, using the same UA and private flag as the stat.
		IHttpDownloader downloader = createDownloader(url, 0, -1);
		downloader.setUa(userAgent);
		downloader.setPrivateBrowsing(privateBrowsing);
		 
		downloader.setListener(new IHttpDownloader.IHttpDownloaderListener() {

			// Collects the whole playlist body once the first chunk is seen to be a playlist.
			private ByteArrayOutputStream buffer = new ByteArrayOutputStream(
					10240);
			private boolean m3u8Start = false;

			@Override
			public void onConnected(IHttpDownloader downloader, long conTime) {
			}

			@Override
			public void onError(IHttpDownloader downloader, int error, String msg) {
				// A stop issued by this manager puts the downloader in STOPPED; that case is not
				// recorded as an error.
				synchronized (WonderCacheManager.this) {
					if (downloader.getDownloadState() != IHttpDownloader.DownloaderState.STOPPED) {
						LogUtils.d(TAG, "PreloadVideo step 1 onError:" + error
								+ ", msg:" + msg);
						stat.error = true;
						stat.stoped = true;
						stat.downloader = null;
					}
				}
			}

			@Override
			public int onDownloadProgress(IHttpDownloader downloader,
					byte[] buff, int offset, int len, long contentOffset)
					throws IOException {
				// Holds the manager's lock; preloadVideo is synchronized, so callbacks from other
				// threads wait until it returns.
				synchronized (WonderCacheManager.this) {
					if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
						// The listener returns len when it took the chunk and -1 when it takes no
						// more.
						return -1;
					}

					if (stat.stoped) {
						return -1;
					}

					if (m3u8Start) {
						buffer.write(buff, offset, len);
					} else {
						try {
							// Only the first chunk is sniffed, at most 7 bytes, the length of
							// "#EXTM3U". A first chunk of 3 bytes decodes to 3 characters, which
							// cannot match, so it takes the MP4 path.
							String start = new String(buff, offset, Math.min(len, 7), "utf-8");
							if (start.startsWith("#EXTM3U")) {
								m3u8Start = true;
								buffer.write(buff, offset, len);
							} else {
								LogUtils.d(TAG, "PreloadVideo step 1 done");
								// startRealCacheTask stops this downloader and opens the MP4 cache
								// task in its place.
								startRealCacheTask(stat, 0);
								return -1;
							}
						} catch (Exception e) {
							// A decode failure stops the sniffing download and marks the stat as
							// failed without setting stoped.
							downloader.stop();
							stat.error = true;
							stat.downloader = null;
							LogUtils.e(TAG, e);
							return -1;
						}
					}
				}
				return len;
			}

			@Override
			public void onDownloadCompleted(IHttpDownloader downloader) {
				synchronized (WonderCacheManager.this) {
					if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
						return;
					}
					if (stat.stoped) {
						return;
					}

					// Reaching completion with no playlist seen means no chunk reached the
					// sniffing branch; only the end time is recorded.
					if (!m3u8Start) {
						// Mp4
						stat.endtime = System.currentTimeMillis();
						stat.downloader = null;
					} else {

						// M3U8
						try {
							byte[] m3u8Data = buffer.toByteArray();
							String m3u8Content = new String(m3u8Data, "utf-8");
							// Only a complete playlist ending in "#EXT-X-ENDLIST" is saved and
							// cached; any other playlist leaves the stat as it is, with no task
							// started.
							if (m3u8Content.trim().endsWith("#EXT-X-ENDLIST")) {
								saveM3U8(stat.url, m3u8Data);
								startRealCacheTask(stat, 1);
							}
						} catch (Exception e) {
							stat.error = true;
							stat.downloader = null;
							LogUtils.e(TAG, e);
						}
					}
				}
			}
		});

		// Stored before starting so that callbacks, error handling and cleanPreloadStat can reach
		// and stop it.
		stat.downloader = downloader;
		stat.downloader.startDownload();
	}
 
	void saveM3U8(String url, byte[] m3u8Data) throws IOException {
		// Writes into the URL's hidden cache folder, creating it when absent.
		File cacheDir = new File(getMediaDirPath() + "/." + Md5Utils.getMD5(url));
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File file = new File(
				cacheDir, "temp.m3u8");

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(m3u8Data);
			out.flush();
			out.close();
			out = null;
			// Written first as temp.m3u8, then renamed to MD5(url).m3u8, so the final name shows
			// up only after a full write.
			File desfile = new File(
					cacheDir, Md5Utils.getMD5(url)
							+ ".m3u8");
			file.renameTo(desfile);
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	synchronized void startRealCacheTask(PreloadStat stat, int isM3U8) {
		assert (isM3U8 == 1 || isM3U8 == 0);
		// The type is recorded even when the preload was already cancelled.
		stat.viodeType = isM3U8;
		if (stat.stoped) {
			return;
		}
		// Stops the sniffing download; the real task fetches the data itself.
		if (stat.downloader != null) {
			stat.downloader.stop();
			stat.downloader = null;
		}

		// 如果缓存任务已经有了，则不在启动预下载任务
		IWonderCacheTask task = findWonderCacheTask(stat.url);
		if (task != null) {
			LogUtils.d(TAG, "CacheTask for [" + stat.url
					+ "] is started, ignore preload task");
			return;
		}
		
		LogUtils.d(TAG, "startRealCacheTask for preload:" + stat.url);

		String filePath = getMediaDirPath();
		// A null file name with the media directory as folder, in the mode found by sniffing (0 or
		// 1).
		IWonderCacheTask cacheTask = this.createCacheTask(stat.url, null, filePath, isM3U8);

		this.putCacheTask(stat.url, cacheTask);
		// Makes this manager the task's owner, so its progress, completion and error reach the
		// callbacks below.
		cacheTask.setAsMaster(this);
		cacheTask.start();
	}

	@Override
	public synchronized void rollbackPreDownload(String url) {
		LogUtils.d(TAG, "rollbackPreDownload stopPreloadVideo url:" + url);

		if (url == null) {
			return;
		}
		// Cancels any sniffing stage before stopping the real task.
		cleanPreloadStat(url);

		// With no registered task there is nothing left running, so the folder may be removed.
		boolean allStop = true;
		IWonderCacheTask task = findWonderCacheTask(url);
		if (task != null) {
			allStop = stopPreloadVideo(task);
		}

		if (allStop) {
			// 如果预下载任务被停止，清理缓存目录.
			String fileFolderPath = getMediaDirPath();
			File directory = new File(fileFolderPath + "/."
					+ Md5Utils.getMD5(url));
			// isNeedDelete also refuses while a task with this MD5 is still registered, while the
			// player host uses the URL, or while the folder is marked for the download manager.
			if (directory.exists() && isNeedDelete(directory)) {
				FileUtils.deleteQuietly(directory);
				LogUtils.d(TAG, "rollbackPreDownload clean dir :"
						+ directory.getAbsolutePath());
			}
		}
	}

	/**
	 * Setting stoped first makes in-flight downloader callbacks bail out; removing the entry
	 * reopens preloadVideo for new URLs.
	 */
	private void cleanPreloadStat(String url) {
		PreloadStat stat = preloadVideoStat.get(url);
		if (stat != null) {
			stat.stoped = true;
			if (stat.downloader != null) {
				stat.downloader.stop();
				stat.downloader = null;
			}
			preloadVideoStat.remove(url);
		}
	}

	@Override
	public synchronized void stopPreloadVideo(String url) {
		if (url == null) {
			return;
		}

		cleanPreloadStat(url);
		IWonderCacheTask task = findWonderCacheTask(url);
		if (task == null) {
			LogUtils.d(TAG, "no preloadVideoTask");
			return;
		}

		stopPreloadVideo(task);
	}

	/**
	 * Passes this manager as the owner and returns the task's answer, which rollbackPreDownload
	 * uses to decide on deleting the folder.
	 */
	private boolean stopPreloadVideo(IWonderCacheTask task) {
		LogUtils.d(TAG, "preloadVideo stopPreloadVideo url:" + task.getUrl());
		return task.stop(this);
	}
 
	@Override
	public PreloadStat getPreloadStat(String url) {
		return preloadVideoStat.get(url);
	}

	@Override
	public boolean supportParallelDownload() {
		return false;
	}

	@Override
	public void onCacheProgress(final IWonderCacheTask task, int percent,
			final long downloadedSize, int bufferPercent) {
		LogUtils.d(TAG, "preloadVideo onCacheProgress, download size="
				+ downloadedSize + ", percent=" + percent);
		// Stat lookup uses the task's raw URL, matching how preloadVideo keyed it.
		PreloadStat stat = preloadVideoStat.get(task.getUrl());
		if (stat != null) {
			// Taken from the task itself rather than the downloadedSize argument.
			stat.preloadSize = task.getDownloadedSize();
		}
		// Playlist tasks stop past 1 MiB (1048576); others stop at 2 MiB (2097152). A playlist
		// task at 1.5 MiB stops, while an MP4 task at 1.5 MiB keeps going. Each callback over the
		// limit posts one more stop until the task halts.
		if (task.getVideoType() == 1 && downloadedSize > 1024 * 1024) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					LogUtils.d(TAG, "preloadVideo done");
					stopPreloadVideo(task);
				}

			});

			if (stat != null) {
				stat.endtime = System.currentTimeMillis();
			}
		} else if (downloadedSize >= 2 * 1024 * 1024) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					LogUtils.d(TAG, "preloadVideo done");
					stopPreloadVideo(task);
				}

			});

			if (stat != null) {
				stat.endtime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onCacheCompletion(final IWonderCacheTask task,
			long loadedBytes, long totalBytes, boolean megered) {
		LogUtils.d(TAG, "preload onCacheCompletion");
		// Completion also ends the preload, through the same posted stop.
		handler.post(new Runnable() {

			@Override
			public void run() {
				LogUtils.d(TAG, "preloadVideo done");
				stopPreloadVideo(task);
			}

		});
		PreloadStat stat = preloadVideoStat.get(task.getUrl());
		if (stat != null) {
			stat.endtime = System.currentTimeMillis();
		}
	}

	@Override
	public void onCacheInfo(IWonderCacheTask task) {
		LogUtils.d(TAG, "preload onCacheInfo");
	}

	@Override
	public void onCacheError(final IWonderCacheTask task, int errorCode,
			String msg) {
		LogUtils.d(TAG, "preload onCacheError");
		// A failed task is stopped too, and its stat is marked as failed.
		handler.post(new Runnable() {

			@Override
			public void run() {
				LogUtils.d(TAG, "preloadVideo done");
				stopPreloadVideo(task);
			}

		});

		PreloadStat stat = preloadVideoStat.get(task.getUrl());
		if (stat != null) {
			stat.endtime = System.currentTimeMillis();
			stat.error = true;
		}
	}

	@Override
	public String getUA() {
		// preloadVideo may store null; callers then get an empty string.
		if (userAgent != null) {
			return userAgent;
		}
		return "";
	}

	@Override
	public boolean getPrivateBrowsing(String url) {
		// URLs with no preload stat report false.
		PreloadStat stat = preloadVideoStat.get(url);
		return stat != null ? stat.privateBrowsing : false;
	}

	/**
	 * Fixed answers this owner gives its tasks: priority 0, no parallel download, no memory cache.
	 */
	@Override
	public int getPriority() {
		return 0;
	}



	@Override
	public boolean canMemoryCache() {
		return false;
	}


	/**
	 * Takes the text after the last dot as the MD5 key: "/media/.<md5>" yields "<md5>". A name
	 * ending in a dot or with no dot gives false.
	 */
	private boolean checkWonderCacheTask(String folderName) {
		int dotIndex = folderName.lastIndexOf(".");
		if (dotIndex >= 0 && dotIndex < folderName.length() - 1) {
			String urlMD5 = folderName.substring(dotIndex + 1);
			IWonderCacheTask task = async_CacheTaskList.get(urlMD5);
			if (task != null) {
				return true;
			}
		}
		return false;
	}

	public void userDeleteCacheFile() {
		LogUtils.d(TAG, "userDeleteCacheFile");
		// Deletes every folder isNeedDelete accepts under the media directory, never asking the
		// cleaner to stop early.
		WonderCahceCleaner cleaner = new WonderCahceCleaner() {

			@Override
			public boolean isNeedDelete(File file) {
				return WonderCacheManager.this.isNeedDelete(file);
			}

			@Override
			public boolean canContinue() {
				return true;
			}

		};
		cleaner.startClean(mVideoCacheDir);
	}

	/**
	 * A folder is deletable only if it is a directory, its name starts with ".", and no registered
	 * task uses its MD5. When its config.dat can be read, the player host must also not be using
	 * the recorded URL and the folder must not be marked for the download manager. A missing or
	 * unreadable config leaves it deletable.
	 */
	public boolean isNeedDelete(File cacheFolderFile) {
		if (cacheFolderFile == null) {
			return false;
		}

		if (!cacheFolderFile.isDirectory()) {
			return false;
		}

		if (!cacheFolderFile.getName().startsWith(".")) {
			return false;
		}

		if (checkWonderCacheTask(cacheFolderFile.getPath())) {
			LogUtils.d(TAG, "isNeedDelete checkWonderCacheTask = true");
			return false;
		}

		boolean ret = true;
		String configFilePath;
		String configFileName = "/config.dat";
		File mConfigFileForCheck;
		if (cacheFolderFile.isDirectory()) {
			configFilePath = cacheFolderFile.getPath() + configFileName;
			mConfigFileForCheck = new File(configFilePath);
			if (mConfigFileForCheck != null && mConfigFileForCheck.exists()) {
				WonderCacheTaskConfig config = new WonderCacheTaskConfig();
				if (config.readConfigFile(new File(configFilePath))) {
					// Asks the video host whether the URL recorded in the config is still in use.
					ret = !(isCacheUsing(config.mUrl));

					LogUtils.d(TAG,
							"isNeedDelete configFilePath = " + configFilePath
									+ "  isCacheUsing = "
									+ (ret == false));

					if (ret) {
						int flagInDownloaderModel = config.mInDownloaderModel; 
						LogUtils.d(TAG,
								"isNeedDelete flagInDownloaderModel = "
										+ flagInDownloaderModel);

						// Caches kept by the download manager are not deleted
						if (flagInDownloaderModel == 1) { 
							ret = false;
						}
					}
				}
			}
		}

		LogUtils.d(TAG, "DIR:" + cacheFolderFile
				+ ", isNeedDelete ret = "
				+ ret);
		return ret;
	}

	@Override
	public void clear() {
		LogUtils.d(TAG, "clear");
		WonderCahceCleaner cleaner = new WonderCahceCleaner() {

			@Override
			public boolean isNeedDelete(File file) {
				// Adds an age rule: the folder must be untouched for more than 2 hours (7200000
				// ms).
				return WonderCacheManager.this.isNeedDelete(file)
						&& (System.currentTimeMillis() - file.lastModified() > 2 * 3600 * 1000);
			}

			@Override
			public boolean canContinue() {
				return true;
			}

		};
		cleaner.startClean(mVideoCacheDir);
	}

	/**
	 * Same deletion rule as userDeleteCacheFile, applied to the given directory through cleanDir.
	 */
	public void clearDir(File dirFile) {
		LogUtils.d(TAG, "clear");
		WonderCahceCleaner cleaner = new WonderCahceCleaner() {

			@Override
			public boolean isNeedDelete(File file) {
				return WonderCacheManager.this.isNeedDelete(file);
			}

			@Override
			public boolean canContinue() {
				return true;
			}

		};
		cleaner.cleanDir(dirFile);
	}

	private void clearIfNoSpace() {
		long freeSpace = getDownloadSdcardFreeSpace(mVideoCacheDir);
		// Starts only at or below 200 MiB (209715200 bytes) free.
		if (freeSpace <= 200 * 1024 * 1024) {
			LogUtils.d(TAG, "clearIfNoSpace");
			WonderCahceCleaner cleaner = new WonderCahceCleaner() {

				@Override
				public boolean isNeedDelete(File file) {
					return WonderCacheManager.this.isNeedDelete(file);
				}

				@Override
				public boolean canContinue() {
					// Reports true while free space stays below 1 GiB (1073741824 bytes).
					return getDownloadSdcardFreeSpace(mVideoCacheDir) < 1024 * 1024 * 1024;
				}

			};
			cleaner.startClean(mVideoCacheDir);
		}
	}

	public String getM3u8SubDir(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			if (filePath.toLowerCase().endsWith(".m3u8")) {
				FileInputStream inStream = null;
				try {
					File fromFile = new File(filePath);
					if (fromFile.exists() && fromFile.isFile()) {

						inStream = new FileInputStream(fromFile);
						BufferedReader br = new BufferedReader(
								new InputStreamReader(inStream, "UTF-8"));
						String file = null;
						boolean fileStart = false;
						file = br.readLine();
						if (file == null || !file.startsWith("#EXTM3U")) {
							return null;
						}

						while (file != null) {
							System.out.println(file);
							if (file.startsWith("file:///")
									|| file.startsWith("/")) {
								fileStart = true;
								break;
							}

							file = br.readLine();
						}
						br.close();
						inStream.close();
						inStream = null;

						if (fileStart) {
							if (file.startsWith("file:///")) {
								file = file.substring(7);
							}

							int end = file.lastIndexOf("/");
							// A segment right under the root, such as "/0.ts", has its last slash
							// at index 0 and yields null.
							if (end > 0) {
								return file.substring(0, end);
							}
						}
					}
				} catch (Exception e) {
					LogUtils.e(TAG, e);
					LogUtils.d(TAG, "deleteCache() delete folder exception");
					return null;
				} finally {
					FileUtils.closeQuietly(inStream);
				}
			}
		}
		return null;
	}

	/**
	 * Returns -1 for an empty path, a missing file, or a playlist whose segment folder has no
	 * readable config.
	 */
	public long getRealFileSize(String filePath) {
		LogUtils.d(TAG, "getRealFileSize() filePath=" + filePath);

		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}

		// For a local playlist the size comes from the config.dat beside its segments, not from
		// the playlist file.
		if (filePath.toLowerCase().endsWith(".m3u8")) {

			String folder = getM3u8SubDir(filePath);
			if (!TextUtils.isEmpty(folder)) {
				String configFilePath = null;
				String configFileName = "/config.dat";
				configFilePath = folder + configFileName;
				File configFile = new File(configFilePath);
				WonderCacheTaskConfig config = new WonderCacheTaskConfig();
				if (config.readConfigFile(configFile)) {
					return config.mContentLength;
				}
			}
		} else {
			File videoFile = new File(filePath);
			if (videoFile != null && videoFile.exists()) {
				long fileSize = videoFile.length();
				LogUtils.d(TAG, "fileSize=" + fileSize);
				return fileSize;
			}
		}

		return -1;
	}

	public void deleteCache(String filePath) {
		LogUtils.d(TAG, "deleteCache() filePath=" + filePath);

		// Only playlist paths resolve to a segment folder; any other path deletes nothing.
		String dir = getM3u8SubDir(filePath);
		if (!TextUtils.isEmpty(dir)) {
			File delFile = new File(dir);
			if (delFile.exists() && delFile.isDirectory()) {
				try {
					LogUtils.d(TAG, "deleteCache() start to delete folder");
					FileUtils.deleteQuietly(delFile);
				} catch (Exception e) {
					LogUtils.e(TAG, e);
				}
			}
		}
	}

	@Override
	public long getM3U8TotalDuration(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			LogUtils.d(TAG, "filePath is empty");
			return -1;
		}
		// Sums the element durations, rounds the sum, then multiplies by 1000: 9.6 + 9.6 + 4.3 =
		// 23.5 rounds to 24 and returns 24000.
		double totalDuration = 0;
		PlayList m3u8PlayList = null;
		InputStream m3u8File_InputStream = null;
		try {
			m3u8File_InputStream = new FileInputStream(new File(filePath));
			Reader m3u8File_Reader = null;
			m3u8File_Reader = new InputStreamReader(m3u8File_InputStream, "UTF-8");
			m3u8PlayList = PlayList.parse(m3u8File_Reader);
			if (m3u8PlayList != null && m3u8PlayList.elements != null
					&& m3u8PlayList.elements.size() > 0) {
				List<Element> elements = m3u8PlayList.elements;
				for (Element element : elements) {
					totalDuration += element.duration;
				}

			} else {
				// A playlist with no elements returns -1.
				return -1;
			}
		} catch (Exception e) {
			// On a parse or read failure the sum so far is still returned, 0 when nothing was
			// read.
			LogUtils.e(TAG, e);
		} finally {
			FileUtils.closeQuietly(m3u8File_InputStream);
		}

		return Math.round(totalDuration) * 1000;
	}

	@Override
	public int checkM3U8(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return -1;
		}
		int bufferLen = 30, ret = -1;
		// Reads 30-byte chunks; the 14-character end marker may span two chunks, so the last full
		// chunk and the tail chunk are searched together.
		byte[] bufferArray = new byte[bufferLen];
		File m3u8File = new File(filePath);
		if (m3u8File != null && m3u8File.exists()) {
			InputStream readStream = null;
			try {
				readStream = new FileInputStream(m3u8File);
				ret = readStream.read(bufferArray);
				LogUtils.d(TAG, "checkM3U8 ret=" + ret);
				if (ret > 0) {
					String str = new String(bufferArray, "UTF-8");
					if (str.startsWith("#EXTM3U")) {
						LogUtils.d(TAG, "is m3u8");
						String str_ENDLIST = "#EXT-X-ENDLIST";
						byte[] bufferPreArray = new byte[bufferLen];

						if (ret > 0) {
							// Keep the last full chunk and the trailing partial chunk
							while (true) {
								System.arraycopy(bufferArray, 0,
										bufferPreArray, 0, ret);
								// Zeroing before each read means a short final read leaves NUL
								// bytes after the data, which are decoded along with it.
								Arrays.fill(bufferArray, (byte) 0);
								ret = readStream.read(bufferArray);
								if (ret < bufferLen) {
									break;
								}
							}

							// For a 75-byte file, reads return 30, 30, then 15; the previous chunk
							// holds bytes 30 to 59 and the tail holds 60 to 74.
							String str_pre = new String(bufferPreArray, "UTF-8");
							String str_after = null;
							if (ret > 0) {
								str_after = new String(bufferArray, "UTF-8");
								String str_total = str_pre + str_after;
								int inde = str_total.indexOf(str_ENDLIST);
								if (inde >= 0) {
									return 1;
								} else {
									return -1;
								}

							} else {
								// End of file fell on a chunk boundary, so only the last full
								// chunk is searched, trimmed first.
								str_pre = str_pre.trim();
								int in = str_pre.indexOf(str_ENDLIST);
								if (in >= 0) {
									return 1;
								} else {
									return -1;
								}
							}
						} else {
							return -1;
						}
					} else {
						LogUtils.d(TAG, "not m3u8");
						return 0; 
					}
				}
				return -1;
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				LogUtils.d(TAG, "not m3u8");
				return 0; 
			} finally {
				FileUtils.closeQuietly(readStream);
			}
		}
		return 0; 
	}

	/**
	 * 获取文件下载的目录
	 */
	public String getMediaDirPath() {
		// null until setMediaDirPath is called.
		return mVideoCacheDir;
	}
	
	public void setMediaDirPath(String mediaDirPath) {
		// The path is stored even when the folder cannot be created; that failure is only logged.
		mVideoCacheDir = mediaDirPath;
		if (!TextUtils.isEmpty(mVideoCacheDir)) {
			File videoCacheDirFile = new File(mVideoCacheDir);
			if (!videoCacheDirFile.exists()) {
				if (!videoCacheDirFile.mkdirs()) {
					LogUtils.d(TAG, "root cachedir cannt be created dir: " + mVideoCacheDir);
				}
			}
		}
	}

	@Override
	public long getDownloadSdcardFreeSpace(String downloadCacheDir) {
		// Returns 0 for a null or empty directory, which blocks preloading and starts
		// clearIfNoSpace.
		if (TextUtils.isEmpty(downloadCacheDir))
			return 0;

		return FileUtils.getSdcardFreeSpace(downloadCacheDir);
	}

	@Override
	public IHttpDownloader createDownloader(String url, long startPos, long endPos) {
		// The same URL is passed as both of the first two arguments.
		return new VideoCacheHttpDownloader(url, url, startPos, endPos);
	}
	
	public boolean isCacheUsing(String url) {
		// Asks the VideoManager singleton's video host; isNeedDelete keeps a folder while this
		// returns true.
		return VideoManager.getInstance().getVideoHost().isCacheUsing(url);
	}
}
