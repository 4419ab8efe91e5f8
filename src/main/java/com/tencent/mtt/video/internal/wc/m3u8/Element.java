package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * One entry of a playlist: a media segment (#EXTINF) or, in a master playlist, a variant stream
 * (#EXT-X-STREAM-INF, with its playlistInfo).
 */
public final class Element {

    /**
     * The attributes of a variant stream in a master playlist.
     */
    public static final class PlaylistInfo {
        public final int bandWidth;

        public PlaylistInfo(int bandWidth) {
            this.bandWidth = bandWidth;
        }
    }

    /** the URI line as written in the playlist, relative or absolute */
    public final String uri;
    /** seconds; 0 for a variant stream */
    public final double duration;
    /** the duration text as the playlist writes it, null for a variant stream */
    public final String durationStr;
    /** null for a media segment */
    public final PlaylistInfo playlistInfo;
    /** the key in force for this segment (#EXT-X-KEY), null when not encrypted */
    public final EncryptionInfo encryptionInfo;

    Element(String uri, double duration, String durationStr, PlaylistInfo playlistInfo,
            EncryptionInfo encryptionInfo) {
        this.uri = uri;
        this.duration = duration;
        this.durationStr = durationStr;
        this.playlistInfo = playlistInfo;
        this.encryptionInfo = encryptionInfo;
    }

    @Override
    public String toString() {
        return "Element{uri=" + uri + ", duration=" + duration
                + (playlistInfo != null ? ", bandWidth=" + playlistInfo.bandWidth : "") + '}';
    }
}
