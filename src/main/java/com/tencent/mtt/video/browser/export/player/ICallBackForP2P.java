/*
 * Callback for P2P state events, each given as an event code and value.
 */
package com.tencent.mtt.video.browser.export.player;

/**
 * p2p状态回调
 *
 */
public interface ICallBackForP2P
{
	public void onP2PEvent(int what,int value);
}
