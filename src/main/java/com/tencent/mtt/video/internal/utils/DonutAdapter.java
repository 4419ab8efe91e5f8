package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

/**
 * Calls the MediaPlayer data-source overload that takes request headers (API 14 and above).
 */
public class DonutAdapter {
	public static void setDataSource(MediaPlayer mediaPlayer, Context context, Uri uri, Map<String, String> headers)
			throws IOException {
		mediaPlayer.setDataSource(context, uri, headers);
	}
}
