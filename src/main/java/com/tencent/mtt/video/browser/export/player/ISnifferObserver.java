package com.tencent.mtt.video.browser.export.player;

import java.util.List;

/**
 * Gets the result of the host's sniff of a page's video (IVideoHost.sniffHtml5Video): the video
 * URLs found, the index of the one to play (negative when none), the clarity count, the page and
 * its user agent.
 */
public interface ISnifferObserver {
	public void onSniffCompleted(List<String> videoUrlsLst, int index, int size, String webUrl, String userAgent);
}
