/*
 * A scrolling list of menu rows: one H5VideoTextView per label and id pair, stacked in a vertical
 * LinearLayout. Each row's view id is its menu id, which the shared click listener reads to act on
 * the tap. onMeasure caps the height at the smaller of the free height and the rows' total height.
 * The scroll bar is shown only when the rows do not fit, and setSelectItem recolors the row whose
 * id matches.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoTextView;

import java.util.ArrayList;

public class H5VideoMenuView extends ScrollView {
    
	private Context mContext;
	private ArrayList<String> mItems;
	private ArrayList<Integer> mItemIds;
	private LinearLayout mContainer;
	private final int mTextSize = TESResources.getDimensionPixelSize("video_menu_item_text_size");
	private final int mTextColor = TESResources.getColor("video_menu_text_color");
	private final int mItemHeight = TESResources.getDimensionPixelSize("video_menu_item_height");
	private final int mTextPadding = TESResources.getDimensionPixelSize("video_dp_18");
	
	private final ColorDrawable mPressDrawable = new ColorDrawable(TESResources.getColor("video_pop_menu_item_press"));
	private OnClickListener mClickListener = null;
	public int mTypeId = -1;
	/**
	 * The constructor replaces this value with the free height the controller passes in.
	 */
	public int mScreenHeight = Integer.MAX_VALUE;
	public H5VideoMenuView(Context context, ArrayList<String> items, ArrayList<Integer> itemIds, OnClickListener listener, int freeHeight) {
		super(context);
		mScreenHeight = freeHeight;
		mContext = context;
		mItems = items;
		mItemIds = itemIds;
		mClickListener = listener;
		initUI();		
	}

	private void initUI()
	{
		mContainer = new LinearLayout(mContext);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(mContainer, linearParams);
		for(int i=0; i<mItems.size(); i++)
		{
			String text = mItems.get(i);
			int id = mItemIds.get(i);
			// Only rows after the first draw a top line, so the lines separate the rows and none
			// appears above the first row.
			H5VideoTextView item = getItem(text,i>0,false);
			item.setId(id);
			item.setClickable(true);//make item clickable
			item.setOnClickListener(mClickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
			mContainer.addView(item, params);			
		}			
		this.setHorizontalScrollBarEnabled(false);
		// e.g. 5 rows of 40 px give 200 px; with 150 px free, the scroll bar is turned on.
		this.setVerticalScrollBarEnabled((mScreenHeight >= getTotalHeight()) ? false : true);
	}
	
	private H5VideoTextView getItem(String text, boolean lineTop, boolean lineBottom)
	{
		StateListDrawable sd = new StateListDrawable();
		// The pressed state shows the press color; other states have no background drawable.
		sd.addState(new int[] {android.R.attr.state_pressed}, mPressDrawable);
		H5VideoTextView item = new H5VideoTextView(mContext);
		item.setText(text);
		item.setTextColor(mTextColor);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		item.setGravity(Gravity.LEFT);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// The left padding comes from a resource; the other sides copy this scroll view's own
		// padding.
		item.setPadding(mTextPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		item.setBackgroundDrawable(sd);
		item.setLineEnable(lineTop, lineBottom);
		return item;
	}
	
	public int getTotalHeight() {
		return mItemHeight * mItems.size();
	}

	/**
	 * Measures the rows without limits, giving their natural width rather than the width set on
	 * the dialog.
	 */
	public int getTotalWidth() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mContainer.measure(unspecified, unspecified);
		return mContainer.getMeasuredWidth();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MeasureSpec.getSize(heightMeasureSpec);
		int totalHeight = getTotalHeight();
		// AT_MOST with min(free height, rows × item height) stops the list from growing past the
		// free space, e.g. at most 150 px for 200 px of rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(mScreenHeight , totalHeight), MeasureSpec.AT_MOST));
	}
	
	/**
	 * The parameter is compared with row ids, not positions; an id that matches no row, such as
	 * -1, leaves every row in the normal color.
	 */
	public void setSelectItem(int position)
	{
		for(int i = 0; i < mContainer.getChildCount(); i++)
		{
			View v = mContainer.getChildAt(i);
			if(v.getId() == position)
				((H5VideoTextView)v).setTextColor(TESResources.getColor("video_radar_btn_color"));
			else
				((H5VideoTextView)v).setTextColor(mTextColor);
		}
	}
	
	public void setItemGravityCenter()
	{
		for(int i = 0; i < mContainer.getChildCount(); i++)
		{
			View v = mContainer.getChildAt(i);
			((H5VideoTextView)v).setGravity(Gravity.CENTER);
			((H5VideoTextView)v).setPadding(0, 0, 0, 0);
		}
	}
	
}
