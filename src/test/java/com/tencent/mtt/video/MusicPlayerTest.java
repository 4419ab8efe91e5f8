/*
 * Plays one short clip twice: first by the system player from a local file, then through the
 * plug-in from a local HTTP server on 3G. It then loads a text file as music and expects an error.
 * The host callback records events as strings and drives plug-in loading, calling loadOrDownlad(1)
 * when asked to download and loadOrDownlad(2) after a failed prepare. The play helper waits on the
 * events list between its steps.
 */
package com.tencent.mtt.video;


import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The reader's music through the system player, and through WonderPlayer after the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Read by the asserts; seek positions are rounded down to hundreds, so 734 is recorded as
	 * "seek 700".
	 */
	final List<String> events = new ArrayList<String>();
	IMusicPlayer music;

	/** The host's reader: on 3G it first tries the installed plug-in, and downloads it when there is none. */
	final IMusicEvent host = new IMusicEvent() {
		public void onMusicPrepare() { events.add("prepare"); }
		public void onMusicCompletion() { events.add("completion"); }
		public void onMusicBufferingUpdate(int percent) { events.add("buffering"); }
		public void onMusicError(int what, int extra) { events.add("error " + what); }
		public void onMusicSeekCompletion(int position) { events.add("seek " + position / 100 * 100); }
		public void onPrepareFinished(int result, int errorCode) {
			events.add("plugin " + result + "," + errorCode);
			// A non-zero result, such as the 1 with code 4 seen before any plug-in exists, starts
			// a load with 2.
			if (result != 0) {
				music.loadOrDownlad(2);
			}
		}
		public void onDownloadWillStart() { }
		public void onDownloadStart(int contentLength) { events.add("download"); }
		public void onDownloadProgress(int currentWrote) { }
		public void onNeedDownloadWonderPlayer(String ext, String size, boolean isUpdate) {
			events.add("ask " + ext);
			music.loadOrDownlad(1);
		}
	};

	@Test
	public void playsWithSystemAndWonderPlayer() throws Exception {
		VideoPlayerExample.startModule();
		VideoPlayerExample.network("3g");
		PluginMedia.usePluginFolder();
		// A 1200 ms clip of 200 KB, served later from the temporary folder.
		String song = PluginMedia.mp4(dir.newFile("song.m4a"), 1200, 0, 0, 200 * 1024).getPath();
		PluginMedia.text(dir.newFile("bad.m4a"), "not music");
		String site = PluginMedia.serve(dir.getRoot());
		// The system player needs shadow media info for the local path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1200, 0));

		play(song, false);
		assertEquals("[prepare, seek 700, completion]", events.toString());
		events.clear();
		play(site + "/song.m4a", true);
		// The first four events show the plug-in asked for, failing, downloaded and then ready, in
		// that order.
		assertEquals("[ask m4a, plugin 1,4, download, plugin 0,0]", events.subList(0, 4).toString());
		assertTrue(events.toString(), events.containsAll(Arrays.asList("prepare", "buffering", "seek 700")));
		assertEquals("completion", events.get(events.size() - 1));
		events.clear();
		music = VideoManager.getInstance().createMusicPlayer(RuntimeEnvironment.getApplication());
		music.setEvent(host);
		music.setMusicPath(site + "/bad.m4a");
		music.preLoad(true);
		// The text file is expected to fail with error -10202.
		PluginMedia.until(events, "error -10202");
		assertTrue(events.toString(), events.contains("error -10202"));
	}

	void play(String path, boolean wonder) {
		music = VideoManager.getInstance().createMusicPlayer(RuntimeEnvironment.getApplication());
		music.setEvent(host);
		music.setMusicPath(path);
		music.preLoad(wonder);
		PluginMedia.until(events, "prepare");
		// Plays 300 ms, pauses and seeks to 700 ms, then plays on until completion.
		music.start();
		VideoPlayerExample.runLooper(300);
		music.pause();
		music.seekTo(700);
		PluginMedia.until(events, "seek 700");
		music.start();
		PluginMedia.until(events, "completion");
		music.stop();
		music.release();
	}
}
