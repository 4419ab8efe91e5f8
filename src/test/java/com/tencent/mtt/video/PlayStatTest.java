/*
 * Plays a 2000 ms video with FeatureSupport(16), then checks two reports of the session. One is
 * the source report recorded by the replacement WUP server; the other is the MTT_STAT_VIDEO beacon
 * event sent when VideoManager shuts down. Both are read from static lists on QBServiceProxy, so
 * they are checked only after the looper has run or shutdown has returned.
 */
package com.tencent.mtt.video;

import MTT.VideoSrcInfo;
import MTT.VideoSrcReportReq;

import android.app.Activity;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.VideoServerReplacement;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** A play session's statistics reach the beacon, and with feature 16 the videostat server. */
@RunWith(RobolectricTestRunner.class)
public class PlayStatTest {
	private static final String VIDEO = "http://127.0.0.1/stat.mp4";
	private static final String WEB_URL = "http://127.0.0.1/page.html";

	@Test
	public void sessionReachesBeaconAndRealTimeStatReachesServer() {
		Activity activity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		// The 2000 passed here is the duration that comes back as lTotalTime in both records.
		VideoPlayerExample.play(activity, new ExampleProxy(activity, 2, false), VIDEO, 2000, new FeatureSupport(16));
		VideoPlayerExample.runLooper(1000);

		// once the video shows, its source report reaches the videostat server
		List<VideoSrcReportReq> reports = ((VideoServerReplacement) QBServiceProxy.sWUPServer).getVideoSrcReports();
		// After one second of play exactly one source report has been sent.
		assertEquals(1, reports.size());
		VideoSrcInfo info = reports.get(0).stVideoSrcInfo;
		assertEquals(VIDEO, info.sSrcUrl);
		assertEquals(WEB_URL, info.sWebUrl);
		assertEquals(2000, info.lTotalTime);
		assertEquals(3, info.iPlayerType);
		assertEquals("videostart", info.sJavaLog);
		assertEquals(activity.getPackageName(), info.sPackageName);

		// the browser shuts the module down: the session's record goes to the beacon
		VideoManager.getInstance().shutdown();
		Map<String, String> stat = null;
		for (QBServiceProxy.StatEvent event : QBServiceProxy.sBeaconUploads) {
			if ("MTT_STAT_VIDEO".equals(event.name)) {
				// Fails on a second MTT_STAT_VIDEO event. If none arrives, stat stays null and the
				// first get below throws.
				assertNull(stat);
				stat = event.params;
			}
		}
		assertEquals(VIDEO, stat.get("sPlayUrl"));
		assertEquals(WEB_URL, stat.get("sWebUrl"));
		assertEquals("2000", stat.get("lTotalTime"));
		assertEquals("3", stat.get("iPlayerType"));
		assertEquals("0", stat.get("iNetType"));
	}
}
