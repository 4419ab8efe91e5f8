/*
 * Robolectric tests of how the video module's data manager keeps playback history, favourites and
 * drama episodes in its SQLite database, and how it reads the host's download table. setUp clears
 * two of the module's singletons by reflection and builds a fresh activity. Each test then calls
 * start with a Host, which hands the application context and host to the VideoManager singleton
 * and takes its data manager into mData. The helpers fill the database: play runs a real example
 * player, while visit and store write dramas and episodes directly. column and request read
 * results back.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataListener;
import com.tencent.mtt.video.browser.export.data.IVideoWupResolver;
import com.tencent.mtt.video.browser.export.data.VideoRequestBoby;
import com.tencent.mtt.video.browser.export.data.VideoWupRequester;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.db.VideoDBHelper;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoReceiverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** History, favourites and episodes in the module's SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class VideoDataTest {
	/**
	 * Rebuilt by setUp for each test; its application context is what start gives VideoManager and
	 * where the tests open databases.
	 */
	private Activity mActivity;
	/**
	 * Null until start runs, so every test calls start before touching it.
	 */
	private H5VideoDataManager mData;

	/** The browser of the example, which says what a video is (mFromWhere 2: a video url of its own). */
	static class Host extends VideoPlayerExample.ExampleHost {
		/**
		 * Returned by getVideoHostType; only downloadTableOfHostIsJoined changes it, to 3, and it
		 * must do so before start passes the host on.
		 */
		int mType = 1;

		Host(Activity activity) {
			super(activity);
		}

		@Override
		public void matchEpisodeInfo(H5VideoInfo videoInfo) {
			videoInfo.mFromWhere = 2;
		}

		@Override
		public int getVideoHostType() {
			return mType;
		}
	}

	@Before
	public void setUp() throws Exception {
		// singletons of the module that hold the app: each test has a new app with its own databases
		reset(H5VideoDataManager.class, "sInstance");
		reset(VideoReceiverManager.class, "instance");
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Sets a static field to null through reflection, private or not; it throws
	 * NoSuchFieldException if the class has no field of that name.
	 */
	private static void reset(Class<?> singleton, String name) throws Exception {
		Field instance = singleton.getDeclaredField(name);
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Sets the context before the host, then reads back the data manager; tests use mData only
	 * after this.
	 */
	private void start(Host host) {
		VideoManager.getInstance().setContext(mActivity.getApplicationContext());
		VideoManager.getInstance().setVideoHost(host);
		mData = VideoManager.getInstance().getH5VideoDataManager();
	}

	/**
	 * Collects the named column from the current position to the last row as strings, then closes
	 * the cursor, so a cursor passed in cannot be read again.
	 */
	private List<String> column(Cursor cursor, String name) {
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(name)));
		}
		cursor.close();
		return values;
	}

	/**
	 * The looper runs for 1500, more than the 1000 given to play, and completion must appear among
	 * the proxy's events after the player is destroyed.
	 */
	private void play(String video) {
		VideoPlayerExample.ExampleProxy proxy = new VideoPlayerExample.ExampleProxy(mActivity, 2, false);
		IH5VideoPlayer player = VideoPlayerExample.play(mActivity, proxy, video, 1000, new FeatureSupport());
		VideoPlayerExample.runLooper(1500);
		VideoManager.getInstance().destroyVideoPlayer(player);
		assertTrue(proxy.events.contains("completion"));
	}

	@Test
	public void playedVideosAreHistoryNewestFirst() {
		start(new Host(mActivity));
		Context app = mActivity.getApplicationContext();
		// A separate read-only connection, used only to list the module's tables; it is closed
		// before any video is played.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("qb_sdk_video.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// In LIKE, "_" matches any one character, so this picks names of "video" plus at least one
		// more character, sorted by name.
		assertEquals(Arrays.asList("video_drama", "video_drama_visit", "video_episode"), column(db.rawQuery(
				"SELECT name FROM sqlite_master WHERE name LIKE 'video_%' ORDER BY name", null), "name"));
		db.close();

		play("/tmp/a.mp4");
		play("/tmp/b.mp4");
		// b was played after a, so it comes first.
		assertEquals(Arrays.asList("/tmp/b.mp4", "/tmp/a.mp4"), column(mData.getHistoryVideosByTime(), "video_src_url"));

		// Row 0 is the newest entry, b, so only a should remain.
		mData.deleteHistory(column(mData.getHistoryVideosByTime(), "video_id").get(0));
		assertEquals(Arrays.asList("/tmp/a.mp4"), column(mData.getHistoryVideosByTime(), "video_src_url"));
		mData.clearHistroy();
		assertEquals(0, column(mData.getHistoryVideosByTime(), "video_src_url").size());
	}

	/**
	 * Stores a drama whose id is the video id plus "-4" (for example "fav" gives "fav-4") and
	 * makes its episode 1 the current one.
	 */
	private H5VideoEpisodeInfo visit(String videoId) {
		H5VideoDramaInfo drama = new H5VideoDramaInfo();
		drama.mDramaId = videoId + "-4";
		drama.mVideoId = videoId;
		drama.mDramaName = "drama " + videoId;
		drama.mDramaType = 1;
		mData.insertDramaInfo(drama);
		H5VideoEpisodeInfo episode = new H5VideoEpisodeInfo();
		episode.mVideoId = videoId;
		episode.mDramaId = drama.mDramaId;
		episode.mSubId = 1;
		mData.updateEpisodeToCurrent(episode, true);
		return episode;
	}

	@Test
	public void historyKeepsHundredNewestAndFavourites() throws Exception {
		start(new Host(mActivity));
		visit("fav");
		// fav becomes a favourite before the 101 later visits, so the cap must spare it.
		mData.chaseVideoLocal("fav", 0, null);
		visit("oldest");
		// Gives "oldest" an earlier time than all 100 visits that follow.
		Thread.sleep(5);
		for (int i = 0; i < 100; i++) {
			visit("v" + i);
		}
		List<String> history = column(mData.getHistoryVideosByTime(), "video_id");
		// 101 is v0 through v99 plus the favourite fav; "oldest" is the one entry pushed out,
		// which the null visit info then confirms.
		assertEquals(101, history.size());
		assertEquals("v99", history.get(0));
		assertTrue(history.contains("fav"));
		assertNull(mData.getVideoVisitInfo("oldest"));
	}

	@Test
	public void favouritesFollowChase() throws Exception {
		start(new Host(mActivity));
		H5VideoEpisodeInfo item = new H5VideoEpisodeInfo();
		item.mVideoId = "123";
		item.mDramaId = "123-4";
		item.mDramaName = "Show";
		item.mMaxVideoSubId = 20;

		mData.chaseVideo(item, null);
		assertTrue(mData.isFavoriteVideo("123"));
		assertEquals(Arrays.asList("Show"), column(mData.getFavoriteVideos(), "drama_name"));

		// The same item chased a second time is no longer a favourite, so chaseVideo toggles.
		mData.chaseVideo(item, null);
		assertFalse(mData.isFavoriteVideo("123"));
		assertEquals(0, column(mData.getFavoriteVideos(), "drama_name").size());

		// Mode 0 makes "123" a favourite again, with a time older than 456's because of the sleep
		// that follows.
		assertTrue(mData.chaseVideoLocal("123", 0, null));
		Thread.sleep(5);
		item.mVideoId = "456";
		item.mDramaId = "456-4";
		item.mDramaName = "Newer";
		mData.chaseVideo(item, null);
		assertEquals(Arrays.asList("Newer", "Show"), column(mData.getFavoriteVideos(), "drama_name"));
		// Mode 1 drops "123", leaving only Newer.
		assertTrue(mData.chaseVideoLocal("123", 1, null));
		assertFalse(mData.isFavoriteVideo("123"));
		assertEquals(Arrays.asList("Newer"), column(mData.getFavoriteVideos(), "drama_name"));
	}

	/** The host's resolver stores a drama of 50 episodes, 45 a page, when asked. */
	static class Resolver implements IVideoWupResolver {
		/**
		 * Counts requests, so the test can tell when the data manager went to the resolver instead
		 * of the database.
		 */
		int mAsked;

		public void requestVideoPageListNew(String webUrl, IVideoDataListener listener) {
			mAsked++;
			// Writes the drama straight into the module's database, then reports success with
			// error code 0.
			VideoDBHelper db = (VideoDBHelper) VideoManager.getInstance().getH5VideoDataManager().getVideoDbHelper();
			store(db, "77", 1, 50, 0);
			listener.onReqEpisodesCompleted(true, 0);
		}

		public void syncFavoriteVideoes() {
		}

		public void sendWupRequest(VideoWupRequester requester) {
		}

		public String getLiveName(int cpId, Long liveId) {
			return null;
		}
	}

	/**
	 * Episodes run from 1 to count, 45 to a page: (i - 1) / 45 + 1 puts 45 on page 1 and 46 on
	 * page 2. A taskId above 0 gives episode i the task taskId + i - 1, so 5 yields 5 and 6; 0
	 * leaves every task id 0.
	 */
	static void store(VideoDBHelper db, String videoId, int dramaType, int count, int taskId) {
		H5VideoDramaInfo drama = new H5VideoDramaInfo();
		drama.mDramaId = videoId + "-4";
		drama.mVideoId = videoId;
		drama.mDramaType = dramaType;
		drama.mMaxSubId = count;
		drama.mTotalCount = count;
		drama.mListItemShowType = 1;
		db.insertDramInfo(drama);
		for (int i = 1; i <= count; i++) {
			H5VideoEpisodeInfo episode = new H5VideoEpisodeInfo();
			episode.mDramaId = drama.mDramaId;
			episode.mSubId = i;
			episode.mWebUrl = "http://127.0.0.1/" + videoId + "/" + i;
			episode.mEpisodeId = VideoDbUtils.createEpisodeId(episode.mWebUrl);
			episode.mEpisodePageNo = (i - 1) / 45 + 1;
			episode.mTaskId = taskId > 0 ? taskId + i - 1 : 0;
			db.insertEpisodeInfo(episode);
		}
	}

	/**
	 * Returns whatever done holds when requestEpisodes returns, so it is true only if the listener
	 * already reported success.
	 */
	private boolean request(String webUrl, int mode, boolean force) {
		final VideoRequestBoby body = new VideoRequestBoby();
		body.mWebUrl = webUrl;
		body.mReqMode = mode;
		final boolean[] done = new boolean[1];
		mData.requestEpisodes(new IVideoDataListener() {
			public void onReqEpisodesCompleted(boolean success, int errorCode) {
				done[0] = success;
			}

			public VideoRequestBoby getReqBody() {
				return body;
			}
		}, force);
		return done[0];
	}

	@Test
	public void episodesFromResolverArePagedAndFound() {
		start(new Host(mActivity));
		Resolver resolver = new Resolver();
		mData.setWupResolver(resolver);
		String url7 = "http://127.0.0.1/77/7";
		// The first request for the url goes to the resolver once, forced or not by
		// shouldForceNetWorkReq.
		assertTrue(request(url7, 0, mData.shouldForceNetWorkReq(url7, null)));
		assertEquals(1, resolver.mAsked);

		H5VideoEpisodeInfo episode = mData.getEpisodeInfo(url7);
		assertEquals(7, episode.mSubId);
		assertEquals("77", episode.mVideoId);
		// 50 is the count that store wrote as the drama's maximum sub id.
		assertEquals(50, episode.mMaxVideoSubId);
		assertEquals("http://127.0.0.1/77/46", mData.getEpisodeInfo("77-4", 46).mWebUrl);
		assertEquals(50, mData.getNewestSubId(url7));
		assertEquals("http://127.0.0.1/77/50", mData.getNewestEpisode("77", 50).mWebUrl);

		// Episode 7 is on page 1, so 45 rows come back, starting at sub id 1.
		Cursor page = mData.getEpisodes("77-4", 7, true);
		assertEquals(45, page.getCount());
		page.moveToFirst();
		assertEquals(1, mData.cursorToEpisodeInfo(page).mSubId);
		page.close();
		// Episode 48 is on page 2, which holds 46 to 50; with false the rows come newest first, so
		// sub id 50 leads.
		page = mData.getEpisodes("77-4", 48, false);
		assertEquals(5, page.getCount());
		page.moveToFirst();
		assertEquals(50, mData.cursorToEpisodeInfo(page).mSubId);
		page.close();

		// the next page is local from episode 7, and asked of the resolver from episode 48
		assertTrue(request(url7, 2, false));
		// Still 1, so the next page was read from the database.
		assertEquals(1, resolver.mAsked);
		request("http://127.0.0.1/77/48", 2, false);
		// The count reaches 2 here, so this request went to the resolver.
		assertEquals(2, resolver.mAsked);
	}

	@Test
	public void downloadTableOfHostIsJoined() {
		Context app = mActivity.getApplicationContext();
		// Built before start, as the host's "database" with a download table; it holds only task
		// 5, in status 3.
		SQLiteDatabase hostDb = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database"), null);
		hostDb.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY, url TEXT, status INTEGER, file_folder TEXT, "
				+ "file_name TEXT, flags INTEGER)");
		hostDb.execSQL("INSERT INTO download (id, url, status) VALUES (5, 'http://127.0.0.1/a.mp4', 3)");
		hostDb.close();
		Host host = new Host(mActivity);
		host.mType = 3;
		start(host);
		VideoDBHelper db = (VideoDBHelper) mData.getVideoDbHelper();
		// Episode 1 gets task 5 and episode 2 gets task 6, which has no download row.
		store(db, "88", 1, 2, 5);

		// Status 3 comes from the joined download row of task 5.
		assertEquals(3, mData.getEpisodeInfo(5).mTaskStatus);
		mData.refreshEpisodeDownloadTask();
		assertEquals(5, mData.getEpisodeInfo("88-4", 1).mTaskId);
		// After the refresh, episode 2's task 6, which has no download row, becomes 0, while
		// episode 1 keeps task 5.
		assertEquals(0, mData.getEpisodeInfo("88-4", 2).mTaskId);
	}
}
