package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * The playlist formats PlayListParser reads.
 */
public enum PlayListType {
    M3U8
}
