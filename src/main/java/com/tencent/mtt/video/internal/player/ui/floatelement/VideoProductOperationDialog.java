/*
 * Shows a web page from an IVideoWebViewProxy in a dialog sized to the player area between its top
 * and bottom bars, and layers loading, error and close controls over it. initUI builds the whole
 * view tree and places the window before it starts loading the URL, so every layer exists before
 * the page can report progress. The holder of the dialog toggles the loading and error layers
 * through the two visibility setters. Clicks go first to the base class and then to the listener
 * from setItemClickListener. The back key asks the product controller to destroy the dialog, and
 * dismissal destroys the web proxy.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;

public class VideoProductOperationDialog extends VideoDialogBase {
	
	private static final String TAG = "VideoProductOperationDialog";
	String mCurrentType = "";
	/**
	 * Height divided by this gives the width, so the dialog is about 1.79 times as wide as it is
	 * tall.
	 */
	private static final float DIALOG_WIDTH_TO_HEIGHT_FACTOR = 0.56f;

	 /**
	  * View ids set on the clickable middle error text and the close button, so a click listener
	  * can tell the two apart with getId().
	  */
	 public static final int IDC_ERROR_TEXT_MIDDLE = 11;
	 public static final int IDC_CLOSE_BTN = 12;

	VideoImageButton mLoadingImg;
	LinearLayout mLoadingContainer;
	LinearLayout mErrorTextContainer;
	
	View mErrorBg;
	
	FrameLayout mWebContainer;
	private IVideoWebViewProxy mDialogProxy = null;	
	private String mUrl = "";
	private Context mContext;
	private View.OnClickListener mItemClickListener = null;
	H5VideoProductOperationController mProductController;
	/**
	 * Every argument is stored before initUI runs, because initUI reads the proxy, the URL and the
	 * media controller.
	 */
	public VideoProductOperationDialog(IH5VideoMediaController mediaController, H5VideoProductOperationController productController,
			Context context, IVideoWebViewProxy proxy, String type, String url) {
		super(mediaController, context);
		mContext = context;
		mDialogProxy = proxy;
		mUrl = url;
		mCurrentType = type;
		mProductController = productController;
		initUI();
	}
	
	private void initUI() {
		int height = mMediaController.getHeight();
		// Example: a 720px player with a 100px bottom bar, an 80px top bar and an 18px video_dp_6
		// gives 720 - 100 - 80 - 36 = 504px high, round(504 / 0.56) = 900px wide and a top offset
		// of 98px. The casts require the media controller to be an H5VideoMediaController.
		int totalHeight = height
				- ((H5VideoMediaController)mMediaController).getBottomBarHeight()
				- ((H5VideoMediaController)mMediaController).getTopBarHeight()
				- 2 * TESResources.getDimensionPixelSize("video_dp_6");
		int totalWidth = Math.round(totalHeight / DIALOG_WIDTH_TO_HEIGHT_FACTOR);
		int topMarginY = ((H5VideoMediaController)mMediaController).getTopBarHeight()
				+ TESResources.getDimensionPixelSize("video_dp_6");
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(totalWidth, totalHeight);
		
		mWebContainer = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mWebContainer.setBackgroundColor(TESResources.getColor("video_recomm_bg"));
		// The proxy's view goes into this container, so one proxy backs one dialog, and onDismiss
		// destroys it.
		View webview = mDialogProxy.getView();
		webview.setBackgroundColor(Color.TRANSPARENT);
		mWebContainer.addView(webview, params);
		
		// Children added later draw above earlier ones. This opaque background hides the web view
		// while an error shows, and the close button, added last, stays above every layer.
		mErrorBg = new View(mContext);
		FrameLayout.LayoutParams errorBgParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mErrorBg.setBackgroundColor(TESResources.getColor("video_recomm_bg"));
		mErrorBg.setVisibility(View.GONE);
		mWebContainer.addView(mErrorBg, errorBgParams);
		
		mErrorTextContainer = new LinearLayout(mContext);
		TextView errorTextPrefix = new TextView(mContext);
		errorTextPrefix.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_12"));
		errorTextPrefix.setTextColor(TESResources.getColor("video_recomm_error"));
		TextView errorTextMiddle = new TextView(mContext);
		errorTextMiddle.setTextColor(TESResources.getColor("video_recomm_error_remen"));
		errorTextMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_12"));
		// Only the middle part of the error message is clickable; its click goes through this
		// dialog's onClick and on to the item listener.
		errorTextMiddle.setOnClickListener(this);
		errorTextMiddle.setId(IDC_ERROR_TEXT_MIDDLE);
		TextView errorTextSurfix = new TextView(mContext);
		errorTextSurfix.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_12"));
		errorTextSurfix.setTextColor(TESResources.getColor("video_recomm_error"));
		
		LinearLayout.LayoutParams errorTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		errorTextPrefix.setText(TESResources.getString("video_recomm_error_tips_prefix"));
		errorTextMiddle.setText(TESResources.getString("video_recomm_error_tips_middle"));
		errorTextSurfix.setText(TESResources.getString("video_recomm_error_tips_surfix"));
		
		mErrorTextContainer.addView(errorTextPrefix, errorTextParams);
		mErrorTextContainer.addView(errorTextMiddle, errorTextParams);
		mErrorTextContainer.addView(errorTextSurfix, errorTextParams);
		mErrorTextContainer.setVisibility(View.GONE);
		
		
		FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		errorParams.gravity = Gravity.CENTER;
		mWebContainer.addView(mErrorTextContainer, errorParams);
		
		mLoadingContainer = new LinearLayout(mContext);
		mLoadingImg = new VideoImageButton(mContext);
		mLoadingImg.setImageDrawable("video_recomm_loading");
		
		TextView loadingHint = new TextView(mContext);
		loadingHint.setText(TESResources.getString("video_recomm_loading"));
		loadingHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_12"));
		loadingHint.setTextColor(TESResources.getColor("video_recomm_loading"));
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = TESResources.getDimensionPixelSize("video_dp_8");
		
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLoadingContainer.addView(mLoadingImg, imgParams);
		mLoadingContainer.addView(loadingHint, textParams);
		
		if(mLoadingContainer != null && mLoadingImg != null) {
			FrameLayout.LayoutParams loadingParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			loadingParam.gravity = Gravity.CENTER;
			
			// The loading and error layers start hidden; callers reveal them with the visibility
			// setters.
			mLoadingContainer.setVisibility(View.GONE);
			mWebContainer.addView(mLoadingContainer, loadingParam);
		}
		
		VideoImageButton ivClose = new VideoImageButton(mContext );
		ivClose.setImageDrawable("video_product_op_close");
		ivClose.setOnClickListener(this);
		ivClose.setId(IDC_CLOSE_BTN);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		int padding_7 = TESResources.getDimensionPixelSize("video_dp_7");
		ivClose.setPadding(padding_7, padding_7, padding_7, padding_7);
		
		mWebContainer.addView(ivClose, layoutParams);
		
		setContentView(mWebContainer, frameParams);

		// Places the window at the top centre, pushed down by the top bar plus a small gap, so it
		// does not cover the top bar.
		WindowManager.LayoutParams lp = getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = topMarginY;

		setConsumeTouchEventOutSide(false);
		setCanceledOnTouchOutside(false);
		
		// Gives the web view its final bounds right away, before the dialog's own layout pass, and
		// only then starts the load.
		webview.layout(0, 0, totalWidth, totalHeight);
		mDialogProxy.loadUrl(mUrl);	
		LogUtils.d(TAG, "load recomm url " + mUrl);
		
	}

	/**
	 * VISIBLE starts an endless 700ms linear spin of the loading image about its centre; any other
	 * value stops the spin before the container's visibility changes. Calling this with VISIBLE
	 * again starts a fresh animation in place of the running one.
	 */
	public void setLoadingContainerVisible(int visibility) {
		
		if(visibility == View.VISIBLE) {
			RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(700);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			mLoadingImg
					.startAnimation(rotateAnimation);

		} else {
			mLoadingImg.clearAnimation();
		}
		
		mLoadingContainer.setVisibility(visibility);
	}
	
	/**
	 * The error background and text change visibility together, so the message appears over an
	 * opaque backdrop rather than over the page.
	 */
	public void setErrorContainerVisible(int visibility) {
		mErrorTextContainer.setVisibility(visibility);
		mErrorBg.setVisibility(visibility);
	}
	
	public String getCurrentType() {
		return mCurrentType;
	}
	
	public void setItemClickListener(View.OnClickListener listener){
		mItemClickListener = listener;
	}
	
	@Override
	public void onClick(View arg0) {
		// Base handling runs before the external listener sees the click; with no listener set,
		// only the base handles it.
		super.onClick(arg0);
		if(mItemClickListener!=null)
			mItemClickListener.onClick(arg0);
	
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The proxy is destroyed here, so this dialog cannot be shown again with a working page.
		mDialogProxy.destroy();
		
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		// Only the key-down of Back is consumed and turned into destroyDialog on the product
		// controller; its key-up and all other keys go to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			mProductController.destroyDialog();
			return true;
		} else {
			return super.onKey(dialog, keyCode, event);
		}
				
	}
}
