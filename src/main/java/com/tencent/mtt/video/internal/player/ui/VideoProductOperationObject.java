/*
 * Turns a script request to open a URL into work on the main thread. openUrl can run on any
 * thread: it reads the "url" field from a JSON string and posts it to a handler on the main
 * looper. In normal mode the handler asks the video host to open the URL. In SDK mode it starts a
 * view intent if a given browser package is installed, and otherwise reloads the URL in the
 * current web view. After that it tells the operation controller about the click, and it exits
 * playback and destroys that controller unless an external activity was started.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.IntentUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoProductOperationObject
{

	/**
	 * obtainMessage() returns a message whose what is 0, so openUrl depends on MSG_OPEN_URL being
	 * 0.
	 */
	public final static int MSG_OPEN_URL = 0;
	public final static int MSG_INSTALL_APK = 1;
	public final static int QBAPK_UNDOWNLOAD = 0;
	public final static int QBAPK_DOWNLOAD = 1;
	public final static int QBAPK_INSTALL = 2;

	private static final String TAG = "VideoProductOperationObject";

	private H5VideoMediaController mMyMediaController;

	private H5VideoProductOperationController mMyOpController;

	private Handler mMainHandler;

	public VideoProductOperationObject(H5VideoMediaController mediaController,
			H5VideoProductOperationController opController)
	{
		mMyMediaController = mediaController;
		mMyOpController = opController;

		// Using the main looper keeps startActivity and the controller calls on the UI thread.
		mMainHandler = new Handler(Looper.getMainLooper())
		{

			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_OPEN_URL)
				{
					if (msg.obj != null)
					{
						String url = (String) msg.obj;
						Context context = mMyOpController.getContext();
						if (context != null)
						{
							// Only the branch that starts an external activity keeps the player
							// open; every other path exits playback.
							boolean closePlayer = true;

							if (!mMyMediaController.isSdkMode())
							{
								VideoManager.getInstance().getVideoHost()
										.openUrl(url, false);
							}
							else
							{
								if (PackageUtils.getInstalledPKGInfo(
										"com.tencent.mtt", context,
										PackageManager.GET_META_DATA) != null)
								{
									Uri qbUrl = Uri.parse(url);
									Intent it = new Intent(
											"com.tencent.QQBrowser.action.VIEW",
											qbUrl);
									context.startActivity(it);
									closePlayer = false;
								}
								else
								{
									mMyMediaController.reloadUrlInCurWebView(url);
								}
							}

							// The click is reported before any teardown, so the controller is
							// notified before destory runs.
							mMyOpController.onClickOP();
							if (closePlayer)
							{
								mMyMediaController.doExitPlay(false);
								mMyOpController.destory();
							}
						}
					}

				}
				else if (msg.what == MSG_INSTALL_APK)
				{
					// An install request needs only the application context and does not close the
					// player.
					IntentUtils
							.doInstallQbApk(mMyMediaController.getApplicationContext());
				}
			}
		};
	}

	public void openUrl(String jsParams)
	{
		LogUtils.d(TAG, "openUrl " + jsParams + " thread "
				+ Thread.currentThread());
		// Without a media controller the request is dropped before parsing.
		if (!checkEnvironment())
		{
			return;
		}

		String url = "";
		try
		{
			JSONObject jo = new JSONObject(jsParams);
			// For '{"url":"x"}' the url is "x" and a message is posted. If the key is missing,
			// getString throws, the url stays empty and nothing is posted.
			url = jo.getString("url");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url))
		{
			Message msg = mMainHandler.obtainMessage();
			msg.obj = url;
			msg.sendToTarget();
		}
	}

	private boolean checkEnvironment()
	{
		return mMyMediaController != null;
	}
}
