package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;

import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;

import java.util.List;

/**
 * What the host's browser adds to a player (IMTTVideoPlayer.setQbAbilityHolder): its download,
 * favourites, DLNA, episode, live, share and error controllers for the media controller panel,
 * its confirm dialogs, local-file lister, provider info, account and danmu avatars. A getter may
 * answer null when the host has no such feature.
 */
public interface IH5VideoQbAbilityControllerHolder {

	/** Downloads the video for offline play; request() gets a Bundle with the clarity. */
	public static abstract class VideoMediaCacheAbilityController extends VideoMediaAbilityControllerBase {
		public VideoMediaCacheAbilityController(Context context, IH5VideoMediaController mediaController) {
			super(context, mediaController);
		}

		/** Shows the host's download list. */
		public abstract void showDownloadController();
	}

	/** Plays the video on a DLNA device; request() gets the DLNA button's Rect. */
	public static abstract class VideoMediaDlnaAbilityController extends VideoMediaAbilityControllerBase {
		public VideoMediaDlnaAbilityController(Context context, IH5VideoMediaController mediaController) {
			super(context, mediaController);
		}

		/** The devices found; the media controller clears it on reset. */
		public abstract List<?> getDeviceList();

		public abstract void onVideoStartShowing();
	}

	/** The host's handling of the errors the player cannot mend itself. */
	public interface IH5VideoErrorController {
		public void onNotFoundVideoUrl(String webUrl);

		public void onSdcardNoSpace(boolean isDownload);
	}

	public IMiUIFloatWndHinter getMiUIFloatWndHinter(IMiUISettingListener listener);

	public VideoMediaCacheAbilityController getCacheVideoController(IH5VideoMediaController mediaController);

	/** request() gets the H5VideoEpisodeInfo to add to or remove from the favourites. */
	public VideoMediaAbilityControllerBase getCollectController(IH5VideoMediaController mediaController);

	public VideoMediaDlnaAbilityController getDLNAController(IH5VideoMediaController mediaController);

	public VideoMediaAbilityControllerBase getEpisodeController(IH5VideoMediaController mediaController);

	public VideoMediaAbilityControllerBase getLiveController(IH5VideoMediaController mediaController);

	public VideoMediaAbilityControllerBase getShareController(IH5VideoMediaController mediaController);

	public IH5VideoErrorController getErrorController(IH5VideoMediaController mediaController);

	public IVideoCpInfoController getVideoCpInfoController();

	public IPlayerDanmuHeadController getPlayerDanmuHeadController();

	public IPlayerAccountController getPlayerAccountController();

	/** The lister of the local files beside the given local video. */
	public ILocalFileLister getLocalFileLister(String videoUrl);

	public IPlayConfirmController getPlayerConfirmController(OnPlayConfirmListener listener);
}
