/*
 * Stand-in for the host browser's common library: the body stream of an MttResponse.
 */
package com.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;

public class MttInputStream {

	private final InputStream mIn;

	MttInputStream(InputStream in) {
		mIn = in;
	}

	/** Up to len bytes into buffer at offset; -1 at the end of the body. */
	public int read(byte[] buffer, int offset, int len) throws IOException {
		return mIn.read(buffer, offset, len);
	}

	public void close() throws IOException {
		mIn.close();
	}
}
