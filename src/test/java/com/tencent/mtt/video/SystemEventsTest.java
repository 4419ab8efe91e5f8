/*
 * Checks that system and process events stop a playing player and release its wake lock: trim
 * memory, audio focus loss, screen off, a ringing call and the activity's pause. A first player,
 * flagged as hardware accelerated and built through VideoManager directly, must attach a new
 * surface texture when reactivated after a complete trim. A second player, made by
 * VideoPlayerExample.play, is replayed before each event in turn. Each step waits with
 * untilPlaying, and the activity is destroyed at the end of each part.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** System events, trim memory and the wake lock. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
	/**
	 * Steps the looper 100 ms at a time until the player reports playing. It gives up after 50
	 * steps without failing, which leaves the caller's assert to report the failure.
	 */
	static void untilPlaying(IH5VideoPlayer player) {
		for (int i = 0; i < 50 && !player.isPlaying(); i++) {
			VideoPlayerExample.runLooper(100);
		}
	}

	static boolean wakeLockHeld() {
		// Reads the most recently created wake lock from the shadow power manager. The result is
		// false if none was ever made or if it has been released.
		return ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	/** One method: trim memory reaches the listener of the process's first setContext only. */
	@Test
	public void systemEvents() {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = VideoPlayerExample.startModule();
		// The shadow media player is given this clip as 30000 ms long with a 0 ms preparation
		// delay, so prepare finishes as soon as the looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/hw.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		ExampleProxy page = new ExampleProxy(activity, 2, false);
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = "/tmp/hw.mp4";
		info.mExtraData.putBoolean("isHardwareAccelerated", true);
		// The player is built here without VideoPlayerExample.play, so the proxy's player and info
		// are set by hand before play.
		IH5VideoPlayer player = VideoManager.getInstance().createVideoPlayer(activity, page, info, new FeatureSupport());
		page.setVideoPlayer(player);
		page.setVideoInfo(info);
		player.play(info);
		untilPlaying(player);
		assertTrue(page.events.toString(), page.events.contains("attach surface texture"));
		assertTrue(player.isPlaying());
		// TRIM_MEMORY_UI_HIDDEN alone must leave playback running. Only TRIM_MEMORY_COMPLETE stops
		// it and drops the wake lock.
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertTrue(player.isPlaying());
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		assertFalse(player.isPlaying());
		assertFalse(wakeLockHeld());
		// the page shows the player again: a new surface texture, and it plays
		page.events.clear();
		player.active();
		untilPlaying(player);
		assertTrue(page.events.toString(), page.events.contains("attach surface texture"));
		assertTrue(player.isPlaying());
		// The first player is ended before a second one is made for the event checks.
		VideoManager.getInstance().doOnActivityDestroy(activity);

		page = new ExampleProxy(activity, 2, false);
		player = VideoPlayerExample.play(activity, page, "/tmp/events.mp4", 30000, new FeatureSupport());
		untilPlaying(player);
		assertTrue(player.isPlaying());
		assertTrue(wakeLockHeld());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Delivers a focus loss to the listener passed with the most recent audio focus request.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(player.isPlaying());
		assertFalse(wakeLockHeld());

		// The null entry stands for VideoManager.onPause instead of a broadcast, so one loop
		// covers all three stops.
		Intent[] events = new Intent[] { new Intent(Intent.ACTION_SCREEN_OFF),
				new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED), null };
		// The call state is set to ringing once before the loop, so the phone-state broadcast
		// reports an incoming call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		for (Intent event : events) {
			// Each round starts play again first, so every event meets a playing player that holds
			// the wake lock.
			page.dispatchPlay();
			untilPlaying(player);
			assertTrue(player.isPlaying());
			assertTrue(wakeLockHeld());
			if (event != null) {
				app.sendBroadcast(event);
			} else {
				VideoManager.getInstance().onPause(activity);
			}
			VideoPlayerExample.runLooper(100);
			assertFalse(String.valueOf(event), player.isPlaying());
			assertFalse(wakeLockHeld());
		}
		VideoManager.getInstance().doOnActivityDestroy(activity);
		// After the destroy, no player may be left in the manager's list.
		assertEquals(0, VideoManager.getInstance().getVideoPlayerList().size());
	}
}
