package com.tencent.mtt.video.internal.wc.m3u8;

/**
 * Thrown for a playlist that does not follow the format, with the line where it went wrong.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
