/*
 * Hides the player's control panel and every registered pop-up controller after five seconds
 * without touch. Touches passed to onTouch restart the countdown on a handler, and when it fires
 * all controllers are cancelled and the panel hidden. The countdown runs only between
 * startAutoHide and stopAutoHide, and showing one controller cancels the others.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.ArrayList;

public class VideoAutoHideShowController  implements View.OnTouchListener 
{
	private static final int MSG_HIDE_ALL = 0;
	private static final int TIME_HIDE_ALL_DELAY = 5000;
	
	ArrayList<VideoMediaAbilityControllerBase> mControllerList = new ArrayList<VideoMediaAbilityControllerBase>();
	H5VideoMediaController mMediaController;
	private long mLastRestTime = -1;
	private boolean mIsStart = false;
	
	public VideoAutoHideShowController(H5VideoMediaController mediaController) 
	{
		this.mMediaController = mediaController;
	}
	
	public void registerController(VideoMediaAbilityControllerBase controller) 
	{
		mControllerList.add(controller);
	}
	
	public void deregisterController(VideoMediaAbilityControllerBase controller) 
	{
		mControllerList.remove(controller);
	}
	
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			resetAutoHide();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Move events restart the countdown at most once every 2.5 seconds instead of
			// re-posting on each event.
			if(System.currentTimeMillis() - mLastRestTime >= TIME_HIDE_ALL_DELAY / 2)
			{
				resetAutoHide();
			}
			
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			resetAutoHide();
		}
		
		// Returning false leaves the touch unconsumed, so the view still handles it.
		return false;
	}
	
	public void resetAutoHide() 
	{
		// Touches before startAutoHide schedule nothing.
		if(!mIsStart)
		{
			return;
		}
		mLastRestTime = System.currentTimeMillis();
		mHandler.removeMessages(MSG_HIDE_ALL);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALL, TIME_HIDE_ALL_DELAY);
	}
	
	public void removeAutoHideMsg() 
	{
		mHandler.removeMessages(MSG_HIDE_ALL);
	}
	
	public void startAutoHide() 
	{
		mIsStart = true;
		resetAutoHide();
	}
	
	public void stopAutoHide() 
	{
		mIsStart = false;
		removeAutoHideMsg();
	}
	
	public void hideAll() 
	{
		hideAllDialog();
		mMediaController.hidePanel();
	}
	
	public void hideAllDialog() 
	{
		for(VideoMediaAbilityControllerBase controller : mControllerList)
		{
			controller.cancel();
		}
	}
	
	/**
	 * Controllers are compared by identity, so only the given instance stays open.
	 */
	private void hideExcept(VideoMediaAbilityControllerBase controller) 
	{
		for(VideoMediaAbilityControllerBase ctl : mControllerList)
		{
			if(ctl != controller)
			{
				ctl.cancel();
			}
		}
	}
	
	public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller) 
	{
		hideExcept(controller);
	}
	
	private Handler mHandler = new Handler() 
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch(msg.what)
			{
				case MSG_HIDE_ALL:
				{
					hideAll();
				}
				break;
			}
		}
	};

	public void onDestroy() 
	{
		hideAllDialog();
		removeAutoHideMsg();
		mControllerList.clear();
	}
}
