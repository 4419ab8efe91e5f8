/*
 * A plain stand-in for the device's surfaces, a Robolectric shadow named in robolectric.properties:
 * as on a phone, a SurfaceView that is visible in a window gets a valid Surface of its own (created
 * at the next frame, then sized); one that is hidden or detached loses it at once
 * (surfaceDestroyed); shown or attached again, it gets a new one. runLooper gives the frames.
 */
package com.tencent.mtt.video.example;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView mView;
	private Surface mSurface = invalidSurface();

	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return mSurface;
		}
	};

	private static Surface invalidSurface() {
		Surface surface = new Surface(new SurfaceTexture(false));
		surface.release();
		return surface;
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return mHolder;
	}

	@Implementation
	public void setVisibility(int visibility) {
		reflector(SurfaceViewReflector.class, mView).setVisibility(visibility);
		if (!wantsSurface()) {
			destroySurface();
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		destroySurface();
		reflector(SurfaceViewReflector.class, mView).onDetachedFromWindow();
	}

	private boolean wantsSurface() {
		return mView.getVisibility() == View.VISIBLE && mView.isAttachedToWindow()
				&& mView.getRootView().getVisibility() == View.VISIBLE;
	}

	/** A frame of the device: a SurfaceView that is shown and has no surface gets one. */
	void frame() {
		if (!mSurface.isValid() && wantsSurface()) {
			mSurface = new Surface(new SurfaceTexture(false));
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(mHolder.getCallbacks())) {
				callback.surfaceCreated(mHolder);
			}
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(mHolder.getCallbacks())) {
				callback.surfaceChanged(mHolder, mHolder.getRequestedFormat(), mView.getWidth(), mView.getHeight());
			}
		}
	}

	private void destroySurface() {
		if (mSurface.isValid()) {
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(mHolder.getCallbacks())) {
				callback.surfaceDestroyed(mHolder);
			}
			mSurface.release();
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void setVisibility(int visibility);

		@Direct
		void onDetachedFromWindow();
	}
}
