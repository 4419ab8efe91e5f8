/*
 * Abstract base for the player's center overlays, holding shared sizing constants and the contract
 * subclasses fill. The static block reads the color and pixel sizes once from TESResources when
 * the class is first loaded, so every subclass instance shares them. Subclasses report their size
 * through getContentWidth and getContentHeight and take progress, text, mode and base-mode updates
 * through the abstract setters.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.resources.TESResources;

public abstract class VideoMediaControllerCenterViewBase extends RelativeLayout
{
    /**
     * Light mode draws images at 80 percent; fullscreen and page keep full size.
     */
    protected static final float scaleFactorLight = 0.8f;
    protected static final float scaleFactorFullscreen = 1.0f;
    protected static final float scaleFactorPage = 1.0f;
    protected static final int loadingTextColor;
    protected static final int loadingTextSize;
    protected static final int loadingTextSizeLight;
    protected static final int imageTextGrap;
    protected static final int imageTextGrapPage;
    protected static final int imageTextGrapLight;
    
    static{
        loadingTextColor = TESResources.getColor( "video_loading_text_normal" );
        loadingTextSize = TESResources.getDimensionPixelSize( "video_dp_13" );
        loadingTextSizeLight = TESResources.getDimensionPixelSize( "video_dp_11" );
        imageTextGrap = TESResources.getDimensionPixelSize( "video_dp_11" );
        imageTextGrapPage = TESResources.getDimensionPixelSize( "video_dp_10" );
        imageTextGrapLight = TESResources.getDimensionPixelSize( "video_dp_9" );
    }
    
    public VideoMediaControllerCenterViewBase(Context context)
    {
        super(context);
    }

    /**
     * Set by subclasses that need clicks; null otherwise.
     */
    protected View.OnClickListener mOnClicklistener = null;
    
    public abstract int getContentWidth();
    public abstract int getContentHeight();
    public abstract void setProgress(int progress);
    public abstract void setAttachText(String str);
    public abstract void setErrorText(String firstInfo, String secondInfo, String thirdInfo, String fouthInfo);
    public abstract void setMode(int mode);
    public abstract void setAttachTextColor(int color);
    public abstract void setUIBaseMode(int baseMode);
}
