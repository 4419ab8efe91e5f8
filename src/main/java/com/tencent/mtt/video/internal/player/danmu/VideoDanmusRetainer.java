/*
 * Assigns a vertical row to each type-1 danmu before it is drawn, so it avoids items already on
 * screen; other types are left unchanged. One lazily created RLDanmakusRetainer in a static field
 * keeps the placed items in a set sorted by top and is shared by every caller until release drops
 * it. For an item not yet shown, fix finds the item reaching furthest right in each row and asks
 * VideoDanmuUtils.willHitInDuration whether the new item would run into it. It then picks a free
 * row at random, lays the item out there and adds it to the set. Ordinary items use rows counted
 * from the top; friend items use three rows at the bottom.
 */
package com.tencent.mtt.video.internal.player.danmu;

import java.util.ArrayList;
import java.util.Random;

public class VideoDanmusRetainer {
    private static IDanmakusRetainer rldrInstance = null;
    
    public static void fix(VideoBaseDanmu danmaku, IVideoDanmuDisplayer disp) {
        int type = danmaku.getType();
        switch (type) {
            case 1:
                if (rldrInstance == null) {
                    rldrInstance = new RLDanmakusRetainer();
                }
                rldrInstance.fix(danmaku, disp);
                break;
            default:
                break;
        }
    }

    public static void clear() {
        if (rldrInstance != null)
            rldrInstance.clear();
    }
    
    /**
     * After release, the next type-1 fix starts a new retainer with an empty visible set.
     */
    public static void release() {
        clear();
        rldrInstance = null;
    }
    
    public interface IDanmakusRetainer {
        void fix(VideoBaseDanmu danmaku, IVideoDanmuDisplayer disp);
        void clear();
    }
    


    private static class RLDanmakusRetainer implements IDanmakusRetainer {
        private Random random;
        
        public RLDanmakusRetainer() {
            random = new Random();
        }
        
        /**
         * Sorted by top, so items must already be laid out when added.
         */
        protected VideoDanmus mVisibleDanmakus = new VideoDanmus(VideoDanmus.ST_BY_YPOS);


