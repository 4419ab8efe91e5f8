/*
 * Builds the small overlay used for volume, brightness and playback-progress tips: an icon
 * followed by a bold single-line label, centred horizontally inside a RelativeLayout with a
 * background. updateTextTip swaps the icon only when its resource name changes, then resizes the
 * label before setting its text. getMesureWidth finds label widths by measuring a copy of the text
 * with every digit turned into 0, and caches the result by character count so that changing digits
 * do not make the tip jitter. getContentWidth gives the owning dialog a fixed outer width, based
 * on the widest sample text for the tip type.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;

import java.util.HashMap;

public class H5VideoTipsView extends RelativeLayout {
	
	private TextView mText;
	private ImageView mImage;
	
	/**
	 * Hash of the last drawable name applied; -1 until the first setTipsImage call.
	 */
	private int mImageId = -1;
	private int mCurrentType = -1;
	private int mTextSize = TESResources.getDimensionPixelSize("video_tips_textsize");
	private int mPadding = TESResources.getDimensionPixelSize("video_tips_padding");
	private int mImageWidth = TESResources.getDimensionPixelSize("video_tips_image_width");
	private int mImageHeight = TESResources.getDimensionPixelSize("video_tips_image_height");
	
	/**
	 * Label pixel width keyed by text length, shared by getMesureWidth and getContentWidth.
	 */
	private HashMap<Integer, Integer> mWidthMap = new HashMap<Integer, Integer>();

	private int mMesureWidth = -1;
	private int mMesureHeight = -1;
	public H5VideoTipsView(Context context, int type) {
		
		super(context);
		mCurrentType = type;
		// This one height sizes the container, the label and getContentHeight, which keeps the
		// icon row and the label aligned.
		mMesureHeight = TESResources.getDimensionPixelSize("video_tips_height");
		setBackgroundDrawable(TESResources.getDrawable("video_hint_bkg"));
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, mMesureHeight);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		addView(container, containerParams);
		
		mImage = new ImageView(context);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				mImageWidth, mImageHeight);
		container.addView(mImage, imageParams);
		
		mText = new TextView(context);
		LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mMesureHeight);
		mText.setLayoutParams(textParms);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mText.setPadding(0, 0, 0, 0);
		mText.setTextColor(TESResources.getColor("video_menu_text_color"));
		mText.setSingleLine();
		mText.setText("00:00");
		mText.setTypeface(null, Typeface.BOLD);
		int sColorBackground = 0xCC000000;
		// A shadow of radius 1, offset 2px right and down in translucent black, keeps the label
		// readable on bright video.
		mText.setShadowLayer(1f, 2f, 2f, sColorBackground);
		mText.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(mText);
		
		
	}
	
	protected void updateTextTip(String text, String imageId) {
		setTipsImage(imageId);
		setTipsText(text);
	}
	
	public void setTipsImage(String id) {
		// Names are compared by hashCode, so the drawable is looked up again only when a different
		// name arrives.
		int ids = id.hashCode();
		if (ids != mImageId) {
			mImage.setImageDrawable(TESResources.getDrawable(id));
			mImageId = ids;
		}
	}
	
	public void setTipsText(String text) {
		int textWidth = getMesureWidth(text);
		// mText.getWidth() is the laid-out width, which is 0 before the first layout, so the first
		// call normally writes the params width.
		if (textWidth != mText.getWidth()) {
			ViewGroup.LayoutParams params = mText.getLayoutParams();
			params.width = textWidth;
			mText.setLayoutParams(params);
		}
		mText.setText(text);
	}
	
	private int getMesureWidth(String text) {
		
		// Example: "45%" is measured as "00%" and stored under key 3; a later "78%" reuses that
		// width without measuring again.
		if(!mWidthMap.containsKey(text.length())){
	        String mesureText = null;
	        
	        switch (mCurrentType) {
			case VideoTipsController.VOLUME_TEXT_TIP:
				mesureText = text.replaceAll("\\d", "0");
				break;
			case VideoTipsController.VOLUME_TEXT_TIP_SILENT:
				mesureText = text.replaceAll("\\d", "0");
				break;
			case VideoTipsController.PLAY_PROGRESS_TEXT_TIP:
				mesureText = text.replaceAll("\\d", "0");
				break;
			case VideoTipsController.BRIGHTNESS_TEXT_TIP:
				mesureText = text.replaceAll("\\d", "0");
				break;
			default:
				break;
			}
	        
	        LogUtils.d("riceTips", "mesureText" + mesureText);
	        float fontSize = mText.getPaint().measureText(mesureText);
			// Rounded up so the label is not narrower than the measured text.
			int width = (int)Math.ceil(fontSize) ;
			
			mWidthMap.put(text.length(), width);
		}
	
		return mWidthMap.get(text.length());
	}
	
	public int getContentWidth() {
		
		String mesureText = null;

        
        switch (mCurrentType) {
		case VideoTipsController.VOLUME_TEXT_TIP:
			mesureText = "100%";
			break;
		case VideoTipsController.VOLUME_TEXT_TIP_SILENT:
			mesureText = "100%";
			break;
		case VideoTipsController.BRIGHTNESS_TEXT_TIP:
			mesureText = "100%";
			break;
		case VideoTipsController.PLAY_PROGRESS_TEXT_TIP:
			mesureText = "00:00:00";
			break;
		default:
			break;
		}
        

		
        float fontSize = mText.getPaint().measureText(mesureText);
		int width = (int)Math.ceil(fontSize) ;
		
		// Seeds the cache, so a later text of the same length, such as "100%", reuses this width.
		mWidthMap.put(mesureText.length(), width);
        
        // Example for progress tips: if "00:00:00" measures w pixels, the outer width is the
        // padding on both sides plus w plus the icon width.
        mMesureWidth = mPadding * 2 + width + mImageWidth;
        
		return mMesureWidth;
	}
	public int getContentHeight() {
		return mMesureHeight;
	}
}
