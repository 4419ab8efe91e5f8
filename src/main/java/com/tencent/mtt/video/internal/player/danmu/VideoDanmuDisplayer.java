/*
 * Draws danmu (bullet-comment) items onto an Android Canvas and measures the space each one takes,
 * using one shared static TextPaint plus a copy for quick drawing. setExtraData hands in the
 * canvas for a frame; draw then calls drawDanmu, which may skip an item by account or area rules
 * and then draws it as one line, several lines, or a head icon followed by text. measure builds
 * the same paint through getPaint and stores paintWidth and paintHeight on the danmu, so layout
 * depends on the static shadow, anti-alias and text-height state that drawing also uses. Text
 * heights are cached per text size across all instances.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;

import java.util.HashMap;
import java.util.Map;

public class VideoDanmuDisplayer extends VideoDanmuAbsDisplayer<Canvas> {
    /**
     * Pixel sizes read once at class load; drawDanmu uses them as the bottom and top margins where
     * some danmu are suppressed.
     */
    private static final int limtiedHeight = TESResources.getDimensionPixelSize("video_dp_76");
    private static final int limtiedTopHeight = TESResources.getDimensionPixelSize("video_dp_26");
    /**
     * Keyed only by text size, so an entry holds only while the rest of the font setup stays the
     * same; clearTextHeightCache drops it.
     */
    private static final Map<Float, Float> sTextHeightCache = new HashMap<>();
    private static final Map<Float, Float> sCachedScaleSize = new HashMap<>(10);
    public Canvas canvas;
    private float density = 1;
    private int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
    private float scaledDensity = 1;
    private int width;
    private int height;
    private int mSlopPixel = 0;
    /**
     * Initial value returned until setAverageRenderingTime stores a measured one.
     */
    private long lastAverageRenderingTime = 16;

    public static void setShadowRadius(float shadowRadius) {
        // Changes the shadow layer and also getStrokeWidth, so widths measured after this call
        // differ from earlier ones; sizes already stored on danmu are not recomputed here.
        VideoDanmuDisplayer.SHADOW_RADIUS = shadowRadius;
    }
    private static float SHADOW_RADIUS = 4.0f;
    private static float STROKE_WIDTH = 3.5f;
    public static boolean CONFIG_HAS_SHADOW = true;
    /**
     * Copied from CONFIG_HAS_SHADOW at class load and again at the start of each drawDanmu, so a
     * config change takes effect on the next draw.
     */
    private static boolean HAS_SHADOW = CONFIG_HAS_SHADOW;
    public static boolean CONFIG_ANTI_ALIAS = true;
    private static boolean ANTI_ALIAS = CONFIG_ANTI_ALIAS;//否则弹幕在边缘会显示齿轮锯齿,如果用了setShadowLayer,那么系统会自动处于抗锯齿模式
    public static TextPaint PAINT = new TextPaint();
    public static TextPaint PAINT_DUPLICATE;
    private static Paint UNDERLINE_PAINT;
    private static Paint BORDER_PAINT;
    static {
        PAINT.setStrokeWidth(STROKE_WIDTH);
        // Copied after the stroke width is set, so the duplicate starts with the same settings;
        // getPaint re-copies PAINT into it on every quick call.
        PAINT_DUPLICATE = new TextPaint(PAINT);
        UNDERLINE_PAINT = new Paint();
        UNDERLINE_PAINT.setStyle(Style.STROKE);
        BORDER_PAINT = new Paint();
       BORDER_PAINT.setStyle(Style.STROKE);
    }
    public static void setPaintStorkeWidth(float storkeWidth) {
        // PAINT_DUPLICATE picks up this width on its next quick getPaint, through set(PAINT).
        PAINT.setStrokeWidth(storkeWidth);
        VideoDanmuDisplayer.STROKE_WIDTH = storkeWidth;
    }
    /**
     * Stores the canvas for later draw calls; the measure flag is raised only when the canvas size
     * differs from the stored one, and a null canvas leaves the size unchanged.
     */
    private void update(Canvas canvas) {
        this.canvas = canvas;
        if (canvas != null
                && (this.width != canvas.getWidth() || this.height != canvas
                        .getHeight())) {
            this.width = canvas.getWidth();
            this.height = canvas.getHeight();
            VideoDanmuGlobalFlag.updateMeasureFlag();
        }
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public float getDensity() {
        return this.density;
    }

    @Override
    public int getDensityDpi() {
        return this.densityDpi;
    }

    @Override
    public void draw(VideoBaseDanmu danmu) {
        float left;
        float top;
        top = danmu.getTop();
        left = danmu.getLeft();
        if (this.canvas != null) {
            // Makes sure PAINT is fully opaque before drawing; applyPaintConfig sets the alpha
            // again later.
            resetPaintAlpha(PAINT);
            drawDanmu(danmu, this.canvas, left, top, true);
        }
    }

    private void resetPaintAlpha(Paint paint){
        if (paint.getAlpha() != 255){
            paint.setAlpha(255);
        }
    }

    public void drawDanmu(VideoBaseDanmu danmu, Canvas c, float x, float y, boolean quick) {
        // With the friend-only setting on and a logged-in account, any danmu not marked as a
        // friend is not drawn.
        if (VideoSettingManager.getInstance().isVideoFriendDanmuOpen() && !danmu.isFriend
                && mDanmuController != null && mDanmuController.getAccountInfo() != null
                && mDanmuController.getAccountInfo().isLogined()) {
            return;
        }
        if (VideoDanmuGlobalFlag.LIMITEDDRAW){
            if (VideoDanmuGlobalFlag.ISZTOP){
                if (danmu.isFriend){
                    //bottom
                    if (danmu.getBottom() >= c.getHeight() - limtiedHeight){
                        return;
                    }
                } else {
                    //top
                    if (danmu.getTop() <= limtiedHeight){
                        return;
                    }
                }
            }
        }
        
        if (VideoDanmuGlobalFlag.LIMITEDTOPDRAW){
            if (VideoDanmuGlobalFlag.ISZTOP){
                if (danmu.isFriend){
                   //nothing to do 
                } else {
                    //top
                    if (danmu.getTop() <= limtiedTopHeight){
                        return;
                    }
                }
            }
        }

        float lineTop = 0F;
        float left = x + danmu.padding;
        float topExceptBorder = y + danmu.padding;// 文字上边界
        // These statics must be set before getPaint reads them; quick drawing turns anti-aliasing
        // off, and because the value stays in the static field, a later measure also uses it until
        // a non-quick draw resets it.
        HAS_SHADOW = CONFIG_HAS_SHADOW;
        if (quick) {
            ANTI_ALIAS = false;
        } else {
            ANTI_ALIAS = CONFIG_ANTI_ALIAS;
        }
        TextPaint tPaint = getPaint(danmu, quick);

        // A new anti-aliased paint for head bitmaps is created on every call, separate from the
        // text paint.
        Paint picPaint = new Paint();
        picPaint.setAntiAlias(true);

        if (danmu.lines != null) {
            String[] lines = danmu.lines;
            if (lines.length == 1) {
                applyPaintConfig(danmu, tPaint, false);
                // drawText takes a baseline, and ascent is negative, so subtracting it moves the
                // baseline below the top edge, e.g. top 10 with ascent -18 gives a baseline at 28.
                c.drawText(lines[0], left, topExceptBorder - tPaint.ascent(), tPaint);
            } else {
            Float textHeight = getTextHeight(tPaint);
                    String lineStr;
            for (int j = 0; j < lines.length; j++) {
                        lineStr = lines[j];
                        if (lineStr == null || lineStr.length() == 0) {
                            continue;
                        }
                applyPaintConfig(danmu, tPaint, false);
                        // Empty lines are skipped but still keep their slot, e.g. padding 2, y 10
                        // and a text height of 20 put line index 2 at 12 + 40 = 52.
                        lineTop = topExceptBorder + j * textHeight;
                        c.drawText(lineStr, left, lineTop - tPaint.ascent(), tPaint);
                    }
            }
        } else {
            applyPaintConfig(danmu, tPaint, false);
            // Head icons are drawn only for hint, op or friend danmu, and not when the host type
            // is 3; setDanmuPaintWidthAndHeight uses the same test, so the measured width has room
            // for the head.
            if ((danmu.isFirstHint || danmu.isOp || danmu.isFriend) && VideoManager.getInstance().getVideoHostType() != 3){
                if (mDanmuController != null && !TextUtils.isEmpty(danmu.headUrl) && mDanmuController.getPlayerDanmuHeadeController().getHeadIcon(danmu.headUrl) != null) {
                    // The loaded icon is turned into a head bitmap again on every draw; op danmu
                    // also get the op form of the bitmap.
                    danmu.head = VideoDanmuUtils.getHeadBitmap(mDanmuController.getPlayerDanmuHeadeController().getHeadIcon(danmu.headUrl));

                    if (danmu.isOp){
                        danmu.head = VideoDanmuUtils.getOpBitmap(danmu.head);
                    }
                }
                if (danmu.head != null) {
                    c.drawBitmap(danmu.head, left, topExceptBorder, picPaint);
                } else {
                    if (headDefault == null) {
                        // The default head is loaded lazily once per displayer and then reused.
                        headDefault = VideoDanmuUtils.getHeadBitmap(TESResources.getDrawable("video_danmu_head"), true);
                    }
                    if (headDefault != null) {
                        if (danmu.isOp) {
                            danmu.head = VideoDanmuUtils.getOpBitmap(headDefault);
                        } else {
                            danmu.head = headDefault;
                        }
                        c.drawBitmap(danmu.head, left, topExceptBorder, picPaint);
                    }
                }
                if (danmu.isOp){
                    // For op danmu the text starts after the actual bitmap width and moves down by
                    // half of CROWNSIZE.
                    c.drawText(danmu.text, left + danmu.head.getWidth() + danmu.headPadding + danmu.padding,
                            topExceptBorder - tPaint.ascent() + VideoDanmuUtils.CROWNSIZE / 2, tPaint);
                } else {

                    int textHeight = (int)getTextHeight(tPaint);
                    // Centres the text against the head vertically, e.g. headSize 40 and a text
                    // height of 24 give an offset of 8 pixels.
                    int offSet = (danmu.headSize - textHeight) / 2;
                    c.drawText(danmu.text, left + danmu.headSize + danmu.headPadding + danmu.padding,
                            topExceptBorder - tPaint.ascent() + offSet, tPaint);
                }
            } else {
                c.drawText(danmu.text, left, topExceptBorder - tPaint.ascent(), tPaint);
            }
        }
    }

    private static TextPaint getPaint(VideoBaseDanmu danmu, boolean quick) {
        TextPaint paint;
        if (quick) {
            // Quick drawing works on a copy of PAINT, so changes for one quick draw never reach
            // the shared PAINT.
            paint = PAINT_DUPLICATE;
            paint.set(PAINT);
        } else {
            paint = PAINT;
        }
        paint.setTextSize(danmu.textSize);
        if (HAS_SHADOW) {
            // The shadow is offset by one pixel right and down and uses the danmu's shadow colour.
            paint.setShadowLayer(SHADOW_RADIUS,1,1, danmu.textShadowColor);
        } else {
            paint.clearShadowLayer();
        }
        paint.setAntiAlias(ANTI_ALIAS);
        return paint;
    }

    public static TextPaint getPaint(VideoBaseDanmu danmu) {
        return getPaint(danmu, false);
    }

    private static void applyPaintConfig(VideoBaseDanmu danmu, Paint paint, boolean forStroke) {
        int color;
        if (VideoDanmuGlobalConfig.isTranslucent) {
            if (forStroke) {
                paint.setStyle(Style.STROKE);
                // Keeps the RGB of the colour and puts the configured transparency in the alpha
                // byte, e.g. 0xFFFF0000 with transparency 128 gives 0x80FF0000.
                color = (danmu.textShadowColor & 0x00ffffff) | (VideoDanmuGlobalConfig.transparency << 24);
                paint.setColor(color);
            } else {
                paint.setStyle(Style.FILL);
                color = (danmu.textColor & 0x00ffffff) | (VideoDanmuGlobalConfig.transparency << 24);
                paint.setColor(color);
            }
            paint.setAlpha(VideoDanmuGlobalConfig.transparency);
        } else {
            if (forStroke) {
                paint.setStyle(Style.STROKE);
                paint.setColor(danmu.textShadowColor);
            } else {
                paint.setStyle(Style.FILL);
                paint.setColor(danmu.textColor);
            }
            paint.setAlpha(255);
        }
    }

    @Override
    public void measure(VideoBaseDanmu danmu) {
        TextPaint paint = getPaint(danmu);
        calcPaintWH(danmu, paint);
    }

    /**
     * With no lines, the width is that of the whole text, or 0 for null text, and the height is
     * one text height; with lines, the width is that of the widest non-empty line and the height
     * counts every line, empty ones included.
     */
    private void calcPaintWH(VideoBaseDanmu danmu, TextPaint paint) {// 计算出画面所占的宽高
        float w = 0;
        Float textHeight = getTextHeight(paint);
        if (danmu.lines == null) {
            if (danmu.text == null) {
                w = 0;
            } else {
                w = paint.measureText(danmu.text);
            }
            setDanmuPaintWidthAndHeight(danmu, w, textHeight);
        } else {
            String[] lines = danmu.lines;
            String tempStr;
            float lineWidth;
            for (int i = 0; i < lines.length; i++) {
                tempStr = lines[i];
                if (tempStr.length() > 0) {
                    lineWidth = paint.measureText(tempStr);
                    w = Math.max(lineWidth, w);
                }
            }
            setDanmuPaintWidthAndHeight(danmu, w, textHeight * danmu.lines.length);
        }
    }

    private void setDanmuPaintWidthAndHeight(VideoBaseDanmu danmu, float textWidth,
            float textHeight) {
        float width, height;
        // Example: text width 100, padding 4 and a shadow radius of 4 give a paintWidth of 100 + 8
        // + 4 = 112, plus headSize and headPadding for danmu with a head.
        width = textWidth + danmu.padding * 2;// 左右两个点
        height = textHeight + danmu.padding * 2;// 上下两个点的padding
        if ((danmu.isFirstHint || danmu.isOp || danmu.isFriend) && VideoManager.getInstance().getVideoHostType() != 3) {
            danmu.paintWidth = width + getStrokeWidth() + danmu.headSize + danmu.headPadding;
            // A head taller than the padded text sets the height.
            if (danmu.headSize > height){
                height = danmu.headSize;
            }
            danmu.paintHeight = height;
        } else{
            danmu.paintWidth = width + getStrokeWidth();
            danmu.paintHeight = height;
        }
    }

    private static float getTextHeight(TextPaint p) {
        Float textSize = p.getTextSize();
        Float result = sTextHeightCache.get(textSize);
        if (result == null) {
            FontMetrics fm = p.getFontMetrics();
            // The height of one line is descent minus ascent plus leading, the same step used
            // between lines in drawDanmu.
            result = fm.descent - fm.ascent + fm.leading;// 行间距
            sTextHeightCache.put(textSize, result);
        }
        return result;
    }

    public static void clearTextHeightCache() {
        sTextHeightCache.clear();
        sCachedScaleSize.clear();
    }


    @Override
    public float getScaledDensity() {
        return this.scaledDensity;
    }

    @Override
    public void setDensities(float density, int densityDpi, float scaledDensity) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
    }

    @Override
    public void setSize(int width, int height) {
        // Unlike update, this does not raise the measure flag, and a later canvas of the same size
        // will not raise it either.
        this.width = width;
        this.height = height;
    }

    @Override
    public void setExtraData(Canvas data) {
        update(data);
    }

    @Override
    public Canvas getExtraData() {
        return canvas;
    }

    @Override
    public long getAverageRenderingTime() {
        return lastAverageRenderingTime;
    }

    @Override
    public void setAverageRenderingTime(long averageRenderingTime) {
        this.lastAverageRenderingTime = averageRenderingTime;
    }

    @Override
    public float getStrokeWidth() {
        // Gives the extra width that measuring adds for the shadow, not the paint's stroke width.
        return HAS_SHADOW ? SHADOW_RADIUS : 0f;
    }

    /**
     * Shared default head bitmap, created on the first head danmu drawn without a loaded icon.
     */
    private Bitmap headDefault;

    private H5VideoDanmuController mDanmuController;

    @Override
    public void setDanmuController(H5VideoDanmuController danmuController){
        // Can stay null: the drawing code then skips the friend-only filter and loaded head icons.
        this.mDanmuController = danmuController;
    }
}
