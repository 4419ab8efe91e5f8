/*
 * Tests the module's video cache manager against VideoSite, a real HTTP server on a loopback port.
 * Each test creates a task with createCacheTask, registers it with putCacheTask, makes an Owner
 * its master and starts it. It then pulls bytes through read the way a decoder calls fillBuffer.
 * waitFor runs the main looper until an Owner event or a file-system state appears. Cache data
 * goes under the host's cache directory, in a folder named by a dot plus the URL's MD5, and the
 * site's request log shows which byte ranges were fetched.
 */
package com.tencent.mtt.video;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wc.WonderCacheTaskConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video cache over HTTP from a small video site on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
	private VideoSite mSite;
	private IWonderCacheTaskMgr mMgr;
	/**
	 * The host's video cache directory. Tasks are created in it, and cache folders and final files
	 * are looked for under it.
	 */
	private String mCacheDir;

	@Before
	public void setUp() throws IOException {
		// The module is started before each test reads the manager and host from VideoManager.
		VideoPlayerExample.startModule();
		mMgr = VideoManager.getInstance().getWonderCacheMgr();
		mCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
		// Each test gets a new site on a fresh port, and tearDown stops its server and threads.
		mSite = new VideoSite();
	}

	@After
	public void tearDown() {
		mSite.stop();
	}

	@Test
	public void mp4CachedInSegmentsAndRenamed() throws Exception {
		// The clip is 1.5 MB, so half is 786432 bytes and the first seek lands mid-file.
		byte[] clip = mSite.put("/clip.mp4", 1536 * 1024);
		String url = mSite.url("/clip.mp4");
		Owner player = new Owner();
		IWonderCacheTask task = startTask(url, "clip.mp4", 0, player);
		int half = clip.length / 2;
		// Reading from the middle first makes the cache ask for a range from half to the end,
		// which the request log must show.
		task.seek(0, half, 0);
		assertArrayEquals(Arrays.copyOfRange(clip, half, clip.length), read(task, Integer.MAX_VALUE));
		// Seeking back to 0 must give the whole clip, with the head fetched after the tail.
		task.seek(0, 0, 0);
		assertArrayEquals(clip, read(task, Integer.MAX_VALUE));
		assertTrue(mSite.requests.toString(), mSite.requested("/clip.mp4 bytes=" + half + "-"));
		// With a final name given, completion reports true, the hidden folder goes away and
		// clip.mp4 in the cache directory holds the whole clip.
		waitFor(player.has("completion true"));
		waitFor(gone(cacheFolder(url)));
		assertArrayEquals(clip, Files.readAllBytes(new File(mCacheDir, "clip.mp4").toPath()));
	}

	@Test
	public void hlsVariantSegmentsAndLocalPlaylist() throws Exception {
		// The master lists two variants, but only high/ is served, and no request under /hls/low/
		// may be made. The cache must therefore pick the variant with bandwidth 1200000.
		mSite.put("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=400000\nlow/index.m3u8\n"
				+ "#EXT-X-STREAM-INF:BANDWIDTH=1200000,CODECS=\"avc1.4d401f,mp4a.40.2\"\nhigh/index.m3u8\n");
		byte[] playlist = mSite.put("/hls/high/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:3.5,\nseg0.ts\n"
				+ "#EXTINF:3.5,\nseg1.ts\n#EXTINF:2.25,\nseg2.ts\n#EXT-X-ENDLIST\n");
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[][] ts = new byte[3][];
		for (int i = 0; i < 3; i++) {
			// Segment sizes are 102400, 102401 and 102402. Because put seeds its data by size,
			// each segment's bytes differ.
			ts[i] = mSite.put("/hls/high/seg" + i + ".ts", 100 * 1024 + i);
			all.write(ts[i]);
		}
		String url = mSite.url("/hls/master.m3u8");
		Owner player = new Owner();
		IWonderCacheTask task = startTask(url, "clip.m3u8", 1, player);
		// Seek index -1 yields the variant playlist as served. Index 0 yields all three segments
		// back to back, and index 2 yields only the last one.
		task.seek(-1, 0, 0);
		assertArrayEquals(playlist, read(task, Integer.MAX_VALUE));
		task.seek(0, 0, 0);
		assertArrayEquals(all.toByteArray(), read(task, Integer.MAX_VALUE));
		task.seek(2, 0, 0);
		// Only 1000 bytes are read before the pause, and the rest must follow with nothing lost or
		// repeated.
		assertArrayEquals(Arrays.copyOf(ts[2], 1000), read(task, 1000));
		Thread.sleep(200); // the decoder works on what it read
		assertArrayEquals(Arrays.copyOfRange(ts[2], 1000, ts[2].length), read(task, Integer.MAX_VALUE));
		assertFalse(mSite.requested("/hls/low/"));
		waitFor(player.has("completion true"));
		File local = new File(mCacheDir, "clip.m3u8");
		List<String> lines = Files.readAllLines(local.toPath());
		for (int i = 0; i < 3; i++) {
			File cached = new File(cacheFolder(url), i + ".ts");
			assertTrue(lines.toString(), lines.contains("file://" + cached.getAbsolutePath()));
			assertArrayEquals(ts[i], Files.readAllBytes(cached.toPath()));
		}
		assertEquals(1, mMgr.checkM3U8(local.getPath()));
		// 3.5 + 3.5 + 2.25 = 9.25 s is reported as 9000 ms, so the whole-second total is what is
		// returned.
		assertEquals(9000, mMgr.getM3U8TotalDuration(local.getPath()));
	}

	@Test
	public void preloadStopsAfterItsSizeLimit() throws Exception {
		// 8 MB is well past the preload limit. The stat must end at 2 MB or more but below the
		// whole clip.
		byte[] clip = mSite.put("/next.mp4", 8 * 1024 * 1024);
		final String url = mSite.url("/next.mp4");
		mMgr.preloadVideo(url, "VideoCacheTest", false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Preload is done when the stat has an end time and the task is no longer
				// registered under the URL.
				return mMgr.getPreloadStat(url).endtime > 0 && mMgr.findWonderCacheTask(url) == null;
			}
		});
		IWonderCacheTaskMgr.PreloadStat stat = mMgr.getPreloadStat(url);
		// viodeType 0 is the type these tests give mp4 tasks.
		assertEquals(0, stat.viodeType);
		assertTrue(stat.preloadSize >= 2 * 1024 * 1024 && stat.preloadSize < clip.length);
		WonderCacheTaskConfig config = new WonderCacheTaskConfig();
		// A partial preload still leaves config.dat, holding the full content length learned from
		// the site.
		assertTrue(config.readConfigFile(new File(cacheFolder(url), "config.dat")));
		assertEquals(clip.length, config.mContentLength);
		// Rolling back must drop the stat and delete the cache folder.
		mMgr.rollbackPreDownload(url);
		assertEquals(null, mMgr.getPreloadStat(url));
		assertFalse(cacheFolder(url).exists());
	}

	@Test
	public void readBackFromMemoryThenFromDisk() throws Exception {
		byte[] clip = mSite.put("/clip.mp4", 300 * 1024);
		String url = mSite.url("/clip.mp4");
		Owner player = new Owner();
		// Type -1 with no final name: the task reports -1 as its type and serves reads and a seek
		// without a disk cache for the URL.
		IWonderCacheTask memory = startTask(url, null, -1, player);
		assertEquals(-1, memory.getVideoType());
		assertArrayEquals(Arrays.copyOf(clip, 1000), read(memory, 1000));
		memory.seek(0, 200000, 0);
		assertArrayEquals(Arrays.copyOfRange(clip, 200000, clip.length), read(memory, Integer.MAX_VALUE));
		// Stopping releases the owner, and cacheWhole then fills a disk cache for the same URL.
		memory.stop(player);
		cacheWhole(url, clip);
		// The request count before the second task must not change. The task created with -1 must
		// report type 0 and serve 5000 onward from cached segments alone.
		int requests = mSite.requests.size();
		IWonderCacheTask disk = startTask(url, null, -1, player);
		assertEquals(0, disk.getVideoType());
		disk.seek(0, 5000, 0);
		assertArrayEquals(Arrays.copyOfRange(clip, 5000, clip.length), read(disk, Integer.MAX_VALUE));
		assertEquals(requests, mSite.requests.size());
	}

	@Test
	public void transferCacheKeepsTheStartAndTheReadPosition() throws Exception {
		byte[] clip = mSite.put("/clip.mp4", 3 * 1024 * 1024);
		String url = mSite.url("/clip.mp4");
		cacheWhole(url, clip);
		// A sibling of the cache directory, made canonical so the path holds no "..".
		String dest = new File(mCacheDir, "../moved").getCanonicalPath();
		// 2621440 bytes is 2.5 MB. The transfer keeps the 2 MB segment at 0 and 524288 bytes of
		// the segment that starts at 2097152.
		mMgr.transferCache(url, mCacheDir, dest, 2621440);
		File moved = new File(dest, "." + Md5Utils.getMD5(url));
		assertEquals(2097152, new File(moved, "0.seg").length());
		assertEquals(524288, new File(moved, "2097152.seg").length());
		// After the log is cleared, the moved cache may fetch only bytes 2621440–3145727, the last
		// 524288 bytes of the 3 MB clip.
		mSite.requests.clear();
		Owner player = new Owner();
		IWonderCacheTask task = mMgr.createCacheTask(url, null, dest, 0);
		mMgr.putCacheTask(url, task);
		task.setAsMaster(player);
		task.start();
		assertArrayEquals(clip, read(task, Integer.MAX_VALUE));
		assertEquals("[/clip.mp4 bytes=2621440-3145727]", mSite.requests.toString());
	}

	@Test
	public void clearDeletesOnlyOldCachesNotInUse() throws Exception {
		String[] urls = new String[3];
		for (int i = 0; i < 3; i++) {
			urls[i] = mSite.url("/clip" + i + ".mp4");
			cacheWhole(urls[i], mSite.put("/clip" + i + ".mp4", 100 * 1024));
		}
		// A started task on urls[1] marks that cache as in use.
		startTask(urls[1], null, 0, new Owner());
		// The time is set three hours back. urls[0] and urls[1] become old, and urls[2] stays
		// recent.
		long old = System.currentTimeMillis() - 3 * 3600 * 1000;
		cacheFolder(urls[0]).setLastModified(old);
		cacheFolder(urls[1]).setLastModified(old);
		mMgr.clear();
		// clear runs on a thread whose name contains WonderCahceCleaner, so the test waits until
		// no such thread remains.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getName().contains("WonderCahceCleaner")) {
						return false;
					}
				}
				return true;
			}
		});
		// Only the old cache with no task may be deleted.
		assertFalse(cacheFolder(urls[0]).exists());
		assertTrue(cacheFolder(urls[1]).exists());
		assertTrue(cacheFolder(urls[2]).exists());
	}

	@Test
	public void checkM3U8AndTotalDuration() throws Exception {
		StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:11\n");
		for (int i = 0; i < 6; i++) {
			// Six segments of 10.4 s make 62.4 s, which getM3U8TotalDuration reports as 62000.
			playlist.append("#EXTINF:10.4,\nhttp://127.0.0.1/video/segment-").append(i).append(".ts\n");
		}
		File vod = write("vod.m3u8", playlist + "#EXT-X-ENDLIST\n");
		// The same playlist without #EXT-X-ENDLIST must read as live (-1), and a non-playlist or
		// missing file gives 0.
		File live = write("live.m3u8", playlist.toString());
		File mp4 = write("clip.mp4", "ftypisom");
		assertEquals(1, mMgr.checkM3U8(vod.getPath()));
		assertEquals(-1, mMgr.checkM3U8(live.getPath()));
		assertEquals(0, mMgr.checkM3U8(mp4.getPath()));
		assertEquals(0, mMgr.checkM3U8(mCacheDir + "/missing.m3u8"));
		assertEquals(62000, mMgr.getM3U8TotalDuration(vod.getPath()));
		// A playlist with no segments gives -1.
		assertEquals(-1, mMgr.getM3U8TotalDuration(write("empty.m3u8", "#EXTM3U\n").getPath()));
	}

	@Test
	public void harmlessMistakesTakeTheErrorPath() throws Exception {
		// Without #EXT-X-ENDLIST this playlist is live, so the task must report error 11, fail and
		// fetch no segment.
		mSite.put("/live/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nseg0.ts\n");
		Owner player = new Owner();
		IWonderCacheTask live = startTask(mSite.url("/live/index.m3u8"), "live.m3u8", 1, player);
		waitFor(player.has("error 11"));
		assertEquals(IWonderCacheTask.TaskState.State_Failed, live.getState());
		assertFalse(mSite.requested("/live/seg0.ts"));

		// With ranges off, the site answers every Range request with 416 and leaves out
		// Accept-Ranges.
		mSite.ranges = false;
		byte[] clip = mSite.put("/clip.mp4", 200 * 1024);
		Owner other = new Owner();
		IWonderCacheTask memory = startTask(mSite.url("/clip.mp4"), null, 2, other);
		assertArrayEquals(clip, read(memory, Integer.MAX_VALUE));
		// A full read still works, but resume is not supported, and a seek to 1000 needs a range,
		// so it must end in error 10.
		assertFalse(memory.isSupportResume());
		memory.seek(0, 1000, 0);
		waitFor(other.has("error 10"));
		assertEquals(IWonderCacheTask.TaskState.State_Failed, memory.getState());
	}

	/**
	 * A memory task hands over the clip whole across pauses, and one that failed, revived when the
	 * phone moves to a mobile network, downloads the rest when the player resumes it.
	 */
	@Test
	public void memoryTaskPausesAndRevives() throws Exception {
		// At about 3 MB/s the download takes around a second, so the pauses fall mid-download.
		byte[] clip = mSite.put("/clip.mp4", 3 * 1024 * 1024);
		IWonderCacheTask task = startTask(mSite.url("/clip.mp4"), null, 2, new Owner());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		got.write(read(task, 1000));
		// Two pause/resume pairs come between partial reads. The joined bytes must equal the clip,
		// so nothing that arrived during a pause may be lost or repeated.
		for (int i = 0; i < 2; i++) {
			Thread.sleep(100); // more arrives than the player has read
			task.pause(false);
			task.resume(false);
			got.write(read(task, 300000));
		}
		got.write(read(task, Integer.MAX_VALUE));
		assertArrayEquals(clip, got.toByteArray());

		// The same failure as in harmlessMistakesTakeTheErrorPath: a seek on a site without ranges
		// ends in error 10.
		mSite.ranges = false;
		byte[] other = mSite.put("/other.mp4", 200 * 1024);
		Owner player = new Owner();
		IWonderCacheTask failed = startTask(mSite.url("/other.mp4"), null, 2, player);
		failed.seek(0, 1000, 0);
		waitFor(player.has("error 10"));
		// Ranges are turned back on, and a connectivity broadcast on a 4g network must revive the
		// failed task so that resume reads from 1000 to the end.
		mSite.ranges = true;
		VideoPlayerExample.network("4g");
		VideoManager.getInstance().onBroadcastReceived(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		failed.resume(false);
		assertArrayEquals(Arrays.copyOfRange(other, 1000, other.length), read(failed, Integer.MAX_VALUE));
	}

	/** A config rewritten with fewer segments reads back with just those. */
	@Test
	public void configRewrittenShorter() throws Exception {
		// Written straight into the cache directory, not into a task folder.
		File file = new File(mCacheDir, "config.dat");
		WonderCacheTaskConfig config = new WonderCacheTaskConfig();
		config.mUrl = mSite.url("/clip.mp4");
		for (int i = 0; i < 3; i++) {
			WonderCacheTaskConfig.SegmentConfig segment = new WonderCacheTaskConfig.SegmentConfig();
			segment.filename = i + ".seg";
			config.mSegments.add(segment);
		}
		assertTrue(config.writeConfigFile(file));
		// Segments 1 and 2 are dropped and the same file is rewritten. The read must show no
		// entries left over from the longer write.
		config.mSegments.subList(1, 3).clear();
		assertTrue(config.writeConfigFile(file));
		WonderCacheTaskConfig read = new WonderCacheTaskConfig();
		assertTrue(read.readConfigFile(file));
		assertEquals(1, read.mSegments.size());
		assertEquals("0.seg", read.mSegments.get(0).filename);
	}

	/**
	 * A space in a URL's path reaches the site as %20, and an HLS URL that stays malformed after
	 * escaping gives a failed task.
	 */
	@Test
	public void urlsWithSpacesAndBadEscapes() throws Exception {
		// The site matches on the decoded request path, so the file is found only if the cache
		// sent the space escaped as %20.
		byte[] clip = mSite.put("/a b.mp4", 100 * 1024);
		assertArrayEquals(clip, read(startTask(mSite.url("/a b.mp4"), null, 2, new Owner()), Integer.MAX_VALUE));
		// %zz is not a valid escape, so an HLS task (type 1) for this URL must be failed as soon
		// as it is created.
		IWonderCacheTask bad = mMgr.createCacheTask(mSite.url("/a%zz b.m3u8"), "bad.m3u8", mCacheDir, 1);
		assertEquals(IWonderCacheTask.TaskState.State_Failed, bad.getState());
	}

	/** Caches url without a final name, reads it all back and lets it go, as a player does. */
	private void cacheWhole(String url, byte[] clip) throws Exception {
		// Type 0 with no final name: completion reports false and the data stays in the hidden
		// cache folder for later tasks to reuse.
		Owner player = new Owner();
		IWonderCacheTask task = startTask(url, null, 0, player);
		assertArrayEquals(clip, read(task, Integer.MAX_VALUE));
		waitFor(player.has("completion false"));
		task.stop(player);
	}

	private File write(String name, String text) throws IOException {
		File file = new File(mCacheDir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static Callable<Boolean> gone(final File file) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !file.exists();
			}
		};
	}

	private IWonderCacheTask startTask(String url, String fileName, int type, Owner owner) {
		// The order is the same each time: create in the cache directory, register under the URL,
		// make the owner master, then start.
		IWonderCacheTask task = mMgr.createCacheTask(url, fileName, mCacheDir, type);
		mMgr.putCacheTask(url, task);
		task.setAsMaster(owner);
		task.start();
		return task;
	}

	private File cacheFolder(String url) {
		// A cache folder is a hidden directory named "." plus the MD5 of the URL.
		return new File(mCacheDir, "." + Md5Utils.getMD5(url));
	}

	/** Reads as the decoder does: fillBuffer until len bytes or the end, waiting while it answers 0. */
	private static byte[] read(IWonderCacheTask task, int len) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		long deadline = System.currentTimeMillis() + 10000;
		while (out.size() < len) {
			// Each call asks for at most 8192 bytes and never more than is still wanted, so
			// read(task, 1000) stops at exactly 1000.
			int n = task.fillBuffer(buf, 0, Math.min(buf.length, len - out.size()));
			if (n > 0) {
				out.write(buf, 0, n);
			} else if (n < 0) {
				break;
			} else {
				assertTrue("read timed out at " + out.size(), System.currentTimeMillis() < deadline);
				Thread.sleep(10);
			}
		}
		return out.toByteArray();
	}

	/** Waits up to 10 s, running the main looper, until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Idling runs what has been posted to the main looper, such as owner callbacks, while
			// the test thread waits.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A player's side of a cache task: what the task tells it. */
	static class Owner implements IWonderCacheTaskOwner {
		/**
		 * The list is synchronized because task callbacks may add to it from other threads while
		 * has polls it.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		Callable<Boolean> has(final String event) {
			return new Callable<Boolean>() {
				public Boolean call() {
					return events.contains(event);
				}
			};
		}

		public void onCacheProgress(IWonderCacheTask task, int progress, long downloadedSize, int bufferedPercent) {
		}

		public void onCacheCompletion(IWonderCacheTask task, long downloadedBytes, long totalBytes, boolean isBuffered) {
			// The logged isBuffered is true for tasks with a final name and false for cacheWhole's
			// tasks, as the tests wait for.
			events.add("completion " + isBuffered);
		}

		public void onCacheInfo(IWonderCacheTask task) {
		}

		public void onCacheError(IWonderCacheTask task, int errorCode, String errorInfo) {
			events.add("error " + errorCode);
		}

		public String getUA() {
			return "VideoCacheTest";
		}

		public boolean getPrivateBrowsing(String url) {
			return false;
		}

		public int getPriority() {
			return 2;
		}

		public boolean supportParallelDownload() {
			return false;
		}

		public boolean canMemoryCache() {
			return true;
		}
	}

	/**
	 * A video site on 127.0.0.1: serves its files at about 3 MB/s, with byte ranges unless told
	 * not to (then it answers a Range request with 416), and logs each request's path and Range.
	 */
	static class VideoSite implements HttpHandler {
		/**
		 * Files are keyed by decoded request path.
		 */
		final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		/**
		 * Each entry is "path range", with "null" when there is no Range header. For example:
		 * "/clip.mp4 bytes=786432-".
		 */
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		volatile boolean ranges = true;
		private final HttpServer mServer;
		private final ExecutorService mThreads = Executors.newCachedThreadPool();

		VideoSite() throws IOException {
			// Port 0 picks a free port, and url reads it back.
			mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			mServer.createContext("/", this);
			mServer.setExecutor(mThreads);
			mServer.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
		}

		byte[] put(String path, int size) {
			byte[] data = new byte[size];
			// The content depends only on size, so equal sizes give equal bytes.
			new Random(size).nextBytes(data);
			files.put(path, data);
			return data;
		}

		byte[] put(String path, String text) {
			byte[] data = text.getBytes();
			files.put(path, data);
			return data;
		}

		boolean requested(String prefix) {
			// Iterating over a synchronized list needs its lock.
			synchronized (requests) {
				for (String request : requests) {
					if (request.startsWith(prefix)) {
						return true;
					}
				}
			}
			return false;
		}

		void stop() {
			mServer.stop(0);
			mThreads.shutdownNow();
		}

		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				String range = ex.getRequestHeaders().getFirst("Range");
				requests.add(path + " " + range);
				byte[] data = files.get(path);
				if (data == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4");
				int from = 0;
				int to = data.length - 1;
				if (range != null) {
					// Only "bytes=from-" or "bytes=from-to" is accepted. Any other form, a start
					// at or past the end, or ranges turned off gets 416.
					Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
					if (!ranges || !m.matches() || Long.parseLong(m.group(1)) >= data.length) {
						ex.sendResponseHeaders(416, -1);
						return;
					}
					from = Integer.parseInt(m.group(1));
					if (m.group(2).length() > 0) {
						// An end past the file is clipped to the last byte. For example,
						// bytes=0-999999 on 1000 bytes serves 0 to 999.
						to = (int) Math.min(to, Long.parseLong(m.group(2)));
					}
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				}
				if (ranges) {
					ex.getResponseHeaders().set("Accept-Ranges", "bytes");
				}
				// The length is to + 1 - from, for example 524288 for bytes=2621440-3145727.
				ex.sendResponseHeaders(range != null ? 206 : 200, to + 1 - from);
				OutputStream out = ex.getResponseBody();
				// Writing 16384 bytes per 5 ms sleep throttles the site, which keeps downloads in
				// flight while tests seek, pause and stop.
				for (int p = from; p <= to; p += 16384) {
					out.write(data, p, Math.min(16384, to + 1 - p));
					out.flush();
					Thread.sleep(5);
				}
			} catch (IOException e) {
				// the cache stopped reading
			} catch (InterruptedException e) {
				// the site shuts down
			} finally {
				// Closing in finally ends every exchange, including 404 and 416 replies and broken
				// writes.
				ex.close();
			}
		}
	}
}
