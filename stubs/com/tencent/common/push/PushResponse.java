/*
 * Stand-in for the host browser's common library: a message of the browser's push service, its
 * payload as the sender encoded it.
 */
package com.tencent.common.push;

public class PushResponse {
	public byte[] data;
}
