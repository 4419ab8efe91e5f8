/*
 * Stand-in for the decoder plug-in's audio output (the JNI side of AudioTrackCallBack): the
 * decoded sound is silence, handed out at the pace the feeding thread asks for it.
 */
package com.tencent.mtt.video.shadows;

import com.tencent.mtt.video.internal.media.AudioTrackCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(value = AudioTrackCallBack.class, isInAndroidSdk = false)
public class ShadowAudioTrackCallBack {
	@Implementation
	protected int native_init() {
		return 1;
	}

	@Implementation
	protected void native_release(int handle) {
	}

	@Implementation
	protected int fillAudioBuffer(byte[] data, int sizeInBytes, int owner) {
		Arrays.fill(data, 0, sizeInBytes, (byte) 0);
		return sizeInBytes;
	}
}
