/*
 * Stand-in for the QVOD P2P library (com.solletia, outside this tree): hears that the P2P cache
 * has no room left.
 */
package com.solletia.player.core.p2p;

public interface IP2PErrorDiskNotEnough {
	void onP2pErrorWithDiskNotEnough();
}
