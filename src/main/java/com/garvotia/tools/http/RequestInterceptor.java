/*
 * Adds a gzip Accept-Encoding header to outgoing Apache HTTP requests; an Accept-Encoding the
 * caller already set is left untouched.
 */
package com.garvotia.tools.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

// 请求中声明可接受gzip压缩的响应
final class RequestInterceptor implements HttpRequestInterceptor {
	public void process(HttpRequest request, HttpContext context) {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
