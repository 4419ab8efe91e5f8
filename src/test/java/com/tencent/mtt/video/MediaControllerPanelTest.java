/*
 * Opens a player in fullscreen through startFullscreen and drives its media controller panel by
 * view ids, ShadowDialog dialogs, broadcasts and touches. The checks cover the player, the page
 * proxy's recorded events and the host calls that HostController writes to mHostCalls. find and
 * findText walk the view tree to reach panel parts by class or text, and other tests reuse them
 * together with touch. After each test, destroyPlayer hands the player back to VideoManager.
 */
package com.tencent.mtt.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IMiUIFloatWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IMiUISettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.example.VideoPlayerExample;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoGestureHintView;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoTipsView;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerCenterLoadingView;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerCenterPauseView;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerSystemStatusView;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerTopbar;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media controller panel in fullscreen, its dialogs, tips and toast. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerPanelTest {
	/**
	 * Every sniff answer and media registration uses this one URL, so each clarity resolves to the
	 * same shadow media.
	 */
	private static final String URL = "http://127.0.0.1/clip.mp4";
	/**
	 * Filled by HostController with entries such as "download clarities 3" or "cancel download".
	 */
	private final List<String> mHostCalls = new ArrayList<String>();
	private Activity mActivity;
	private VideoPlayerExample.ExampleProxy mProxy;
	private H5VideoPlayer mPlayer;
	private VideoMediaControllerView mPanel;

	@Test
	public void fullscreenPanelDrivesThePlayer() {
		startFullscreen();
		// opened with its texts and sizes: every name it looks up resolved
		assertEquals(TESResources.getDimensionPixelSize("video_dp_67"), find(mPanel, VideoMediaControllerTopbar.class).getHeight());
		assertEquals(TESResources.getString("video_top_bar_small_wnd_btn"), text(33));
		assertEquals(TESResources.getStringArray("video_hd_items_list")[0], text(40));
		// The text reads position / duration, and the 20000 ms media gives " / 00:20".
		assertTrue(findText(mPanel, " / ").endsWith(" / 00:20"));
		// Each view must be shown and laid out with a width, not merely present in the tree.
		for (int id : new int[] {32, 33, 35, 34, 40, 30}) {
			assertTrue("button " + id, mPanel.findViewById(id).isShown() && mPanel.findViewById(id).getWidth() > 0);
		}
		// system status: clock, battery and network from broadcasts
		VideoMediaControllerSystemStatusView status = find(mPanel, VideoMediaControllerSystemStatusView.class);
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		// Either minute is accepted, since the clock may turn between the view's update and this
		// check.
		assertTrue(status.mTimeText.equals(clock.format(new Date(now))) || status.mTimeText.equals(clock.format(new Date(now - 60000))));
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 20);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		mActivity.sendBroadcast(battery);
		VideoPlayerExample.network("4g");
		// network changes the shadow connectivity state; this broadcast makes the status view read
		// it.
		mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Receivers run on the main looper, so it must run before the view's fields change.
		VideoPlayerExample.runLooper(100);
		assertTrue(status.mBattaryIsCharging);
		// Compared by constant state, since each getDrawable call returns a new instance.
		assertEquals(TESResources.getDrawable("video_network_4g").getConstantState(), status.mNetworkDrawable.getConstantState());
		// play/pause, with the centre pause view
		click(34);
		// This first click pauses, and the centre pause view then appears in the panel.
		assertFalse(mPlayer.isPlaying());
		assertNotNull(find(mPanel, VideoMediaControllerCenterPauseView.class));
		click(34);
		// The looper must run before isPlaying turns true again.
		VideoPlayerExample.runLooper(200);
		assertTrue(mPlayer.isPlaying());
		// download asks the host's cache controller, with the clarities
		click(30);
		// 3 is the clarity count from the sniff answer, carried in the request's Bundle.
		assertTrue(mHostCalls.contains("download clarities 3"));
		// menu: danmu on, then opened again it offers danmu off; aspect ratio -> crop
		click(35);
		VideoPlayerExample.runLooper(300);
		ShadowDialog.getLatestDialog().findViewById(H5VideoMenuController.MENUDIALOG_ITEM_DANMU).performClick();
		// Picking the item closes the menu, so the bar is shown again before the menu is reopened.
		VideoPlayerExample.runLooper(300);
		mPanel.showBar(true);
		click(35);
		VideoPlayerExample.runLooper(300);
		Dialog menu = ShadowDialog.getLatestDialog();
		TextView danmu = (TextView) menu.findViewById(H5VideoMenuController.MENUDIALOG_ITEM_DANMU);
		assertEquals(TESResources.getString("video_menu_danmu_close"), danmu.getText().toString());
		menu.findViewById(H5VideoMenuController.MENUDIALOG_ITEM_ASPECT_RATIO).performClick();
		VideoPlayerExample.runLooper(500);
		Dialog ratio = ShadowDialog.getLatestDialog();
		// Opening the aspect ratio sub dialog closes the menu.
		assertFalse(menu.isShowing());
		assertTrue(ratio.isShowing());
		ratio.findViewById(H5VideoMenuController.MENUDIALOG_SUB_ITEM_CROP).performClick();
		// The crop pick sets frame mode 4 at once, without a looper run.
		assertEquals(4, mPlayer.getVideoFrameMode());
		// after the idle time the panel hides and closes the open dialogs, the host's as well
		mHostCalls.clear();
		// 5300 ms runs past the panel's idle time; hiding also cancels the host's download
		// controller, recorded as "cancel download".
		VideoPlayerExample.runLooper(5300);
		assertFalse(mPanel.isBarShown());
		assertFalse(ratio.isShowing());
		assertTrue(mHostCalls.contains("cancel download"));
		// lock hides the top buttons until unlocked
		mPanel.onSingleTapUp();
		// The lock view is found by position: the second-to-last child of the panel.
		View lock = mPanel.getChildAt(mPanel.getChildCount() - 2);
		lock.performClick();
		assertFalse(mPanel.findViewById(35).isShown());
		lock.performClick();
		assertTrue(mPanel.findViewById(35).isShown());
		// toast
		mPlayer.mMediaController.makeText("Hello");
		Dialog toast = ShadowDialog.getLatestDialog();
		assertEquals("Hello", findText(toast.getWindow().getDecorView(), "Hello"));
		assertTrue(toast.isShowing());
		// After 2100 ms the toast dialog has closed.
		VideoPlayerExample.runLooper(2100);
		assertFalse(toast.isShowing());
		// the volume key shows the volume tip and, the first time, the gesture hint
		mPanel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Exactly one shown dialog holds a tips view whose text contains a percent sign.
		assertEquals(1, showing(H5VideoTipsView.class, "%"));
		assertEquals(1, showing(VideoGestureHintView.class, TESResources.getString("video_gestrue_volumn_hint")));
		VideoPlayerExample.runLooper(100);
		// the seek bar dragged to the middle seeks there, with the time tip and the seek hint
		mPanel.showBar(true);
		VideoSeekBar bar = find(mPanel, VideoSeekBar.class);
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		// x is in the bar's own frame, so half its width maps to half of 20000 ms, which gives the
		// 00:10 tip.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2);
		assertEquals(1, showing(H5VideoTipsView.class, "00:10"));
		assertEquals(1, showing(VideoGestureHintView.class, TESResources.getString("video_gestrue_seek_hint")));
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2);
		VideoPlayerExample.runLooper(100);
		// The seek is applied on the up, and the proxy records it completing at 10000 ms.
		assertTrue(mProxy.events.contains("seek complete 10000"));
		// the clarity dialog lists the three clarities; a pick switches and closes it
		mPanel.showBar(true);
		click(40);
		VideoPlayerExample.runLooper(300);
		Dialog clarity = ShadowDialog.getLatestDialog();
		assertEquals("HD", ((TextView) clarity.findViewById(1)).getText().toString());
		clarity.findViewById(1).performClick();
		VideoPlayerExample.runLooper(300);
		assertFalse(clarity.isShowing());
		// Picking the view with id 1 makes clarity 1 current and closes the dialog.
		assertEquals(1, mPlayer.getCurrentHDClarity());
		// the new clarity plays, and a horizontal drag still seeks
		SystemEventsTest.untilPlaying(mPlayer);
		int start = mPlayer.getCurrentPosition();
		// Seven -5 px steps drag 35 px left on the video view and lift, which must seek back at
		// least 2000 ms.
		GestureTest.drag(mPlayer.getVideoView(), 250, 250, -5, 0, 7, true);
		VideoPlayerExample.runLooper(400);
		assertTrue(start + " -> " + mPlayer.getCurrentPosition(), mPlayer.getCurrentPosition() <= start - 2000);
	}

	@Test
	public void subtitleMenuHighlightsTheCurrentSubtitle() {
		startFullscreen();
		// as the subtitle reader reports them: two subtitles, the second one shown
		mPlayer.setSubtitleCount(2, 2);
		click(35);
		VideoPlayerExample.runLooper(300);
		ShadowDialog.getLatestDialog().findViewById(H5VideoMenuController.MENUDIALOG_ITEM_SUBTITLE).performClick();
		VideoPlayerExample.runLooper(500);
		Dialog subtitles = ShadowDialog.getLatestDialog();
		int highlight = TESResources.getColor("video_radar_btn_color");
		int base = H5VideoMenuController.MENUDIALOG_ITEM_SUBTITLE_BASE;
		// Subtitle items have ids base + index, so the current one, base + 2, takes the highlight
		// colour and base + 1 does not.
		assertEquals(highlight, ((TextView) subtitles.findViewById(base + 2)).getCurrentTextColor());
		assertNotEquals(highlight, ((TextView) subtitles.findViewById(base + 1)).getCurrentTextColor());
	}

	/**
	 * The panel's retry resets a player whose page video is still being sniffed; the sniff answers
	 * before the page plays again. The late answer is dropped, and the page's new play sniffs and
	 * plays the video.
	 */
	@Test
	public void sniffAnsweringAfterRetryIsDropped() {
		mActivity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		final List<ISnifferObserver> sniffs = new ArrayList<ISnifferObserver>();
		// This host keeps each observer instead of answering, so the test decides when a sniff
		// completes.
		VideoManager.getInstance().setVideoHost(new VideoPlayerExample.ExampleHost(mActivity) {
			@Override
			public void sniffHtml5Video(String webUrl, int clarity, ISnifferObserver observer) {
				sniffs.add(observer); // answers once it has read the page
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// the page plays when its script next runs, as a web page does
		mProxy = new VideoPlayerExample.ExampleProxy(mActivity, 2, false) {
			@Override
			public void dispatchPlay() {
				// Posting defers the real play until the looper runs, which leaves room for the
				// retry between the request and the play.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						playNow();
					}
				});
			}

			// The Runnable cannot reach the proxy's super.dispatchPlay, so this helper does it for
			// the Runnable.
			private void playNow() {
				super.dispatchPlay();
			}
		};
		mPlayer = (H5VideoPlayer) VideoPlayerExample.play(mActivity, mProxy, "", 2000, new FeatureSupport());
		VideoPlayerExample.runLooper(400);
		// The retry resets the player while the first sniff is still open.
		mPlayer.retryPlay(true);
		sniffs.get(0).onSniffCompleted(Arrays.asList(URL), 0, 1, "http://127.0.0.1/page.html", null);
		VideoPlayerExample.runLooper(200);
		// The page's new play has asked for a second sniff.
		assertEquals(2, sniffs.size());
		sniffs.get(1).onSniffCompleted(Arrays.asList(URL), 0, 1, "http://127.0.0.1/page.html", null);
		PluginMedia.until(mProxy.events, "played");
		// Only the second answer prepares the media, with duration 2000 and size 0x0 from the
		// shadow info.
		assertTrue(mProxy.events.toString(), mProxy.events.contains("prepared duration=2000 size=0x0"));
	}

	/** Inline, a button the panel hid stays hidden through its status changes; the loading text shows the percent it is given. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void panelTextsAndButtonsShowWhatTheyAreGiven() {
		startFullscreen();
		mPlayer.switchScreen(101);
		// The screen switch prepares the media again, so the test waits for playback before using
		// the buttons.
		SystemEventsTest.untilPlaying(mPlayer);
		mPanel.showBar(true);
		VideoTextButton liteWnd = (VideoTextButton) mPanel.findViewById(47);
		assertTrue(liteWnd.isShown());
		// the panel hides inline with its lite-window button, which then stays hidden whatever its status
		mPlayer.mMediaController.hidePanel();
		// Status 3 and status 0 must both leave the button GONE once the panel has hidden it.
		for (int status : new int[] {3, 0}) {
			liteWnd.setBtnStatus(status);
			assertEquals(View.GONE, liteWnd.getVisibility());
		}
		// a fresh loading view of mode 12 gets the percent before any attach text, as the panel sends them
		VideoMediaControllerCenterLoadingView loading = new VideoMediaControllerCenterLoadingView(mActivity, 12);
		loading.setProgress(45);
		assertEquals("45%", drawnText(loading));
		loading.setAttachText("120KB/s");
		// With attach text set, the view draws the attach text, a space, then the percent.
		assertEquals("120KB/s 45%", drawnText(loading));
		// a negative percent clears it
		loading.setProgress(-1);
		assertEquals("120KB/s", drawnText(loading));
	}

	@After
	public void destroyPlayer() {
		VideoManager.getInstance().destroyVideoPlayer(mPlayer);
	}

	/** How many shown dialogs hold a view of the class with a shown text holding part. */
	private static int showing(Class<? extends View> c, String part) {
		int count = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A dialog listed as shown may since have been dismissed, so isShowing is checked
			// again; only the first view of class c in each dialog is searched.
			View v = d.isShowing() ? find(d.getWindow().getDecorView(), c) : null;
			if (v != null && findText(v, part) != null) {
				count++;
			}
		}
		return count;
	}

	private void startFullscreen() {
		mActivity = VideoPlayerExample.startModule();
		VideoPlayerExample.network("wifi");
		// Answers every sniff at once with three copies of URL at the requested clarity, which
		// gives the panel three clarities.
		VideoManager.getInstance().setVideoHost(new VideoPlayerExample.ExampleHost(mActivity) {
			@Override
			public void sniffHtml5Video(String webUrl, int clarity, ISnifferObserver observer) {
				observer.onSniffCompleted(Arrays.asList(URL, URL, URL), clarity, 3, webUrl, null);
			}
		});
		// The 20000 ms duration yields the 00:20 and 00:10 texts the tests check.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(20000, 0));
		H5VideoInfo info = new H5VideoInfo();
		info.mVideoUrl = URL;
		info.mWebUrl = "http://127.0.0.1/page.html";
		info.mFromWhere = 1;
		mProxy = new VideoPlayerExample.ExampleProxy(mActivity, 2, false);
		mPlayer = (H5VideoPlayer) VideoManager.getInstance().createVideoPlayer(mActivity, mProxy, info, new FeatureSupport(1 | 256));
		mProxy.setVideoPlayer(mPlayer);
		mProxy.setVideoInfo(info);
		// Gives the panel recording controllers for download and episodes, and null for every
		// other ability.
		mPlayer.setQbAbilityHolder(new Holder());
		mPlayer.play(info);
		VideoPlayerExample.runLooper(400);
		mPlayer.switchScreen(102);
		// the moved view gets a new surface, on which the video is prepared again
		SystemEventsTest.untilPlaying(mPlayer);
		mPanel = mPlayer.mMediaController.mPanelView;
		// The media may come back paused after the move; clicking 34 resumes it, as in the main
		// test.
		if (!mPlayer.isPlaying()) {
			click(34);
			VideoPlayerExample.runLooper(200);
		}
		// Every test starts with the bar shown.
		mPanel.showBar(true);
	}


	/** The last text the view draws. */
	private static String drawnText(View v) {
		// Reads the shadow canvas's text history, which relies on the legacy graphics mode the
		// calling test sets; if the view draws several strings, only the last one is returned.
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
	}

	private void click(int id) {
		mPanel.findViewById(id).performClick();
	}

	private String timeText() {
		return findText(mPanel, " / ");
	}

	static String findText(View v, String part) {
		// Searches depth first in child order and returns the whole text of the first shown
		// TextView containing part, or null; views that are not shown never match.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(part)) return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { String t = findText(g.getChildAt(i), part); if (t != null) return t; }
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) mPanel.findViewById(id)).getText().toString();
	}

	static <T extends View> T find(View v, Class<T> c) {
		// Searches depth first, the view itself before its children, and returns the first
		// instance of c, or null; visibility is not checked.
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) { T t = find(g.getChildAt(i), c); if (t != null) return t; }
		}
		return null;
	}

	static void touch(View v, int action, float x) {
		// Every event has down time 0 and y 10; only x, in the view's own coordinates, varies.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The host's download and episode controllers: record what the panel asks of them. */
	private class HostController extends IH5VideoQbAbilityControllerHolder.VideoMediaCacheAbilityController {
		private final String mName;

		HostController(String name, IH5VideoMediaController mediaController) {
			super(null, mediaController);
			mName = name;
		}

		@Override
		public void request(Object data) {
			// The base request runs first, then the call is recorded; a Bundle argument adds its
			// key_video_clarity_cnt value.
			super.request(data);
			mHostCalls.add(mName + (data instanceof Bundle ? " clarities " + ((Bundle) data).getInt("key_video_clarity_cnt") : ""));
		}

		@Override
		public void cancel() {
			// Recorded without calling the base cancel, so the idle hide can be checked as having
			// asked for it.
			mHostCalls.add("cancel " + mName);
		}

		@Override
		public void destory() {
		}

		@Override
		public void showDownloadController() {
		}
	}

	private class Holder implements IH5VideoQbAbilityControllerHolder {
		public IMiUIFloatWndHinter getMiUIFloatWndHinter(IMiUISettingListener l) { return null; }
		public VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController mc) { return new HostController("download", mc); }
		public VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController mc) { return null; }
		public VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController mc) { return null; }
		public VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController mc) { return new HostController("episodes", mc); }
		public VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController mc) { return null; }
		public VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController mc) { return null; }
		public IH5VideoErrorController getErrorController(IH5VideoMediaController mc) { return null; }
		public IVideoCpInfoController getVideoCpInfoController() { return null; }
		public IPlayerDanmuHeadController getPlayerDanmuHeadController() { return null; }
		public IPlayerAccountController getPlayerAccountController() { return null; }
		public ILocalFileLister getLocalFileLister(String videoUrl) { return null; }
		public IPlayConfirmController getPlayerConfirmController(OnPlayConfirmListener l) { return null; }
	}
}
