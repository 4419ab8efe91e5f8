/*
 * Robolectric tests of moving on to the next episode. One stores a drama of three episodes in the
 * module's data manager and advances by the next-episode button and by reaching the end; the other
 * gives the player a host lister that treats the other files of a folder as its episodes. media
 * registers each duration with ShadowMediaPlayer, and nextVideo runs the looper until the player
 * has switched URL and set its decode type, then waits for play. Each test also checks that
 * completion is reported only once the last video ends.
 */
package com.tencent.mtt.video;

import android.app.Activity;

import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.db.VideoDBHelper;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.VideoPlayerBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The next episode, by button and at completion, from the data manager and from a local folder. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Runs until the player has taken the next video (it then asks the device for a new surface), then until it plays. */
	static void nextVideo(H5VideoPlayer player, String video) throws Exception {
		// mDecodeType is private to VideoPlayerBase, so it is read by reflection; it being set
		// together with the new URL is the condition the loop waits for.
		Field decodeType = VideoPlayerBase.class.getDeclaredField("mDecodeType");
		decodeType.setAccessible(true);
		// At most 50 runs of 100 ms, about 5 s of looper time; if neither condition comes true,
		// untilPlaying still runs and does its own waiting.
		for (int i = 0; i < 50 && !(video.equals(player.mVideoUrl) && decodeType.get(player) != null); i++) {
			VideoPlayerExample.runLooper(100);
		}
		SystemEventsTest.untilPlaying(player);
	}

	static void media(String video, int durationMs) {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), info);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + video), info);
	}

	/** Stores an episode of a drama of videos (type 4), keyed by its video URL as the module keys them. */
	static H5VideoEpisodeInfo store(int subId, String video) {
		H5VideoDataManager data = VideoManager.getInstance().getH5VideoDataManager();
		H5VideoDramaInfo drama = new H5VideoDramaInfo();
		// Drama 7-1 of type 4, with max sub id and total count 3 to match the three episodes the
		// test stores.
		drama.mDramaId = "7-1";
		drama.mDramaType = 4;
		drama.mMaxSubId = 3;
		drama.mTotalCount = 3;
		data.insertDramaInfo(drama);
		H5VideoEpisodeInfo episode = new H5VideoEpisodeInfo();
		episode.mDramaId = "7-1";
		episode.mSubId = subId;
		// The episode id is made from the video URL by VideoDbUtils, the way the module keys
		// episodes.
		episode.mEpisodeId = VideoDbUtils.createEpisodeId(video);
		episode.mWebUrl = "http://127.0.0.1/drama/" + subId + ".html";
		episode.mVideoUrl = video;
		((VideoDBHelper) data.getVideoDbHelper()).insertEpisodeInfo(episode);
		// Returns the episode as read back from the data manager, not the object built here.
		return data.getEpisodeInfo("7-1", subId);
	}

	@Test
	public void playsNextEpisodes() throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		for (int i = 1; i <= 3; i++) {
			media("/tmp/ep" + i + ".mp4", 95000);
		}
		H5VideoEpisodeInfo first = store(1, "/tmp/ep1.mp4");
		store(2, "/tmp/ep2.mp4");
		store(3, "/tmp/ep3.mp4");
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		H5VideoPlayer player = (H5VideoPlayer) VideoManager.getInstance().createVideoPlayer(activity, proxy,
				new H5VideoInfo(), new FeatureSupport(8L));
		proxy.setVideoPlayer(player);
		player.playEpisode(first);
		SystemEventsTest.untilPlaying(player);
		assertEquals("/tmp/ep1.mp4", player.mVideoUrl);
		// Playing an episode puts the player in screen mode 102.
		assertEquals(102, player.getScreenMode());
		assertTrue(player.isPlaying());

		player.mMediaController.mPanelView.findViewById(39).performClick(); // the next-episode button
		nextVideo(player, "/tmp/ep2.mp4");
		assertEquals("/tmp/ep2.mp4", player.mVideoUrl);
		assertTrue(player.isPlaying());

		proxy.events.clear();
		// Seeking to 94700 of 95000 ms brings the end within the run; at that end the player moves
		// on to ep3 and reports no completion.
		player.seek(94700);
		nextVideo(player, "/tmp/ep3.mp4");
		assertEquals("/tmp/ep3.mp4", player.mVideoUrl);
		assertTrue(player.isPlaying());
		assertFalse(proxy.events.toString(), proxy.events.contains("completion"));

		// the last episode ends the play
		player.seek(94700);
		// At the last episode there is no next one, so the end reports completion and the URL
		// stays on ep3.
		PluginMedia.until(proxy.events, "completion");
		assertEquals("/tmp/ep3.mp4", player.mVideoUrl);
		assertTrue(proxy.events.toString(), proxy.events.contains("completion"));
	}

	/** The host's lister of local files: the videos of the folder, in name order. */
	static class FolderLister implements ILocalFileLister {
		List<File> files;
		int index = -1;

		public void findEpisodeInfoForLocalFile(String videoUrl) {
			// All files of the parent folder, sorted by name; with part0.mp4 and part1.mp4, part0
			// gets index 0 and part1 is next.
			File[] all = new File(videoUrl).getParentFile().listFiles();
			Arrays.sort(all);
			files = Arrays.asList(all);
			index = files.indexOf(new File(videoUrl));
		}

		public boolean fetchNextLocalInfo() {
			// True only after findEpisodeInfoForLocalFile found the file and it is not the last;
			// for example index 1 of 2 files gives false.
			return files != null && index >= 0 && index + 1 < files.size();
		}

		public H5VideoInfo getNextVideoInfo() {
			if (!fetchNextLocalInfo()) {
				return null;
			}
			H5VideoInfo info = new H5VideoInfo();
			info.mVideoUrl = files.get(index + 1).getPath();
			info.mWebTitle = files.get(index + 1).getName();
			return info;
		}

		public boolean isLocalFile() {
			return true;
		}

		/**
		 * Clearing the list makes fetchNextLocalInfo false, and getNextVideoInfo null, until the
		 * next find.
		 */
		public void reset() {
			files = null;
		}

		public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
			return null;
		}
	}

	@Test
	public void localFilesOfAFolderAreEpisodes() throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		String[] videos = new String[2];
		for (int i = 0; i < 2; i++) {
			videos[i] = dir.newFile("part" + i + ".mp4").getPath();
			media(videos[i], 1500);
		}
		final FolderLister lister = new FolderLister();
		// A dynamic proxy answers getLocalFileLister with the lister and every other method with
		// null.
		IH5VideoQbAbilityControllerHolder holder = (IH5VideoQbAbilityControllerHolder) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { IH5VideoQbAbilityControllerHolder.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getLocalFileLister") ? lister : null;
					}
				});
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = videos[0];
		info.mScreenMode = 102;
		H5VideoPlayer player = (H5VideoPlayer) VideoManager.getInstance().createVideoPlayer(activity, proxy, info,
				new FeatureSupport(512L));
		player.setQbAbilityHolder(holder);
		proxy.setVideoPlayer(player);
		proxy.setVideoInfo(info);
		player.play(info);
		SystemEventsTest.untilPlaying(player);
		// Each part lasts 1500 ms, so the end of part0 is reached and part1 taken without any
		// seek.
		nextVideo(player, videos[1]);
		assertEquals(videos[1], player.mVideoUrl);
		assertTrue(player.isPlaying());
		assertFalse(proxy.events.toString(), proxy.events.contains("completion"));
		PluginMedia.until(proxy.events, "completion");
		assertTrue(proxy.events.toString(), proxy.events.contains("completion"));
	}
}
