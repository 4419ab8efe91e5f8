/*
 * Stand-in for the decoder plug-in's side of the cache bridge (media/WonderCacheManager): the
 * library's init has nothing to set up here; ShadowWonderPlayer calls the bridge's Java methods.
 */
package com.tencent.mtt.video.shadows;

import com.tencent.mtt.video.internal.media.WonderCacheManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WonderCacheManager.class, isInAndroidSdk = false)
public class ShadowWonderCacheManager {
	@Implementation
	protected static void WonderCacheManagerInit() {
	}
}
