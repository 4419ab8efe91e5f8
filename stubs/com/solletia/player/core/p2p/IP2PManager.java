/*
 * Stand-in for the QVOD P2P library (com.solletia, outside this tree): the P2P download service
 * that the QVOD player reads its data through.
 */
package com.solletia.player.core.p2p;

public interface IP2PManager {
	int STATE_NONE = 0;
	int STATE_INITED = 1;
	int STATE_FAILED = 2;

	int getState();

	void playStarted(String hash);

	void playStoped(String hash);

	int setFileIndexPosition(String hash, long position);

	/** Bytes per second received for the file of this hash. */
	int queryDownloadRateByHash(String hash);

	void setCanUse3G(boolean canUse);

	void addP2PStateChangedListener(IP2PStateChangedListener listener);

	void removeP2PStateChangedListener(IP2PStateChangedListener listener);

	void addP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough listener);

	void removeP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough listener);

	void release();
}
