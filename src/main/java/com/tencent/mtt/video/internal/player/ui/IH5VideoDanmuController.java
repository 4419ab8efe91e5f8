/*
 * Contract for a controller of the danmu layer: it creates, returns and releases its
 * VideoDanmuSurfaceView and follows playback through seekTo, pause, resume and
 * onVideoStartShowing. It also shows and hides the layer, sends text or opens a send view, and
 * handles account info, a login dialog and an injected IPlayerAccountController. No call order or
 * threading rule is stated by the interface itself.
 */
package com.tencent.mtt.video.internal.player.ui;

import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.internal.player.danmu.H5VideoAccountPaserUtils;
import com.tencent.mtt.video.internal.player.danmu.VideoDanmuSurfaceView;

public interface IH5VideoDanmuController {
    public abstract void releaseDanmu();

    public abstract H5VideoAccountPaserUtils.UserInfo getAccountInfo();

    public abstract VideoDanmuSurfaceView getDanmuSurfaceView();

    public abstract VideoDanmuSurfaceView createDanmuSurfaceView();

    public abstract void showLoginDialog();

    public abstract void destroy();

    public abstract void seekTo(long position);

    public abstract void requestFirstBarrage();

    public abstract void pause();

    public abstract void resume();

    public abstract void onVideoStartShowing();

    public abstract void show();

    public abstract void hide();

    public abstract void sendDanmu(String text);

    public abstract void showSendView();

    public abstract void destroyDanmuView();

    public abstract void remove();

    public abstract void setPlayerAccountController(IPlayerAccountController accountController);
}
