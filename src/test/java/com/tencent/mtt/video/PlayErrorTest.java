/*
 * Drives a fullscreen H5VideoPlayer under Robolectric into player errors and checks which resource
 * strings the error tips show, read by view id from the media controller's panel. startFullscreen
 * starts the module on Wi-Fi and registers the clip with ShadowMediaPlayer. It then creates and
 * plays the player through VideoManager, switches to mode 102 and keeps the panel in mPanel. Each
 * test must call startFullscreen first, because tip and destroyPlayer use the fields it sets.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An error from the player shows the error view's texts for its kind; retry plays again. */
@RunWith(RobolectricTestRunner.class)
public class PlayErrorTest {
	/**
	 * The URL is registered with ShadowMediaPlayer twice in the first test: first with media that
	 * fails, then, before the retry, with media that plays.
	 */
	private static final String URL = "http://127.0.0.1/clip.mp4";
	/**
	 * The four fields are set by startFullscreen and shared with tip and destroyPlayer.
	 */
	private Activity mActivity;
	private VideoPlayerExample.ExampleProxy mProxy;
	private H5VideoPlayer mPlayer;
	private VideoMediaControllerView mPanel;

	@Test
	public void playerErrorShowsItsTextsAndTheRetryTipPlaysAgain() {
		// A 5000 ms clip with no preparation delay.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// The error fires 1000 ms into playback; the 1500 ms looper run below goes past that
		// point.
		failing.scheduleErrorAtOffset(1000, 1, -1004);
		startFullscreen(failing);
		VideoPlayerExample.runLooper(1500);
		assertTrue(mProxy.events.contains("error"));
		assertEquals(TESResources.getString("video_unkown_error_message"), tip(13));
		assertEquals(TESResources.getString("video_download_so_failed_retry"), tip(14));
		// the network is back: the retry tip loads and plays the video again
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Events are counted before the click so that the sublist below holds only what the retry
		// caused, not the first play's events.
		int before = mProxy.events.size();
		mPanel.findViewById(14).performClick();
		// View 22 exists straight after the click, before the looper runs, so the click handler
		// adds it synchronously.
		assertNotNull(mPanel.findViewById(22));
		VideoPlayerExample.runLooper(500);
		List<String> after = mProxy.events.subList(before, mProxy.events.size());
		assertTrue(after.toString(), after.contains("prepared duration=5000 size=0x0") && after.contains("played"));
		assertTrue(mPlayer.isPlaying());
		assertNull(mPanel.findViewById(23));
	}

	@Test
	public void errorKindsGiveTheirTexts() {
		startFullscreen(new ShadowMediaPlayer.MediaInfo(5000, 0));
		// a format the player cannot play: no retry
		mPlayer.sendErrorToUI(202, -10202);
		VideoPlayerExample.runLooper(100);
		assertEquals(TESResources.getString("video_format_notsupport_error_message_left"), tip(13));
		assertFalse(mPanel.findViewById(14).isShown());
		// the decoder plug-in's download fails while the network is fine
		mPlayer.sendErrorToUI(201, 3);
		VideoPlayerExample.runLooper(100);
		assertEquals(TESResources.getString("video_download_so_failed_text"), tip(13));
		// a network error while offline
		setNetwork(null);
		mPlayer.sendErrorToUI(202, -10110);
		VideoPlayerExample.runLooper(100);
		assertEquals(TESResources.getString("video_nonetwork_message"), tip(13));
		assertEquals(TESResources.getString("video_download_so_failed_retry"), tip(14));
		// no space left on the SD card: three texts and the retry
		mPlayer.sendErrorToUI(202, -10114);
		VideoPlayerExample.runLooper(100);
		assertEquals(TESResources.getString("video_download_no_space_oneSD_left"), tip(13));
		// With three texts the retry tip is view 16, not 14.
		assertEquals(TESResources.getString("video_download_so_failed_retry"), tip(16));
	}

	/**
	 * Runs after each test and relies on startFullscreen having set mPlayer.
	 */
	@After
	public void destroyPlayer() {
		VideoManager.getInstance().destroyVideoPlayer(mPlayer);
	}

	/**
	 * The media is registered before play so the shadow player knows the URL. The proxy gets the
	 * player and info before play so it records every callback.
	 */
	private void startFullscreen(ShadowMediaPlayer.MediaInfo media) {
		mActivity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = URL;
		info.mWebUrl = "http://127.0.0.1/page.html";
		mProxy = new VideoPlayerExample.ExampleProxy(mActivity, 2, false);
		mPlayer = (H5VideoPlayer) VideoManager.getInstance().createVideoPlayer(mActivity, mProxy, info, new FeatureSupport());
		mProxy.setVideoPlayer(mPlayer);
		mProxy.setVideoInfo(info);
		mPlayer.play(info);
		VideoPlayerExample.runLooper(300);
		mPlayer.switchScreen(102);
		VideoPlayerExample.runLooper(200);
		// The panel is read after the switch and its looper run, so it is the panel used in mode
		// 102.
		mPanel = mPlayer.mMediaController.mPanelView;
		// View 34 toggles play and pause, so it is clicked only when the switch left the player
		// stopped.
		if (!mPlayer.isPlaying()) {
			mPanel.findViewById(34).performClick();
		}
	}

	private void setNetwork(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only changes what the shadow ConnectivityManager reports as the active network; null
		// means none.
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	private String tip(int id) {
		// Throws if the id is missing or is not a TextView.
		return ((TextView) mPanel.findViewById(id)).getText().toString();
	}
}
