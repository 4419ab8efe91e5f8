package com.tencent.mtt.video.browser.export.media;

/**
 * Marks a listener of the wonder player's decoder plug-in session. The session's callbacks come
 * through com.tencent.common.plugin.IQBZipPluginSessionListener, which such a listener implements too.
 */
public interface IWonderPlayerSessionListener {
}
