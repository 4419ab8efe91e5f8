/*
 * Contract for the view that shows danmu over a video. It prepares from a VideoDanmus set, starts,
 * seeks, pauses and stops, adds items, shows or hides the layer, and exposes its Android View,
 * Context and size. Drawing runs on a thread chosen by one of the THREAD_TYPE constants, and
 * progress is reported through a VideoDanmuDrawHandler.Callback.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * 弹幕视图接口
 */
public interface IVideoDanmuView {

/**
 * The four thread choices are plain ints 0 to 3, passed to setDrawingThreadType.
 */
int THREAD_TYPE_NORMAL_PRIORITY        = 0;
int THREAD_TYPE_MAIN_THREAD            = 1;
int THREAD_TYPE_HIGH_PRIORITY          = 2;
int THREAD_TYPE_LOW_PRIORITY           = 3;

void prepare(VideoDanmus danmakus);
public void start();
void start(long mills);
void stop();
void pause();
void reset();
void seekTo(Long mills);
void addDanmakus(ArrayList<VideoBaseDanmu> item);
void release();
Context getContext();
int getWidth();
int getHeight();

View getView();

void showFPS(boolean show);

void setCallback(VideoDanmuDrawHandler.Callback callback);

void setDrawingThreadType(int thread);

void toggle();

void show();

void hide();

/**
 * Showing takes a play time to resume from. Hiding returns a long, so the two calls pair up around
 * a hidden period.
 */
void showAndResumeDrawTask(Long playTime);

long hideAndPauseDrawTask();

void clear();

void setVisibility(int visibility);

boolean isShown();

boolean isPrepared();

long drawDanmakus();

boolean isViewReady();

void resume();

}
