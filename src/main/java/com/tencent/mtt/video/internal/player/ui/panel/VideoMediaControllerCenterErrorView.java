/*
 * Builds a centred error panel for the video controller: a container with a top image, an optional
 * second image below it, and a row of four text views below that. The constructor builds the views
 * through initUI and then applies setMode, which swaps the image set and records the drawables'
 * intrinsic sizes. resetImageParams later scales those sizes when setUIBaseMode picks a layout
 * state. The views are linked by numeric ids in RelativeLayout rules, so an id and the rules
 * naming it must change together.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.resources.TESResources;

public class VideoMediaControllerCenterErrorView extends VideoMediaControllerCenterViewBase
{

	/**
	 * Wraps every child and is centred in this view, so the whole panel moves as one block.
	 */
	RelativeLayout mLoadFailedContainer;
	ImageView mLoadFailedImg;
	ImageView mLoadFailedQbText;
	TextView mPlayErrorTipsFirst;
	TextView mPlayErrorTipsSecond;
	TextView mPlayErrorTipsThird;
	TextView mPlayErrorTipsFour;

	/**
	 * Top margin between the top image and the second image at scale 1; resetImageParams
	 * multiplies it by the scale it receives.
	 */
	public final int mQbTextimageGap = TESResources
			.getDimensionPixelSize("video_dp_7");
	private static final String TAG = "H5VideoLoadingView";

	/**
	 * Intrinsic size of the current top image, or 0 when its drawable is missing; resetImageParams
	 * scales it.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Set only in a mode other than 14, so both stay 0 until such a mode is applied and the hidden
	 * second image is then sized 0 by 0.
	 */
	private int mQBTextImageWidth = 0;
	private int mQBTextImageHeight = 0;
	/**
	 * Starts at 14 to match the image initLoadSoFailView loads, so a constructor call with mode 14
	 * changes nothing in setMode.
	 */
	private int mMode = 14;
	private Context mContext;

	public VideoMediaControllerCenterErrorView(Context context, View.OnClickListener clickListener, int mode)
	{
		super(context);
		mOnClicklistener = clickListener;
		mContext = context;
		// initUI has to run first because setMode writes to mLoadFailedImg and mLoadFailedQbText,
		// which exist only after it.
		initUI();
		setMode(mode);
	}
	
	
	public void initUI()
	{
		setBackgroundColor( 0x00000000 );
		setId( 23 );
		
		initLoadSoFailView();
	}
	
	private void initLoadSoFailView()
	{
		mLoadFailedContainer = new RelativeLayout( mContext );
		RelativeLayout.LayoutParams loadSoFailedParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		// CENTER_IN_PARENT already centres both ways, so the block sits in the middle of this
		// view.
		loadSoFailedParams.addRule( RelativeLayout.CENTER_IN_PARENT );
		loadSoFailedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLoadFailedContainer.setLayoutParams( loadSoFailedParams );
		mLoadFailedContainer.setBackgroundColor( 0x00000000 );
		mLoadFailedContainer.setId( 11 );
		addView( mLoadFailedContainer );
		
		Drawable image = TESResources.getDrawable( "video_load_so_fialed" );
		mLoadFailedImg = new ImageView( mContext );
		RelativeLayout.LayoutParams loadSoFailImgParms = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		loadSoFailImgParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLoadFailedImg.setId( 12 );
		mLoadFailedImg.setLayoutParams( loadSoFailImgParms );
		mLoadFailedImg.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
		mLoadFailedImg.setImageDrawable( image );
		mLoadFailedContainer.addView( mLoadFailedImg );
		// A missing drawable yields 0, so a later scale by resetImageParams gives 0 rather than
		// failing.
		mImageWidth = image == null ? 0 :image.getIntrinsicWidth();
		mImageHeight = image == null ? 0 :image.getIntrinsicHeight();
		
		mLoadFailedQbText = new ImageView(mContext);
		RelativeLayout.LayoutParams loadFailQbTexParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadFailQbTexParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Id 12 is mLoadFailedImg's id, placing this image directly under it.
		loadFailQbTexParms.addRule(RelativeLayout.BELOW,12);
		loadFailQbTexParms.topMargin = mQbTextimageGap;
		mLoadFailedQbText.setBackgroundColor(0x00000000);
		mLoadFailedQbText.setId(56);
		mLoadFailedQbText.setLayoutParams(loadFailQbTexParms);
		mLoadFailedQbText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// While this is GONE, RelativeLayout resolves the text row's BELOW 56 rule through this
		// view's own BELOW 12 rule, so the text sits right under the top image.
		mLoadFailedQbText.setVisibility(View.GONE);
		mLoadFailedContainer.addView(mLoadFailedQbText);
		mImageWidth = image == null ? 0 : image.getIntrinsicWidth();
		mImageHeight = image == null ? 0 : image.getIntrinsicHeight();
		
		// Vertical gap between the images and the text row, shared by all four text views.
		int imageTextGap = TESResources.getDimensionPixelSize( "video_dp_12" );
		mPlayErrorTipsFirst = new TextView( mContext );
		RelativeLayout.LayoutParams playErrorTipsFirstParms = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		playErrorTipsFirstParms.topMargin = imageTextGap;
		// It has no horizontal rule, so it takes the container's left edge and starts the row.
		playErrorTipsFirstParms.addRule(RelativeLayout.BELOW,56);
		mPlayErrorTipsFirst.setLayoutParams( playErrorTipsFirstParms );
		mPlayErrorTipsFirst.setGravity( Gravity.CENTER );
		mPlayErrorTipsFirst.setBackgroundColor( 0x00000000 );
		mPlayErrorTipsFirst.setText( TESResources.getString("video_download_so_failed_text") );
		mPlayErrorTipsFirst.setSingleLine( true );
		mPlayErrorTipsFirst.setTextSize( TypedValue.COMPLEX_UNIT_PX, loadingTextSize );
		mPlayErrorTipsFirst.setTextColor( loadingTextColor );
		mPlayErrorTipsFirst.setId( 13 );
		mLoadFailedContainer.addView( mPlayErrorTipsFirst );
		
		 mPlayErrorTipsSecond = new TextView( mContext );
		RelativeLayout.LayoutParams playErrorTipsSecondParms = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		playErrorTipsSecondParms.addRule( RelativeLayout.BELOW,56  );
		// Each later text view is RIGHT_OF the one before it (13, then 14, then 15), forming one
		// horizontal line.
		playErrorTipsSecondParms.addRule( RelativeLayout.RIGHT_OF,13 );
		playErrorTipsSecondParms.topMargin = imageTextGap;
		playErrorTipsSecondParms.leftMargin = TESResources.getDimensionPixelSize("video_loading_error_tips_gap");
		mPlayErrorTipsSecond.setLayoutParams( playErrorTipsSecondParms );
		mPlayErrorTipsSecond.setGravity( Gravity.CENTER_VERTICAL );
		mPlayErrorTipsSecond.setBackgroundColor( 0x00000000 );
		mPlayErrorTipsSecond.setText( TESResources.getString("video_download_so_failed_retry") );
		mPlayErrorTipsSecond.setSingleLine( true );
		mPlayErrorTipsSecond.setTextSize( TypedValue.COMPLEX_UNIT_PX, loadingTextSize );
		mPlayErrorTipsSecond.setTextColor( TESResources.getColor("video_loading_error_tips_second_text_normal") );
		mPlayErrorTipsSecond.setId( 14 );
		mPlayErrorTipsSecond.setFocusable( true );
		// Only the second and fourth text views forward clicks to the listener given to the
		// constructor.
		mPlayErrorTipsSecond.setOnClickListener( mOnClicklistener );
		mLoadFailedContainer.addView( mPlayErrorTipsSecond );
		
		 mPlayErrorTipsThird = new TextView( mContext );
		RelativeLayout.LayoutParams playErrorTipsThirdParms = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		playErrorTipsThirdParms.addRule( RelativeLayout.BELOW,56  );
		playErrorTipsThirdParms.addRule( RelativeLayout.RIGHT_OF,14  );
		playErrorTipsThirdParms.topMargin = imageTextGap;
		playErrorTipsThirdParms.leftMargin = TESResources.getDimensionPixelSize("video_loading_error_tips_gap");
		mPlayErrorTipsThird.setLayoutParams( playErrorTipsThirdParms );
		mPlayErrorTipsThird.setBackgroundColor( 0x00000000 );
		mPlayErrorTipsThird.setText( TESResources.getString("video_download_so_failed_end") );
		mPlayErrorTipsThird.setSingleLine( true );
		mPlayErrorTipsThird.setTextSize( TypedValue.COMPLEX_UNIT_PX, loadingTextSize );
		mPlayErrorTipsThird.setTextColor( loadingTextColor );
		mPlayErrorTipsThird.setId( 15 );
		mLoadFailedContainer.addView( mPlayErrorTipsThird );
		
		mPlayErrorTipsFour = new TextView( mContext );
		RelativeLayout.LayoutParams playErrorTipsFourParms = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT );
		playErrorTipsFourParms.addRule( RelativeLayout.BELOW,56 );
		playErrorTipsFourParms.addRule( RelativeLayout.RIGHT_OF,15  );
		playErrorTipsFourParms.topMargin = imageTextGap;
		playErrorTipsFourParms.leftMargin = TESResources.getDimensionPixelSize("video_loading_error_tips_gap");
		mPlayErrorTipsFour.setLayoutParams( playErrorTipsFourParms );
		mPlayErrorTipsFour.setBackgroundColor( 0x00000000 );
		// It starts with the same text as the third view until setErrorText replaces it.
		mPlayErrorTipsFour.setText( TESResources.getString("video_download_so_failed_end") );
		mPlayErrorTipsFour.setSingleLine( true );
		mPlayErrorTipsFour.setTextSize( TypedValue.COMPLEX_UNIT_PX, loadingTextSize );
		mPlayErrorTipsFour.setTextColor( TESResources.getColor("video_loading_text_normal") );
		mPlayErrorTipsFour.setId( 16 );
		mPlayErrorTipsFour.setOnClickListener( mOnClicklistener );
		mLoadFailedContainer.addView( mPlayErrorTipsFour );
	}
	
	/**
	 * Returns the WRAP_CONTENT constant rather than a pixel size, so the panel sizes itself to its
	 * children.
	 */
	@Override
	public int getContentWidth()
	{
		return RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getContentHeight()
	{
		return RelativeLayout.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * The error panel shows no progress, so this does nothing.
	 */
	@Override
	public void setProgress( int progress )
	{
	}

	@Override
	public void setAttachText( String attachText )
	{
	}

	@Override
	public void setErrorText(String first, String second, String third,String four)
	{
		mPlayErrorTipsFirst.setText(first);
		mPlayErrorTipsSecond.setText(second);
		mPlayErrorTipsThird.setText(third);
		mPlayErrorTipsFour.setText(four);
		mPlayErrorTipsFirst.setVisibility(TextUtils.isEmpty(first)?View.GONE:View.VISIBLE);
		mPlayErrorTipsSecond.setVisibility(TextUtils.isEmpty(second)?View.GONE:View.VISIBLE);
		mPlayErrorTipsThird.setVisibility(TextUtils.isEmpty(third)?View.GONE:View.VISIBLE);
		mPlayErrorTipsFour.setVisibility(TextUtils.isEmpty(four)?View.GONE:View.VISIBLE);
	}

	@Override
	public void setMode( int mode )
	{
		// Drawables and sizes are reloaded only when the mode actually changes, so repeat calls
		// with the same mode cost nothing.
		if( mode != mMode ){
			// mode 14 shows the load failure image, any other mode the SDK error image with its text image
			if( mode == 14 ){
				Drawable image = TESResources.getDrawable( "video_load_so_fialed" );
				mLoadFailedImg.setImageDrawable( image );
				// The second image is hidden in mode 14, but its last recorded size is kept.
				mLoadFailedQbText.setVisibility(View.GONE);
				mImageWidth = image == null ? 0 : image.getIntrinsicWidth();
				mImageHeight = image == null ? 0 : image.getIntrinsicHeight();
			} else {
				Drawable imageError = TESResources
						.getDrawable("video_loading_sdk_error_bg");
				Drawable imageQBText = TESResources
						.getDrawable("video_loading_sdk_error_text");
				mLoadFailedImg.setImageDrawable(imageError);
				mLoadFailedQbText.setImageDrawable(imageQBText);
				mLoadFailedQbText.setVisibility(View.VISIBLE);
				mImageWidth = imageError == null ? 0 : imageError
						.getIntrinsicWidth();
				mImageHeight = imageError == null ? 0 : imageError
						.getIntrinsicHeight();
				mQBTextImageWidth =  imageQBText == null ? 0 : imageQBText
						.getIntrinsicWidth();
				mQBTextImageHeight = imageQBText == null ? 0: imageQBText
						.getIntrinsicHeight();
			}
			// Recorded only after the views are updated, so the next call with the same mode is
			// skipped.
			mMode = mode;
		}
	}
	
	@Override
	public void setAttachTextColor(int color) 
	{
		// Only the first and third text views take this color; the second and fourth keep the
		// colors they were given in initLoadSoFailView.
		mPlayErrorTipsFirst.setTextColor( color );
		mPlayErrorTipsThird.setTextColor( color );
	}
	
	/**
	 * Multiplies the recorded intrinsic sizes and the image gap by the scale and truncates to int.
	 * For example, a 200 by 101 image at 0.8 becomes 160 by 80. Only the layout params fields
	 * change, so the new sizes show on the next layout pass.
	 */
	public void resetImageParams(float scengin) 
	{
		RelativeLayout.LayoutParams imgeParams = (RelativeLayout.LayoutParams) mLoadFailedImg
				.getLayoutParams();
		if (imgeParams != null) {
			imgeParams.width = (int) (mImageWidth * scengin);
			imgeParams.height = (int) (mImageHeight * scengin);
		}
		RelativeLayout.LayoutParams qbTextParams = (RelativeLayout.LayoutParams) mLoadFailedQbText
				.getLayoutParams();
		if (qbTextParams != null) {
			// The gap scales together with the images, keeping the spacing in proportion.
			qbTextParams.topMargin = (int) (mQbTextimageGap * scengin);
			qbTextParams.width = (int) (mQBTextImageWidth * scengin);
			qbTextParams.height = (int) (mQBTextImageHeight * scengin);
		}
		
	}
	
	/**
	 * Sets all four text views to textSize pixels and gives each the same top margin, gap, so the
	 * row stays level.
	 */
	public void resetTextParams(int textSize,int gap) 
	{
		mPlayErrorTipsFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams firstParams = (RelativeLayout.LayoutParams) mPlayErrorTipsFirst
				.getLayoutParams();
		if(firstParams != null)
		{
			firstParams.topMargin = gap;
		}
		
		mPlayErrorTipsSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams secondParams =   (RelativeLayout.LayoutParams) mPlayErrorTipsSecond
				.getLayoutParams();
		if(secondParams != null)
		{
			secondParams.topMargin = gap;
		}
		
		mPlayErrorTipsThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams thirdParams =   (RelativeLayout.LayoutParams) mPlayErrorTipsThird
				.getLayoutParams();
		if(thirdParams != null)
		{
			thirdParams.topMargin = gap;
		}
		
		mPlayErrorTipsFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams fourParams =   (RelativeLayout.LayoutParams) mPlayErrorTipsFour
				.getLayoutParams();
		if(fourParams != null)
		{
			fourParams.topMargin = gap;
		}
	}
	
	@Override
	public void setUIBaseMode(int mState) 
	{
		// State 0 keeps full image size, 1 shrinks images to 0.8 with the light text values, and 3
		// keeps full size with the page gap; any other state leaves the layout as it is.
		switch (mState) {
			case 0: {
				resetImageParams(1.0f);
				resetTextParams(loadingTextSize, imageTextGrap);
				break;
			}	
			case 1: {
				resetImageParams(0.8f);
				resetTextParams(loadingTextSizeLight, imageTextGrapLight);
				break;
			}
			case 3: {
				resetImageParams(1.0f);
				resetTextParams(loadingTextSize, imageTextGrapPage);
				break;
			}
		}
	}
	
}
