/*
 * Robolectric tests that the video module keeps one player active and hands players to the SDK
 * video service of another process. registerService binds a stub service that records each call as
 * a string in service and keeps the client it was given and the last position it was told to play.
 * Each test drives players through VideoPlayerExample, runs the main looper, and compares the
 * whole recorded sequence. The captured client lets a test call back into the module as the other
 * process would.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleHost;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.ISdkVideoClient;
import com.tencent.mtt.video.export.ISdkVideoService;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One active player, also across processes through the SDK video service. */
@RunWith(RobolectricTestRunner.class)
public class ActivePlayerTest {
	/**
	 * Calls to the stub in the order they arrived; the tests compare its toString with the full
	 * expected sequence, so an extra or reordered call fails them.
	 */
	final List<String> service = new ArrayList<String>();
	ISdkVideoClient client;
	/**
	 * Position carried by the last switchServicePlay, -1 until one arrives; it is compared with
	 * the local player's position at the hand-over.
	 */
	int position = -1;
	Application app;

	/** The SDK video service of another process, as the host registers it. */
	@Before
	public void registerService() {
		app = RuntimeEnvironment.getApplication();
		// Binding to the component SdkVideoService of this application yields the stub, so the
		// module's bind reaches these recorders in the same process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "SdkVideoService"),
				new ISdkVideoService.Stub() {
					public void registClient(ISdkVideoClient c, int version) { client = c; service.add("regist " + version); }
					public void unRegistClient() { service.add("unregist"); }
					public void switchServicePlay(H5VideoInfo info) { service.add("play " + info.mVideoUrl + " " + info.mScreenMode);
						position = info.mPostion; }
					public void requestActive() { service.add("active"); }
				});
	}

	@Test
	public void onePlayerIsActive() throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		ExampleProxy first = new ExampleProxy(activity, 2, false);
		IH5VideoPlayer one = VideoPlayerExample.play(activity, first, "/tmp/one.mp4", 3000, new FeatureSupport());
		SystemEventsTest.untilPlaying(one);
		// Once the first player plays, the module has registered with version 56 and asked once to
		// be active.
		assertEquals("[regist 56, active]", service.toString());
		ExampleProxy second = new ExampleProxy(activity, 2, false);
		IH5VideoPlayer two = VideoPlayerExample.play(activity, second, "/tmp/two.mp4", 3000, new FeatureSupport(256L));
		SystemEventsTest.untilPlaying(two);
		assertFalse(one.isPlaying());
		assertTrue(two.isPlaying());
		// The second player replaces the first: only one stays in the manager's list, and its
		// start adds a second active request.
		assertEquals(1, VideoManager.getInstance().getVideoPlayerList().size());
		assertEquals("[regist 56, active, active]", service.toString());
		// a player of another process became active: the lite window here gives way
		two.switchScreen(103);
		VideoPlayerExample.runLooper(300);
		// Calls the captured client as the other process would; the looper run that follows lets
		// the module react on the main thread.
		client.deActivePlayer();
		VideoPlayerExample.runLooper(300);
		assertEquals(0, VideoManager.getInstance().getVideoPlayerList().size());
		// the lite window's new surface prepares the video again, which asks to be active again
		assertEquals("[regist 56, active, active, active, unregist]", service.toString());
	}

	/** An SDK host (type 3), as the browser's SDK starts the module. */
	Activity startSdkHost() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoManager.getInstance().setContext(app);
		// Only the host type is overridden, to 3; everything else comes from ExampleHost.
		VideoManager.getInstance().setVideoHost(new ExampleHost(activity) {
			public int getVideoHostType() {
				return 3;
			}
		});
		return activity;
	}

	@Test
	public void sdkLiteWindowGoesToTheService() {
		Activity activity = startSdkHost();
		ExampleProxy webCore = new ExampleProxy(activity, 1, false);
		IH5VideoPlayer player = VideoPlayerExample.play(activity, webCore, "/tmp/lite.mp4", 3000, new FeatureSupport(256L));
		VideoPlayerExample.runLooper(300);
		player.switchScreen(103);
		VideoPlayerExample.runLooper(300);
		// the web core's page goes away: its lite window plays on in the SDK video service
		player.unmountProxy();
		VideoPlayerExample.runLooper(300);
		// The service received a play with the URL and screen mode 103, then unregist; no active
		// request appears in this sequence.
		assertEquals("[regist 56, play /tmp/lite.mp4 103, unregist]", service.toString());
	}

	@Test
	public void appExitHandsOnlyTheLiteWindowToTheService() {
		Activity activity = startSdkHost();
		IH5VideoPlayer inline = VideoPlayerExample.play(activity, new ExampleProxy(activity, 2, false), "/tmp/inline.mp4", 3000,
				new FeatureSupport(256L));
		SystemEventsTest.untilPlaying(inline);
		VideoManager.getInstance().onAppExit();
		VideoPlayerExample.runLooper(300);
		// An inline player at app exit is not handed on: unregist is the only call after the
		// active request.
		assertEquals("[regist 56, active, unregist]", service.toString());
		assertEquals(0, VideoManager.getInstance().getVideoPlayerList().size());

		IH5VideoPlayer lite = VideoPlayerExample.play(activity, new ExampleProxy(activity, 2, true), "/tmp/lite.mp4", 3000,
				new FeatureSupport(256L));
		SystemEventsTest.untilPlaying(lite);
		lite.switchScreen(103);
		// Playing for 1000 ms puts the position past the 500 ms the check below needs.
		VideoPlayerExample.runLooper(1000);
		assertTrue(lite.isPlaying());
		int at = lite.getCurrentPosition();
		VideoManager.getInstance().onAppExit();
		VideoPlayerExample.runLooper(300);
		assertTrue(service.toString(), service.contains("play /tmp/lite.mp4 103"));
		// The position sent to the service must be no earlier than the one read just before exit,
		// so the service resumes from where local play had got to.
		assertTrue("position " + position + " at " + at, position >= at && at > 500);
		assertEquals(0, VideoManager.getInstance().getVideoPlayerList().size());
	}
}
