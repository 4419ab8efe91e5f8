package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GetVideoFrame {
    private final static String TAG = "GetVideoFrame";
    private static boolean mInitSuccess = false;

    /**
     * Success is cached. On failure the so session is prepared only on Wi-Fi, and the check runs
     * again on the next call.
     */
    private static boolean init(Context context) {
        if (!mInitSuccess) {
            WonderPlayerSoSession session = WonderPlayerSoSession.getInstance(context);
            if (session.checkSoSessionStatus(1, 8)) {
                mInitSuccess = true;
            } else {
                if (Apn.isWifiMode()) {
                    LogUtils.d(TAG, "WonderPlayerSoSession not prepare");
                    session.prepareSoSessionIfNeed(1, null, false, false);
                }
                mInitSuccess = false;
            }
        }
        return mInitSuccess;
    }

    /**
     * The frame is decoded at 1/8 size only to reject black/white frames. The raw data is returned
     * on success; any error gives null.
     */
    public static byte[] fetchFrameRawDataAtTime(final Context context, final String url, int timeus) {
        byte[] bitmapData = null;
        try {
            int[] video_size = new int[2];
            bitmapData = WonderPlayer.getFrameAtTime(null, url, timeus, video_size);
            QImageParams params = new QImageParams(video_size[0] / 8, video_size[1] / 8);
            LogUtils.d(TAG, "imageParams.mWidth = " + params.mWidth);
            LogUtils.d(TAG, "imageParams.mWidth = " + params.mHeight);
            Bitmap bitmap = BitmapUtils.decodeBitmap(bitmapData, params);
            if (BitmapUtils.isBlackWhite(bitmap) == false) {
                return bitmapData;
            }
        } catch (Throwable e) {

        }
        return null;
    }


    /**
     * Retrieve a video frame from a media source at the given time as an
     * RGB_565 bitmap. If the player is not initialized yet, initialization
     * is triggered and null is returned.
     *
     * @param context     The context used for initialization
     * @param url         The url for input video
     * @param timeus      The time at which the frame is to be fetched
     * @param imageParams The bitmap size; the frame size is used if it is null or empty
     * @return A Bitmap containing the fetched frame, or null when the frame
     * cannot be fetched
     */
    public static Bitmap getFrameAtTime(final Context context, final String url, int timeus, QImageParams imageParams) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        LogUtils.d(TAG, "getFrameAtTime() ");

        Bitmap bitmap = null;
        // Before init succeeds this only triggers init and returns null, even when init succeeds
        // now.
        if (!mInitSuccess) {
            LogUtils.d(TAG, "getFrameAtTime failed, have not init ");
            init(context);
            return bitmap;
        }

        int[] video_size = new int[2];

        byte[] bitmapData = WonderPlayer.getFrameAtTime(null, url, timeus, video_size);
        if (bitmapData == null) {
            LogUtils.d(TAG, "getFrameAtTime() return NULL bitmap");
            return bitmap;
        }

        if (imageParams == null)
            imageParams = new QImageParams();

        // A zero width or height falls back to the frame size. For RGB_565 the data must hold
        // width*height*2 bytes, so 320x240 needs 153600. A short buffer throws and yields null.
        if (imageParams.mWidth == 0 || imageParams.mHeight == 0) {
            imageParams.mWidth = video_size[0];
            imageParams.mHeight = video_size[1];
        }

        if (bitmapData != null && imageParams != null) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bitmapData);
                bitmap = Bitmap.createBitmap(imageParams.mWidth, imageParams.mHeight, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(buffer);
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Returns 0 before init and for a null file.
     */
    public static long getVideoTotalDuration(final Context ctx, final String file) {
        if (!mInitSuccess) {
            LogUtils.d(TAG, "getVideoTotalDuration failed, have not init ");
            init(ctx);
            return 0;
        }
        long nRet = 0;
        if (file == null)
            return nRet;
        IWonderCacheTaskMgr mgr = VideoManager.getInstance().getWonderCacheMgr();
        //判断M3U8
        if (FileUtils.isLocalFile(file) && mgr.checkM3U8(file) == 1) {
            nRet = mgr.getM3U8TotalDuration(file);
        } else {
            int[] video_size = new int[2];
            try {
                // With this time value, the first slot of video_size is read back as the duration.
                // It stays 0 if the call throws.
                WonderPlayer.getFrameAtTime(null, file, -100, video_size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            nRet = video_size[0];
        }
        return nRet;
    }
}
