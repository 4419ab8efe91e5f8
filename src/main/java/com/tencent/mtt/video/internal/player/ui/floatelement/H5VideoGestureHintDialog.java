/*
 * A dialog that fills its window with a VideoGestureHintView built for the given mode
 * (MODE_BRIGHT_SOUND_HINT or MODE_PROGRESS_HINT). The view is not clickable, outside touches do
 * not cancel the dialog, and it is set to be neither touchable nor focusable.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.player.ui.base.VideoGestureHintView;

public class H5VideoGestureHintDialog extends VideoDialogBase {
	public static final int MODE_BRIGHT_SOUND_HINT = 0;
	public static final int MODE_PROGRESS_HINT = 1;
	private static final String TAG = "VideoGestureHintDialog";
	private VideoGestureHintView mContentView;
	private Context mContext;

	public H5VideoGestureHintDialog(Context context,
			H5VideoMediaController controller, int mode) {
		super(controller, context);
		mContext = context;
		// The dialog is passed to the view along with the mode.
		mContentView = new VideoGestureHintView(context,mode,this);
		mContentView.setClickable(false);
		setCanceledOnTouchOutside(false);// 触摸外部时不取消
		setTouchable(false);// 设置是否可点击
		setFocusable(false);
		this.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
