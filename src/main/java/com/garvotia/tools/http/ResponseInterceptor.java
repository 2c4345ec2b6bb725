/*
 * Replaces a gzip-encoded response entity with a GzipEntity that wraps it, so readers further on
 * get the decoded body; other encodings and responses with no entity pass through unchanged.
 */
package com.garvotia.tools.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

// gzip压缩的响应换成解压的GzipEntity
final class ResponseInterceptor implements HttpResponseInterceptor {
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null) {
			// A Content-Encoding header may list several codings; the first gzip element, matched
			// ignoring case, triggers the replacement.
			for (HeaderElement element : encoding.getElements()) {
				if (element.getName().equalsIgnoreCase("gzip")) {
					response.setEntity(new GzipEntity(entity));
					return;
				}
			}
		}
	}
}
