/*
 * Displayer base that adds a typed extra-data slot. IVideoDanmuDrawTask.draw takes this type
 * rather than the plain interface.
 */
package com.tencent.mtt.video.internal.player.danmu;

public abstract class VideoDanmuAbsDisplayer<T> implements IVideoDanmuDisplayer {
    public abstract T getExtraData();
    public abstract void setExtraData(T data);
}
