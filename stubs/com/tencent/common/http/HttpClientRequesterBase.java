/*
 * Stand-in for the host browser's common library: its second Requester, which the browser builds
 * on an HTTP client library for old systems and for host names with '_'. Here it does the same
 * HttpURLConnection work as HttpRequesterBase.
 */
package com.tencent.common.http;

public class HttpClientRequesterBase extends HttpRequesterBase {
}
