/*
 * Robolectric test of VideoManager's duration and frame lookups for local files, run on files
 * PluginMedia writes into a temporary folder after switching to its plug-in folder. It waits for
 * the decoder plug-in to load, then checks an mp4's duration, an m3u8 playlist's total, and a
 * frame at one second taken both at a requested size and at the video's own size.
 */
package com.tencent.mtt.video;

import android.graphics.Bitmap;

import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.*;

/** A frame at a time and the total length of local videos, through the decoder plug-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void frameAndDurationOfLocalVideos() throws Exception {
		VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		PluginMedia.usePluginFolder();
		String mp4 = PluginMedia.mp4(dir.newFile("clip.mp4"), 2500, 320, 180, 4096).getPath();
		File ts = PluginMedia.text(dir.newFile("a.ts"), "");
		String m3u8 = PluginMedia.text(dir.newFile("list.m3u8"), "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:1.5,\n"
				+ ts.getName() + "\n#EXTINF:2.2,\n" + ts.getName() + "\n#EXT-X-ENDLIST\n").getPath();
		VideoManager manager = VideoManager.getInstance();
		// the first call finds no plug-in: on Wi-Fi it has the plug-in fetched and loaded
		assertEquals(0, manager.getVideoTotalDuration(mp4));
		long duration = 0;
		// Polls up to 100 times at 50 ms, about 5 s, until a nonzero duration shows the plug-in
		// has loaded.
		for (int i = 0; i < 100 && duration == 0; i++) {
			Thread.sleep(50);
			duration = manager.getVideoTotalDuration(mp4);
		}
		assertEquals(2500, duration);
		assertEquals(4000, manager.getVideoTotalDuration(m3u8));
		// With QImageParams of 160 by 90 the frame comes back at exactly that size.
		Bitmap frame = manager.getFrameAtTime(mp4, 1000, new QImageParams(160, 90));
		assertEquals(160, frame.getWidth());
		assertEquals(90, frame.getHeight());
		// With no params the frame keeps the video's own 320 by 180.
		frame = manager.getFrameAtTime(mp4, 1000, null);
		assertEquals(320, frame.getWidth());
		assertEquals(180, frame.getHeight());
	}
}
