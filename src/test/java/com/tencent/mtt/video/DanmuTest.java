/*
 * Robolectric test of danmu over a fullscreen video, fed by the replacement WUP server. A separate
 * VideoBarrageDataManager stores barrages as another viewer would; the player then shows them,
 * freezes them while the input dialog is open, sends its own, shows a pushed one, and has them
 * switched off and on from the menu. frame() draws the danmu surface into a bitmap and reads back
 * each text and its x from Robolectric's ShadowCanvas. find() and findText() locate views by id or
 * by label across every window root, dialogs included.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.VideoServerReplacement;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.danmu.VideoBarrageDataManager;
import com.tencent.mtt.video.internal.player.danmu.VideoDanmuSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Danmu from the replacement server, drawn over the video in fullscreen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DanmuTest {
	/**
	 * Page URL the barrages are keyed under, both when sent and when read back from the server.
	 */
	private static final String WEB_URL = "http://127.0.0.1/page.html";

	@Test
	public void barragesScrollInTimeAndAreSentPushedAndSwitched() {
		Activity activity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		Bundle mode = new Bundle();
		mode.putInt("mode", 1);
		VideoManager.getInstance().putSettingValues("setVideoBarrageSwitch", mode);
		VideoManager.getInstance().setDanmuMark();
		// another viewer has left the same words twice at second 1
		VideoBarrageDataManager viewer = new VideoBarrageDataManager(activity);
		viewer.sendBarrage(WEB_URL, "hello", 1000, 4000, false);
		viewer.sendBarrage(WEB_URL, "hello", 1500, 4000, false);
		// The module's WUP server here is the replacement, so the barrages it holds can be read
		// directly for the checks below.
		VideoServerReplacement server = (VideoServerReplacement) QBServiceProxy.sWUPServer;

		H5VideoPlayer player = (H5VideoPlayer) VideoPlayerExample.play(activity, new ExampleProxy(activity, 2, false),
				"http://127.0.0.1/danmu.mp4", 6000, new FeatureSupport());
		player.switchScreen(102);
		VideoPlayerExample.runLooper(1400);
		player.mMediaController.hidePanel();
		HashMap<String, Float> first = frame();
		// Both hello barrages are drawn; frame() keys the second as hello#i, and count() counts it
		// back in.
		assertEquals(2, count(first, "hello"));
		VideoPlayerExample.runLooper(300);
		HashMap<String, Float> later = frame();
		// Drawn 300 ms later, the first hello has a smaller left edge, so the text is moving
		// leftward.
		assertTrue(later.get("hello") < first.get("hello"));

		// the input dialog pauses the video and its danmu; an empty input only closes it
		player.mMediaController.showPanel();
		find(37).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		assertFalse(player.isPlaying());
		VideoPlayerExample.runLooper(100);
		first = frame();
		VideoPlayerExample.runLooper(300);
		assertNotNull(first.get("hello"));
		// While the dialog keeps the video paused, two frames 300 ms apart put hello at the same
		// x.
		assertEquals(first.get("hello"), frame().get("hello"));
		((View) findText(input.getWindow().getDecorView(), "取消").getParent()).performClick();
		VideoPlayerExample.runLooper(400);
		assertFalse(input.isShowing());
		assertTrue(player.isPlaying());
		// Cancelling sent nothing: the server still holds only the two barrages of the other
		// viewer.
		assertEquals(2, server.getBarrages(WEB_URL).size());

		player.mMediaController.showPanel();
		find(37).performClick();
		input = ShadowDialog.getLatestDialog();
		MediaControllerPanelTest.find(input.getWindow().getDecorView(), EditText.class).setText("hi there");
		// Position read just before sending; the server stores it in whole seconds, for example
		// 1700 ms gives 1.
		int at = player.getCurrentPosition();
		((View) findText(input.getWindow().getDecorView(), "发射").getParent()).performClick();
		VideoPlayerExample.runLooper(400);
		// The player's own barrage is drawn with the prefix 我：, with the entered text after it.
		assertTrue(frame().containsKey("我：hi there"));
		assertEquals(3, server.getBarrages(WEB_URL).size());
		assertEquals("hi there", server.getBarrages(WEB_URL).get(2).stBarrageData.sContent);
		assertEquals(at / 1000, server.getBarrages(WEB_URL).get(2).stBarrageData.iShowTime);

		// a live word of another viewer comes by push
		viewer.sendBarrage(WEB_URL, "pushed", player.getCurrentPosition(), 4000, true);
		VideoPlayerExample.runLooper(300);
		assertTrue(frame().containsKey("pushed"));

		// the menu's danmu switch takes them away and brings them back
		menuDanmu(player);
		// After the first switch the danmu view is no longer shown, so find returns null for it.
		assertNull(find(51));
		menuDanmu(player);
		player.mMediaController.hidePanel();
		VideoPlayerExample.runLooper(200);
		assertTrue(frame().containsKey("hello"));
	}

	private static void menuDanmu(H5VideoPlayer player) {
		player.mMediaController.showPanel();
		find(35).performClick();
		VideoPlayerExample.runLooper(100);
		// The danmu switch is looked up by its id inside the dialog that opened from view 35.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(-64763).performClick();
		VideoPlayerExample.runLooper(100);
	}

	/** The danmu as drawn now on the danmu surface: text to left edge. */
	private static HashMap<String, Float> frame() {
		VideoDanmuSurfaceView view = (VideoDanmuSurfaceView) find(51);
		// A bitmap of the view's own size, so the frame is drawn at the size the view has on
		// screen.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.getHandler().draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		HashMap<String, Float> texts = new HashMap<String, Float>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			String text = drawn.getDrawnTextEvent(i).text;
			// A text drawn again is stored as text#i with i its draw index, so repeated texts each
			// keep their own x instead of overwriting the first.
			texts.put(texts.containsKey(text) ? text + "#" + i : text, drawn.getDrawnTextEvent(i).x);
		}
		return texts;
	}

	private static int count(HashMap<String, Float> texts, String text) {
		int n = 0;
		for (String key : texts.keySet()) {
			// Matches the plain key and every text# duplicate of it, but not other texts that
			// merely start with the same letters.
			if (key.equals(text) || key.startsWith(text + "#")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Returns the first view with the id that is shown in any window root, or null; a view that
	 * exists but is hidden is skipped.
	 */
	static View find(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	/** The shown text view that reads the text, under the view. */
	static View findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth-first through the children in order; the first match is returned and later ones
		// are never visited.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
