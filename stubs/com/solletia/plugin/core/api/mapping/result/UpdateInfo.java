/*
 * Stand-in for the QVOD plug-in library (com.solletia, outside this tree): where a newer full
 * version of the QVOD plug-in is found, and its MD5.
 */
package com.solletia.plugin.core.api.mapping.result;

public class UpdateInfo {
	public String url;
	public String md5;
}
