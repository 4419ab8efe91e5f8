package com.tencent.mtt.video;

import android.app.Activity;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** A bdhd:// link (turned into a qvod:// one) plays through the QVOD plug-in and its P2P service. */
@RunWith(RobolectricTestRunner.class)
public class QvodPlayTest {

	@Test
	public void playsBdhdLink() throws Exception {
		// the link is turned into a qvod link; the P2P service's "inited" event has the player shown
		ExampleProxy proxy = play("bdhd://250000|5A2F|clip.rmvb|", "application/player-activex");
		PluginMedia.until(proxy.events, "completion");
		assertEquals("[screen mode 101, prepared duration=2000 size=640x360, played]", proxy.events.subList(0, 3).toString());
		assertTrue(proxy.events.toString(), proxy.events.contains("completion"));
	}

	@Test
	public void refusedQvodLinkReportsError() throws Exception {
		// the hash is 3 characters, not 40: the player cannot open the link, and the page hears an error
		ExampleProxy proxy = play("qvod://250000|ABC|clip.rmvb|", "application/qvod-plugin");
		PluginMedia.until(proxy.events, "error");
		assertTrue(proxy.events.toString(), proxy.events.contains("error"));
		assertFalse(proxy.events.toString(), proxy.events.contains("played"));
	}

	/** Starts the module on Wi-Fi with the plug-in and plays the link on the browser's player page. */
	static ExampleProxy play(String url, String mimeType) throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		PluginMedia.usePluginFolder();
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = url;
		info.mMimeType = mimeType;
		info.mWebUrl = "http://127.0.0.1/page.html";
		IH5VideoPlayer player = VideoManager.getInstance().createVideoPlayer(activity, proxy, info, new FeatureSupport());
		proxy.setVideoPlayer(player);
		proxy.setVideoInfo(info);
		player.play(info);
		return proxy;
	}
}
