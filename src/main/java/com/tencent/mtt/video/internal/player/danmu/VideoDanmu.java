/*
 * Concrete VideoBaseDanmu whose overrides do nothing. The constructor ignores its text, layout is
 * empty, every edge returns 0, getType returns 0, isShown is always false and getRectAtTime
 * returns null.
 */
package com.tencent.mtt.video.internal.player.danmu;

public class VideoDanmu extends VideoBaseDanmu {

	public VideoDanmu(String text) {
		
	}
	
	@Override
	public void layout(IVideoDanmuDisplayer displayer, float left, float top) {
		
	}

	@Override
	public float getLeft() {
		return 0;
	}

	@Override
	public float getTop() {
		return 0;
	}

	@Override
	public float getRight() {
		return 0;
	}

	@Override
	public float getBottom() {
		return 0;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isShown() {
		return false;
	}

	@Override
	public float[] getRectAtTime(IVideoDanmuDisplayer displayer, long time) {
		return null;
	}

}
