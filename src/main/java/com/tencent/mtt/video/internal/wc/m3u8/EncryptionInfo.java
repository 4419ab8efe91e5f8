/*
 * Holds a key URI and a method name exactly as given; neither is checked for null.
 */
package com.tencent.mtt.video.internal.wc.m3u8;

import java.net.URI;

final class EncryptionInfo {

    public final URI uri;
    public final String method;

    public EncryptionInfo(URI uri, String method) {
        this.uri = uri;
        this.method = method;
    }
}
