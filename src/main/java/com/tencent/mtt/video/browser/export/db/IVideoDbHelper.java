package com.tencent.mtt.video.browser.export.db;

/**
 * The module's video database as handed to the host (H5VideoDataManager.getVideoDbHelper);
 * implemented by VideoDBHelper.
 */
public interface IVideoDbHelper {
}
