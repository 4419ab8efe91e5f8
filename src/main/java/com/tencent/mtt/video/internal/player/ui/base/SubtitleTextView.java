package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Subtitle line over the video: white centred text with a dark shadow, so it reads on any frame.
 * SubtitleController sets its size and padding.
 */
public class SubtitleTextView extends TextView {

	public SubtitleTextView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		setTextColor(Color.WHITE);
		setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		setBackgroundColor(Color.TRANSPARENT);
		setClickable(false);
		setFocusable(false);
	}
}
