/*
 * Collection contract for VideoBaseDanmu items, with first and last access, membership tests,
 * removal and iteration through IVideoDanmuIterator. sub(startTime, endTime) returns another
 * IVideoDanmus for a time range.
 */
package com.tencent.mtt.video.internal.player.danmu;

public interface  IVideoDanmus 
{
	IVideoDanmuIterator iterator();
	void addItem(VideoBaseDanmu item);
	VideoBaseDanmu first();
	VideoBaseDanmu last();
	void removeItem(VideoBaseDanmu item);
	boolean contains(VideoBaseDanmu danmu);
	IVideoDanmus sub(long startTime, long endTime);
	int size();
	void clear();
	void realAddSingleItem();
}
