/*
 * Stand-in for the QVOD P2P library (com.solletia, outside this tree): hears the P2P service's
 * state, 1 inited, 2 failed.
 */
package com.solletia.player.core.p2p;

public interface IP2PStateChangedListener {
	void onP2PStateChanged(int state);
}
