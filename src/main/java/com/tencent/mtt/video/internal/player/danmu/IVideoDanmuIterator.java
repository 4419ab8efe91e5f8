/*
 * Iteration contract over VideoBaseDanmu items, with remove and a reset operation added.
 */
package com.tencent.mtt.video.internal.player.danmu;

public interface IVideoDanmuIterator {
	boolean hasNext();
	VideoBaseDanmu next();
	void remove();
	void reset();
}
