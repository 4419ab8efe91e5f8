/*
 * Contract for a surface that measures and draws danmu items. It also holds screen densities, its
 * size, a stroke width, an average rendering time and a link to an H5VideoDanmuController.
 * VideoBaseDanmu.draw and measure forward to draw and measure here.
 */
package com.tencent.mtt.video.internal.player.danmu;

public interface IVideoDanmuDisplayer {
	float getDensity();
	int getDensityDpi();
	float getScaledDensity();
	void setDensities(float density, int densityDpi, float scaledDensity);
	
	int getWidth();
	int getHeight();
	void setSize(int width, int height);
	
	float getStrokeWidth();
	
	void setAverageRenderingTime(long averageRenderingTime);
	long getAverageRenderingTime();

	void draw(VideoBaseDanmu danmu);
	void measure(VideoBaseDanmu danmu);
	
	void setDanmuController(H5VideoDanmuController danmuController);

}