        @Override
        public void fix(VideoBaseDanmu drawItem, IVideoDanmuDisplayer disp) {
        	// Outside items are neither placed nor added.
        	if (drawItem.isOutside()) {
        		return;
        	}
        	
        	if (!drawItem.isFriend) {
        		// 普通弹幕：从顶部起的五行
        		float top = 0;
        		// An item already shown skips row selection, is laid out with top 0 and is not
        		// added again.
        		boolean added = drawItem.isShown();
                if (!added) {
                	IVideoDanmuIterator it = mVisibleDanmakus.iterator();
                	ArrayList<VideoBaseDanmu> deleteDanmuList = new ArrayList<VideoBaseDanmu>();
                    VideoBaseDanmu firstFirstBottomDanmu = null;
                    VideoBaseDanmu firstSecondBottomDanmu = null;
                    VideoBaseDanmu firstThirdBottomDanmu = null;
                    VideoBaseDanmu firstForthBottomDanmu = null;
                    VideoBaseDanmu fifthBottomDanmu = null;
                    // The scan stops early if drawItem itself is found. Outside items are only
                    // collected here and removed after the loop, because the set cannot be changed
                    // while its iterator is in use.
                    while (true) {
                        if (it.hasNext()) {
                        	VideoBaseDanmu danmu = it.next();
                            if (danmu == drawItem) {
                                danmu.getTop();
                                break;
                            } else if (danmu.isOutside()) {
                            	deleteDanmuList.add(danmu);
                            	continue;
                            } else {      
                            	// The row is found by exact division: top 80 with paintHeight 40
                            	// gives 2.0, so row 2. Items whose tops are not exact multiples of
                            	// rows 0 to 4 are ignored.
                            	if (danmu.getTop() / danmu.paintHeight == 0.0f) {
                            		if (firstFirstBottomDanmu == null || firstFirstBottomDanmu.getRight() < danmu.getRight()) {
                            			firstFirstBottomDanmu = danmu;
                            		}
                            		continue;
                            	} else if (danmu.getTop() / danmu.paintHeight == 1.0f) {
                            		if (firstSecondBottomDanmu == null || firstSecondBottomDanmu.getRight() < danmu.getRight()) {
                            			firstSecondBottomDanmu = danmu;
                            		}
                            		continue;
                            	} else if (danmu.getTop() / danmu.paintHeight == 2.0f) {
                            		if (firstThirdBottomDanmu == null || firstThirdBottomDanmu.getRight() < danmu.getRight()) {
                            			firstThirdBottomDanmu = danmu;
                            		}
                            		continue;
                            	} else if (danmu.getTop() / danmu.paintHeight == 3.0f) {
                            		if (firstForthBottomDanmu == null || firstForthBottomDanmu.getRight() < danmu.getRight()) {
                            			firstForthBottomDanmu = danmu;
                            		}
                            		continue;
                            	} else if (danmu.getTop() / danmu.paintHeight == 4.0f) {
                            		if (fifthBottomDanmu == null || fifthBottomDanmu.getRight() < danmu.getRight()) {
                            			fifthBottomDanmu = danmu;
                            		}
                            	}
                                continue;
                            }
                        } 
                        break;
                    }
                    
                    ArrayList<Integer> tempList = new ArrayList<Integer>(5);
                    
                    // A row is free when it is empty or its furthest-right item would not be hit.
                    if (firstFirstBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, firstFirstBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(0);
                    }
                    if (firstSecondBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, firstSecondBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(1);
                    }
                    if (firstThirdBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, firstThirdBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(2);
                    }
                    if (firstForthBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, firstForthBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(3);
                    }
                    if (fifthBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, fifthBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(4);
                    }
                    
                    // With no free row the item is not laid out or added, and the outside items
                    // collected above stay in the set.
                    if (tempList.size() <= 0) {
                    	return;
                    }
                       
                    float extent = 0;
                    
                    // First-hint and op items take row 5, below the five chosen rows, but only
                    // when at least one of those rows is free.
                    if (drawItem.isFirstHint || drawItem.isOp) {
                    	extent = 5 * drawItem.paintHeight;
                    } else {
                    	// Example: free rows [0, 2, 4], random index 1, paintHeight 40 gives top
                    	// 80.
                    	extent = tempList.get(getRandom(tempList.size())) * drawItem.paintHeight;    
                    }
                    
                    added = false;
                    if (deleteDanmuList.size() > 0) {
                    	for (int i=0; i<deleteDanmuList.size(); i++) {
                    		mVisibleDanmakus.removeItem(deleteDanmuList.get(i));
                    	}
                    }
                    top = extent;
                }
                drawItem.layout(disp, drawItem.getLeft(), top);
                if (!added) {
                    mVisibleDanmakus.addItem(drawItem);
                }
        	} else {
        		// 好友弹幕：底部三行
        		float top = 0;
        		boolean added = drawItem.isShown();
                if (!added) {
                	IVideoDanmuIterator it = mVisibleDanmakus.iterator();
                	ArrayList<VideoBaseDanmu> deleteDanmuList = new ArrayList<VideoBaseDanmu>();
   
                    VideoBaseDanmu firstBottomDanmu = null;
                    VideoBaseDanmu twoBottomDanmu = null;
                    VideoBaseDanmu threeBottomDanmu = null;
                    while (true) {
                        if (it.hasNext()) {
                        	VideoBaseDanmu danmu = it.next();
                            if (danmu == drawItem) {
                                danmu.getTop();
                                break;
                            } else if (danmu.isOutside()) {
                            	deleteDanmuList.add(danmu);
                            	continue;
                            } else {      
                            	// Tops are compared after truncation to int. Example: height 600
                            	// and paintHeight 40 give rows at 480, 520 and 560, tested with k
                            	// 3, 2 and 1.
                            	if ((int)danmu.getTop() == (int)(disp.getHeight() - danmu.paintHeight * 3)) {
                            		if (firstBottomDanmu == null || firstBottomDanmu.getRight() < danmu.getRight()) {
                            			firstBottomDanmu = danmu;
                            		}
                            		continue;
                            	} else if ((int)danmu.getTop() == (int)(disp.getHeight() - danmu.paintHeight * 2)) {
                            		if (twoBottomDanmu == null || twoBottomDanmu.getRight() < danmu.getRight()) {
                            			twoBottomDanmu = danmu;
                            		}
                            		continue;
                            	} else if ((int)danmu.getTop() == (int)(disp.getHeight() - danmu.paintHeight * 1)) {
                            		if (threeBottomDanmu == null || threeBottomDanmu.getRight() < danmu.getRight()) {
                            			threeBottomDanmu = danmu;
                            		}
                            	}
                                continue;
                            }
                        } 
                        break;
                    }
                    
                    ArrayList<Integer> tempList = new ArrayList<Integer>(3);
                    
                    if (firstBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, firstBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(3);
                    }
                    if (twoBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, twoBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(2);
                    }
                    if (threeBottomDanmu == null || !VideoDanmuUtils.willHitInDuration(disp, threeBottomDanmu, drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond)) {
                    	tempList.add(1);
                    }
                       
                    float extent = 0;
                    
                    // Priority above 1 forces the highest bottom row, height - 3 * paintHeight,
                    // even when no row is free.
                    if (drawItem.priority > 1) {
                    	extent = disp.getHeight() - 3 * drawItem.paintHeight;
                    } else {
                        if (tempList.size() <= 0) {
                        	return;
                        }            
                    	// Example: free k values [3, 1], random index 0, height 600, paintHeight
                    	// 40 gives top 480.
                    	extent = disp.getHeight() - tempList.get(getRandom(tempList.size())) * drawItem.paintHeight;
                    	added = false;
                    }
                    // Unlike the ordinary branch, outside items are removed here whenever
                    // placement goes ahead.
                    if (deleteDanmuList.size() > 0) {
                    	for (int i=0; i<deleteDanmuList.size(); i++) {
                    		mVisibleDanmakus.removeItem(deleteDanmuList.get(i));
                    	}
                    }
                    top = extent;
                }
                drawItem.layout(disp, drawItem.getLeft(), top);
                if (!added) {
                    mVisibleDanmakus.addItem(drawItem);
                }
        	}
        }
       
        
        /**
         * Resets top to 0 and empties the visible set when top is negative, the first item is
         * below the top edge, or the item would end past five rows. Example: paintHeight 40 and
         * top 170 end at 210, past 200, so top becomes 0.
         */
        protected float checkVerticalEdge(boolean overwriteInsert, VideoBaseDanmu drawItem, IVideoDanmuDisplayer disp, float top, VideoBaseDanmu firstItem, VideoBaseDanmu lastItem) {
            if (top < 0 
                    || firstItem != null && firstItem.getTop() > 0 
                    || (top + drawItem.paintHeight > (drawItem.paintHeight * 5))) {
                top = 0;
                clear();
            }
            return top;
        }
        
        @Override
        public void clear() {
            mVisibleDanmakus.clear();
        }
        
        /**
         * range must be positive, because nextInt rejects 0; both callers check that the list is
         * non-empty first.
         */
        public int getRandom(int range) {
    		return random.nextInt(range);
    	}
        
        
    }
    
}
