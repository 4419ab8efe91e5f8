/*
 * Stand-in for the QVOD plug-in's player library (the JNI side of NativePlayerN): a renderer, so
 * not rebuilt, and the P2P stand-in receives no data. It opens qvod://SIZE|HASH|name| links,
 * takes the length from SIZE at a nominal 1 Mbit/s, shows a plain 640x360 picture, and reports
 * through postEventFromNative: prepared (on open), video size (on attach), buffering (on play),
 * completion. Time runs on the clock while playing; audio is silence, 44.1 kHz 16-bit stereo.
 */
package com.tencent.mtt.video.shadows;

import android.view.Surface;

import com.solletia.player.core.player.NativePlayerN;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@Implements(value = NativePlayerN.class, isInAndroidSdk = false)
public class ShadowNativePlayerN {
	static final int BITS_PER_SECOND = 1000000;

	@RealObject
	NativePlayerN mReal;
	private volatile boolean mOpen, mPlaying;
	private volatile int mDuration;
	private long mBase, mClock;

	@Implementation
	protected static void classInitNative() {
	}

	@Implementation
	protected void playernative_setup() {
	}

	@Implementation
	protected int playercreate() {
		return 0;
	}

	@Implementation
	protected void playernative_release() {
	}

	@Implementation
	protected int playeropen(String url, double offset, int isRemote, int downloadEnable) {
		String size = url.startsWith("qvod://") ? url.substring(7, url.indexOf('|')) : "0";
		mDuration = (int) (Long.parseLong(size) * 8000 / BITS_PER_SECOND);
		mBase = (long) (offset * 1000);
		mOpen = true;
		post(1, 0, 0);
		new Thread("QvodPlayer") {
			public void run() {
				while (mOpen) {
					if (mPlaying && position() >= mDuration) {
						playerpause();
						post(3, 0, 0);
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
		return 0;
	}

	@Implementation
	protected int playerattach(Surface surface) {
		post(7, 640, 360);
		return 0;
	}

	@Implementation
	protected int playerdetach() {
		return 0;
	}

	@Implementation
	protected int playerclose() {
		playerpause();
		mOpen = false;
		post(2, 0, 0);
		return 0;
	}

	@Implementation
	protected synchronized int playerplay() {
		if (!mPlaying) {
			post(4, 0, 0);
			post(6, 100, 0);
			post(5, 0, 0);
			mClock = System.currentTimeMillis();
			mPlaying = true;
		}
		return 0;
	}

	@Implementation
	protected synchronized int playerpause() {
		mBase = position();
		mPlaying = false;
		return 0;
	}

	@Implementation
	protected boolean playerIsPlaying() {
		return mPlaying;
	}

	@Implementation
	protected synchronized int playerseek(double seconds) {
		mBase = Math.min((long) (seconds * 1000), mDuration);
		mClock = System.currentTimeMillis();
		return 0;
	}

	@Implementation
	protected int playergetCurrentTime() {
		return (int) (position() / 1000);
	}

	@Implementation
	protected int playergetDuration() {
		return mDuration / 1000;
	}

	@Implementation
	protected int playergetVideoWidth() {
		return 640;
	}

	@Implementation
	protected int playergetVideoHeight() {
		return 360;
	}

	@Implementation
	protected void _reset() {
		playerclose();
	}

	/** kbit/s */
	@Implementation
	protected static int getVideoRate() {
		return BITS_PER_SECOND / 1000;
	}

	@Implementation
	protected static int getSamplingRate() {
		return 44100;
	}

	@Implementation
	protected static int getChannelCount() {
		return 2;
	}

	@Implementation
	protected static int getBytePerSample() {
		return 2;
	}

	/** Silence at the pace it plays; -1 (nothing) while paused. */
	@Implementation
	protected int getNativeAudioData(byte[] buf, int maxlen) throws InterruptedException {
		Thread.sleep(mPlaying ? Math.max(1, maxlen * 1000L / (44100 * 4)) : 30);
		Arrays.fill(buf, 0, maxlen, (byte) 0);
		return mPlaying ? maxlen : -1;
	}

	@Implementation
	protected void startDrawFrame() {
	}

	private synchronized long position() {
		return Math.min(mBase + (mPlaying ? System.currentTimeMillis() - mClock : 0), mDuration);
	}

	private void post(int what, int arg1, int arg2) {
		ReflectionHelpers.callInstanceMethod(mReal, "postEventFromNative", ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2));
	}
}
