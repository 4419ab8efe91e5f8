package com.solletia.player.core.player;

/**
 * p2p状态回调
 *
 */
public interface ICallBackForP2P
{
	/**
	 * what identifies the event and value carries its argument.
	 */
	public void onP2PEvent(int what,int value);
}
