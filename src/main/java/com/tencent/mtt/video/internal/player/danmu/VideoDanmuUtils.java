/*
 * Static helpers for danmu items: a collision test used when choosing a row, the total ordering
 * used by the sorted item sets, a four-bytes-per-pixel size estimate, and builders that turn an
 * avatar into a square bitmap, optionally with a crown over its top-left corner. willHitInDuration
 * hands the geometry to checkHit and samples both items' rectangles twice: first at the current
 * time, then at the moment the earlier item ends.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.tencent.common.resources.TESResources;

public class VideoDanmuUtils {
	
    /**
     * Different types never collide, and an outside d1 never blocks. A d2 that starts before d1
     * always counts as a hit. Otherwise the pair is only tested when their start times are less
     * than duration apart and neither has timed out. Example: d1.time 1000, d2.time 3000 and
     * duration 4000 give dTime 2000, so the rectangles are compared at currTime and, failing that,
     * at d1's end time.
     */
    public static boolean willHitInDuration(IVideoDanmuDisplayer disp, VideoBaseDanmu d1, VideoBaseDanmu d2, long duration, long currTime) {
        if (d1.getType() != d2.getType())
            return false;
        if (d1.isOutside())
            return false;
        long dTime = d2.time - d1.time;
        if (dTime < 0)
            return true;
        if (Math.abs(dTime) < duration && !d1.isTimeOut() && !d2.isTimeOut()) {
            float[] rectArr1 = d1.getRectAtTime(disp, currTime);
            float[] rectArr2 = d2.getRectAtTime(disp, currTime);
            if (rectArr1 != null && rectArr2 != null) {
                if (checkHit(d1, d2, rectArr1, rectArr2)) {
                    return true;
                } else {
                    // Second sample at d1's end time; a null rectangle at either sample reports no
                    // hit.
                    currTime = d1.time + d1.getDuration();
                    rectArr1 = d1.getRectAtTime(disp, currTime);
                    rectArr2 = d2.getRectAtTime(disp, currTime);
                    if (rectArr1 != null && rectArr2 != null) {
                        return checkHit(d1, d2, rectArr1, rectArr2);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only a pair of type 1 items can hit. Index 0 holds left and index 2 holds right. Example: d1
     * right 300 and d2 left 280 is a hit.
     */
    private static boolean checkHit(VideoBaseDanmu d1, VideoBaseDanmu d2,
    						float[] rectArr1, float[] rectArr2) {
        if (d1.getType() == 1 && d2.getType() == 1) {
            if (rectArr2[0/*left*/] < rectArr1[2]/*right*/) {
                return true;
            }
    	}
    	return false;
    } 	
     
    /**
     * Pixel size read from the resources once, when the class is loaded.
     */
    public final static int CROWNSIZE = TESResources.getDimensionPixelSize("video_dp_14");
    
    /**
     * Example: 100 x 50 gives 20000. The int product wraps for results above Integer.MAX_VALUE.
     */
    public static int getCacheSize(int width, int height) {
        return width*height*4;
    }
	
    /**
     * Total order: a null item first, then time, index, type and text (a null text first), then
     * text colour, then identity hash, so a TreeSet using this keeps two equal-looking items.
     */
    public static int compare(VideoBaseDanmu obj1, VideoBaseDanmu obj2) {
        int result = 0;
        if (obj1 == obj2) {
            return 0;
        } else if (obj1 == null) {
            return -1;
        } else if (obj2 == null) {
            return 1;
        }
        
        // The long difference is reduced to its sign, so wide time gaps cannot overflow. Example:
        // times 500 and 300 give 1.
        long val  = obj1.time - obj2.time; 
        if (val > 0) {
            result = 1;
        } else if (val < 0) {
            result = -1;
        } else {
            int result2 = obj1.index - obj2.index;
            if (result2 > 0) {
                result = 1;
            } else if (result2 < 0) {
                result = -1;
            } else {
                result2 = obj1.getType() - obj2.getType();
                if (result2 > 0) {
                    result = 1;
                } else if (result2 < 0) {
                    result = -1;
                } else {
                    if (obj1.text == null && obj2.text != null) {
                        result = -1;
                    } else if (obj2.text == null && obj1.text != null) {
                        result = 1;
                    } else {
                        // Two null texts count as equal text and go on to the colour check.
                        result = obj1.text == null ? 0 : obj1.text.compareTo(obj2.text);
                        if (result == 0) {
                            result2 = obj1.textColor - obj2.textColor;
                            if (result2 != 0) {
                                result = result2 >= 0 ? 1 : -1;
                            } else {
                                result2 = obj1.index - obj2.index;
                                if (result2 != 0) {
                                    result = result2 >= 0 ? 1 : -1;
                                } else {
                                    // Returns the raw hashCode difference, so the result may be
                                    // any int, not just -1, 0 or 1.
                                    result = obj1.hashCode() - obj2.hashCode(); 
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * The drawable must report a positive intrinsic width and height, since Bitmap.createBitmap
     * rejects sizes of zero or less. Drawables without an intrinsic size report -1.
     */
    public static Bitmap getHeadBitmap(Drawable drawable, boolean appendCrown) {
    	if (drawable == null) {
    		return null;
    	}
    	Bitmap headBitamp = null;
    	int extent = TESResources.getDimensionPixelSize("video_dp_20");
    	boolean hasAlpha = drawable.getOpacity() != PixelFormat.OPAQUE;
        int imgW = drawable.getIntrinsicWidth();
        int imgH = drawable.getIntrinsicHeight();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffffff"));

        // 先由drawable生成bitmap，再缩放到头像尺寸
        Bitmap bMap = null;
        // Opaque drawables use RGB_565 at two bytes per pixel; any other opacity keeps alpha with
        // ARGB_8888.
        if (hasAlpha)
        	bMap = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
        else
        	bMap = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bMap);
        drawable.setBounds(0, 0, imgW, imgH);
        drawable.draw(canvas);           
        bMap = Bitmap.createScaledBitmap(bMap, extent, extent, true);
        headBitamp = bMap;
        return headBitamp;
    }
    
    /**
     * The returned copy is mutable ARGB_8888, whatever the source config.
     */
    public static Bitmap getHeadBitmap(Bitmap headBitamp) {
        if (headBitamp == null) {
            return null;
        }
        Bitmap drawBitmap = null;
        int extent = TESResources.getDimensionPixelSize("video_dp_20");
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffffff"));

        Bitmap bMap = Bitmap.createScaledBitmap(headBitamp, extent, extent, true);
        drawBitmap = bMap.copy(Bitmap.Config.ARGB_8888, true);
        return drawBitmap;
    }
    
    /**
     * The avatar is drawn on a transparent canvas enlarged by the crown's size, offset by half the
     * crown. The crown is drawn last at the origin. Example: side 40 and a 20 x 20 crown give 60 x
     * 60, with the avatar at (10,10)-(50,50) and the crown at (0,0)-(20,20).
     */
    public static Bitmap getOpBitmap(Bitmap headBitamp) {
        if (headBitamp == null) {
            return null;
        }
        Bitmap drawBitmap = null;
        int extent = TESResources.getDimensionPixelSize("video_dp_20");
        Paint paint = new Paint();
        Bitmap bMap = Bitmap.createScaledBitmap(headBitamp, extent, extent, true);
        Drawable crownDrawable = TESResources.getDrawable("video_crown");
        int w = crownDrawable.getIntrinsicWidth();
        int h = crownDrawable.getIntrinsicHeight();
        drawBitmap = Bitmap.createBitmap(extent + w, extent + h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);
        canvas.drawBitmap(bMap, w/2, h/2, paint);
        crownDrawable.setBounds(0, 0, w, h);
        crownDrawable.draw(canvas);
        return drawBitmap;
    }
    
    
}
