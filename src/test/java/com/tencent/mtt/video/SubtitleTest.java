/*
 * Checks timed subtitles on a local clip. Two .srt files sit beside a generated mp4, and playback
 * is stepped 50 ms at a time. Each newly visible cue text is logged with the position where it
 * first showed. The test then goes to fullscreen and clicks three views, found by id, to select
 * the second subtitle file. The static find helpers search every window root the window manager
 * holds, not only the activity's view tree.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.example.VideoPlayerExample.ExampleProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.SubtitleTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The cues of an .srt beside a local video show over it at their times; the menu switches subtitles. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void showsCuesAndSwitchesFromMenu() throws Exception {
		Activity activity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		PluginMedia.usePluginFolder();
		String movie = PluginMedia.mp4(dir.newFile("movie.mp4"), 4000, 320, 180, 8192).getPath();
		// movie.srt holds two cues with a gap between them, 300–1000 ms and 1400–2000 ms. Hello
		// must show, then hide, then World must show.
		PluginMedia.text(dir.newFile("movie.srt"), "1\n00:00:00,300 --> 00:00:01,000\nHello\n\n"
				+ "2\n00:00:01,400 --> 00:00:02,000\nWorld\n");
		// The second file has one cue that covers the whole 4000 ms, so "Second" must show
		// whatever position playback has reached when the file is chosen.
		PluginMedia.text(dir.newFile("movie.zh.srt"), "1\n00:00:00,000 --> 00:00:04,000\nSecond\n");
		ExampleProxy proxy = new ExampleProxy(activity, 2, false);
		IH5VideoPlayer player = VideoPlayerExample.play(activity, proxy, movie, 4000, new FeatureSupport());
		List<String> shown = new ArrayList<String>();
		String last = "";
		// The loop is bounded to 100 steps so a stalled player still ends it. It stops once the
		// position passes 2300 ms, which is past World's end at 2000.
		for (int i = 0; i < 100 && player.getCurrentPosition() < 2300; i++) {
			VideoPlayerExample.runLooper(50);
			TextView view = (TextView) find(SubtitleTextView.class, 0);
			// A missing or hidden view counts as empty text, so the gap between cues resets last.
			String text = view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
			// Only a change to non-empty text is logged, so each cue is recorded once, at the
			// first 50 ms step that shows it.
			if (text.length() > 0 && !text.equals(last)) {
				shown.add(text + "@" + player.getCurrentPosition());
			}
			last = text;
		}
		// each cue shows from its start, and is hidden after its end
		assertEquals(shown.toString(), 2, shown.size());
		// The logged position may lag the cue's start by up to a sampling step, but it must never
		// come before it.
		assertTrue(shown.get(0), shown.get(0).startsWith("Hello@") && at(shown.get(0)) >= 300);
		assertTrue(shown.get(1), shown.get(1).startsWith("World@") && at(shown.get(1)) >= 1400);
		// An empty last text means World was already hidden when the loop stopped past 2300 ms.
		assertEquals("", last);
		// fullscreen, the menu's subtitle item, then subtitle 2
		player.switchScreen(102);
		VideoPlayerExample.runLooper(300);
		find(null, 35).performClick();
		VideoPlayerExample.runLooper(100);
		find(null, -64765).performClick();
		VideoPlayerExample.runLooper(100);
		find(null, -64000 + 2).performClick();
		VideoPlayerExample.runLooper(400);
		assertEquals("Second", ((TextView) find(SubtitleTextView.class, 0)).getText().toString());
	}

	/**
	 * Parses the position after '@'. For example, "Hello@350" gives 350.
	 */
	static int at(String shown) {
		return Integer.parseInt(shown.substring(shown.indexOf('@') + 1));
	}

	/** The first view of the given class, or with the given id, in the app's windows. */
	static View find(Class<?> type, int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			// Windows are searched in the order getViewRootNames lists them, and the first match
			// wins.
			View view = find(windows.getRootView(name), type, id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	static View find(View view, Class<?> type, int id) {
		// When a type is given, the id is ignored. With type null, the id is matched, so
		// find(null, 35) returns the first view, depth first, whose getId() is 35.
		if (type != null ? type.isInstance(view) : view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
