/*
 * Contract for a task that holds a VideoDanmus set, takes added items, seeks by milliseconds and
 * draws onto a VideoDanmuAbsDisplayer. TaskListener offers a single ready callback.
 */
package com.tencent.mtt.video.internal.player.danmu;

import java.util.ArrayList;

public interface IVideoDanmuDrawTask {
	public interface TaskListener {
		void ready();
	}

	void reset();
	void start();
	void seek(long mills);
	void addDanmakus(ArrayList<VideoBaseDanmu> item);
	void requestClear();
	void quit();
	boolean needDraw();
	void draw(VideoDanmuAbsDisplayer<?> displayer);
	void setDanmakus(VideoDanmus danmakus);
	void resetDanmuList();
	void realAddSingleItem();
	void prepare();
}
