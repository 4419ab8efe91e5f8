package com.tencent.mtt.video;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleHost;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The module starts as the browser starts it, and a page's video plays. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPlayTest {

	/**
	 * The start, then the play, as the browser runs them: the start opens the module's own database; a page
	 * with no video URL gets the panel's error and the page opened instead; then a page's video plays,
	 * pauses, seeks and completes. One module start: the module keeps its state in singletons.
	 */
	@Test
	public void startsAndPlaysAPagesVideo() {
		final List<String> opened = new ArrayList<String>();
		Activity activity = VideoPlayerExample.startModule();
		VideoManager.getInstance().setVideoHost(new ExampleHost(activity) {
			@Override
			public void openUrl(String url, boolean newWindow) {
				opened.add(url);
			}
		});
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("qb_sdk_video.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'video_%' ORDER BY name", null);
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		db.close();
		assertEquals("[video_drama, video_drama_visit, video_episode]", tables.toString());

		// an empty video URL: the sniff of the page finds nothing, the panel says so, the page opens
		ExampleProxy emptyPage = new ExampleProxy(activity, 2, false);
		VideoPlayerExample.play(activity, emptyPage, "", 1500, new FeatureSupport());
		VideoPlayerExample.runLooper(500);
		String text = activity.getString(activity.getResources().getIdentifier("video_sniff_failed", "string",
				activity.getPackageName()));
		assertTrue(shownTexts().toString(), shownTexts().contains(text));
		VideoPlayerExample.runLooper(2000);
		assertEquals("[http://127.0.0.1/page.html]", opened.toString());
		assertFalse(emptyPage.events.toString(), emptyPage.events.toString().contains("prepared"));

		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		IH5VideoPlayer player = VideoPlayerExample.play(activity, proxy, "/sdcard/clip.mp4", 2000, new FeatureSupport());
		VideoPlayerExample.runLooper(700);
		assertTrue(proxy.events.toString(), proxy.events.contains("prepared duration=2000 size=0x0"));
		assertTrue(proxy.events.contains("played"));
		player.pause(true);
		int paused = player.getCurrentPosition();
		VideoPlayerExample.runLooper(400);
		assertTrue(proxy.events.contains("paused"));
		assertEquals(paused, player.getCurrentPosition());
		player.seek(1000);
		VideoPlayerExample.runLooper(100);
		assertTrue(proxy.events.contains("seek complete 1000"));
		proxy.dispatchPlay();
		VideoPlayerExample.runLooper(1500);
		assertTrue(proxy.events.toString(), proxy.events.contains("completion"));
		// time updates rise, but for the seek back
		int last = -1;
		int updates = 0;
		for (String e : proxy.events) {
			if (e.startsWith("time ")) {
				int t = Integer.parseInt(e.substring(5));
				assertTrue(proxy.events.toString(), t >= last || t == 1000);
				last = t;
				updates++;
			}
		}
		assertTrue(updates >= 4);
		VideoManager.getInstance().destroyVideoPlayer(player);
		assertFalse(VideoManager.getInstance().hasPlayerActive());
	}

	private static List<String> shownTexts() {
		List<String> texts = new ArrayList<String>();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			collectTexts(windows.getRootView(name), texts);
		}
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
