/*
 * Parses M3U8 text line by line into a PlayList of Elements, together with the target duration,
 * media sequence number and end flag. Tag lines leave pending values (duration, variant info, key)
 * that the next URI line consumes. Duration and variant info are cleared after each URI, while the
 * key stays in force for every later segment until another #EXT-X-KEY. The first non-blank line
 * must start with #EXTM3U; bad numbers, a missing BANDWIDTH or METHOD, a rejected key URI or input
 * without a header throw ParseException naming the line.
 */
package com.tencent.mtt.video.internal.wc.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an M3U8 playlist: media segments (#EXTINF + URI), variant streams of a master playlist
 * (#EXT-X-STREAM-INF + URI), #EXT-X-TARGETDURATION, #EXT-X-MEDIA-SEQUENCE, #EXT-X-KEY and
 * #EXT-X-ENDLIST. Other tags and comments are skipped.
 */
public final class PlayListParser {
    private static final String EXTM3U = "#EXTM3U";
    private static final String EXTINF = "#EXTINF:";
    private static final String EXT_X_STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final String EXT_X_TARGETDURATION = "#EXT-X-TARGETDURATION:";
    private static final String EXT_X_MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:";
    private static final String EXT_X_KEY = "#EXT-X-KEY:";
    private static final String EXT_X_ENDLIST = "#EXT-X-ENDLIST";

    /**
     * Used only to name the playlist kind in error messages.
     */
    private final PlayListType type;

    private PlayListParser(PlayListType type) {
        this.type = type;
    }

    public static PlayListParser create(PlayListType type) {
        if (type == null) {
            throw new NullPointerException("type");
        }
        return new PlayListParser(type);
    }

    public PlayList parse(Reader in) throws ParseException, IOException {
        BufferedReader reader = new BufferedReader(in);
        List<Element> elements = new ArrayList<Element>();
        boolean endSet = false;
        // -1 when the playlist has no #EXT-X-TARGETDURATION; the media sequence stays 0 when it
        // has no #EXT-X-MEDIA-SEQUENCE.
        int targetDuration = -1;
        int mediaSequenceNumber = 0;
        boolean headerRead = false;

        // Pending values for the next URI line; duration -1 means no #EXTINF came before it.
        double duration = -1;
        String durationStr = null;
        Element.PlaylistInfo playlistInfo = null;
        EncryptionInfo encryptionInfo = null;

        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            // Drops a byte order mark at the start of the first line, which would otherwise fail
            // the #EXTM3U check.
            if (lineNumber == 1 && line.length() > 0 && line.charAt(0) == '\uFEFF') {
                line = line.substring(1);
            }
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            // Blank lines before the header are skipped, so this checks the first non-blank line.
            if (!headerRead) {
                if (!line.startsWith(EXTM3U)) {
                    throw new ParseException(type + " playlist must start with " + EXTM3U + ", line " + lineNumber);
                }
                headerRead = true;
                continue;
            }
            if (line.startsWith(EXTINF)) {
                String value = line.substring(EXTINF.length());
                int comma = value.indexOf(',');
                // For "#EXTINF:9.5,Intro" durationStr is "9.5" and duration 9.5; without a comma
                // the whole value is the duration.
                durationStr = (comma >= 0 ? value.substring(0, comma) : value).trim();
                duration = parseDouble(durationStr, lineNumber);
            } else if (line.startsWith(EXT_X_STREAM_INF)) {
                String bandWidth = getAttribute(line.substring(EXT_X_STREAM_INF.length()), "BANDWIDTH");
                if (bandWidth == null) {
                    throw new ParseException("BANDWIDTH missing in " + EXT_X_STREAM_INF + ", line " + lineNumber);
                }
                playlistInfo = new Element.PlaylistInfo(parseInt(bandWidth, lineNumber));
            } else if (line.startsWith(EXT_X_TARGETDURATION)) {
                // Read as a double and truncated, so "10.5" gives 10.
                targetDuration = (int) parseDouble(line.substring(EXT_X_TARGETDURATION.length()).trim(), lineNumber);
            } else if (line.startsWith(EXT_X_MEDIA_SEQUENCE)) {
                mediaSequenceNumber = parseInt(line.substring(EXT_X_MEDIA_SEQUENCE.length()).trim(), lineNumber);
            } else if (line.startsWith(EXT_X_KEY)) {
                // Replaces the key for all following segments; METHOD=NONE yields null and ends
                // encryption.
                encryptionInfo = parseKey(line.substring(EXT_X_KEY.length()), lineNumber);
            } else if (line.startsWith(EXT_X_ENDLIST)) {
                endSet = true;
            } else if (line.startsWith("#")) {
                // other tags and comments
            } else {
                // A URI after #EXT-X-STREAM-INF becomes a variant with no duration or key; any
                // other URI becomes a segment, with duration 0 and null durationStr when no
                // #EXTINF preceded it.
                if (playlistInfo != null) {
                    elements.add(new Element(line, 0, null, playlistInfo, null));
                } else {
                    elements.add(new Element(line, duration < 0 ? 0 : duration, durationStr, null, encryptionInfo));
                }
                // Clears the per-URI tags so that they apply to one URI only; the key is left in
                // force.
                duration = -1;
                durationStr = null;
                playlistInfo = null;
            }
        }
        // Reached when the input held nothing but blank lines.
        if (!headerRead) {
            throw new ParseException("empty " + type + " playlist");
        }
        return new PlayList(elements, endSet, targetDuration, mediaSequenceNumber);
    }

    private static EncryptionInfo parseKey(String attributes, int lineNumber) throws ParseException {
        String method = getAttribute(attributes, "METHOD");
        if (method == null) {
            throw new ParseException("METHOD missing in " + EXT_X_KEY + ", line " + lineNumber);
        }
        if ("NONE".equals(method)) {
            return null;
        }
        String uri = getAttribute(attributes, "URI");
        try {
            // A missing URI attribute gives a null key URI; any failure while building the key,
            // such as a string that URI rejects, becomes a ParseException.
            return new EncryptionInfo(uri != null ? new URI(uri) : null, method);
        } catch (Exception e) {
            throw new ParseException("bad key URI " + uri + ", line " + lineNumber, e);
        }
    }

    /**
     * The value of NAME in a list like NAME=value,NAME="quoted, value", quotes removed; null when
     * absent.
     */
    private static String getAttribute(String attributes, String name) {
        // Walks the name=value pairs from left to right. For BANDWIDTH=800000,CODECS="a,b", a
        // lookup of CODECS first passes BANDWIDTH by jumping past its comma, then reads the quoted
        // value a,b, because the comma search starts after the closing quote.
        int i = 0;
        int len = attributes.length();
        while (i < len) {
            int eq = attributes.indexOf('=', i);
            if (eq < 0) {
                return null;
            }
            String key = attributes.substring(i, eq).trim();
            int end;
            String value;
            if (eq + 1 < len && attributes.charAt(eq + 1) == '"') {
                int close = attributes.indexOf('"', eq + 2);
                // An unclosed quote takes the rest of the string as the value.
                if (close < 0) {
                    close = len;
                }
                value = attributes.substring(eq + 2, close);
                end = attributes.indexOf(',', close);
            } else {
                end = attributes.indexOf(',', eq + 1);
                value = attributes.substring(eq + 1, end < 0 ? len : end).trim();
            }
            if (key.equals(name)) {
                return value;
            }
            // The last pair had no comma after it, so no further names remain.
            if (end < 0) {
                return null;
            }
            i = end + 1;
        }
        return null;
    }

    /**
     * Turns a bad number into a ParseException carrying the line.
     */
    private static double parseDouble(String value, int lineNumber) throws ParseException {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ParseException("bad number '" + value + "', line " + lineNumber, e);
        }
    }

    /**
     * Like parseDouble but for whole numbers only, so "1.5" fails here.
     */
    private static int parseInt(String value, int lineNumber) throws ParseException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ParseException("bad number '" + value + "', line " + lineNumber, e);
        }
    }
}
