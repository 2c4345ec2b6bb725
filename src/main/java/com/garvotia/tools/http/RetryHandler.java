/*
 * Decides whether the shared client resends a request after an IOException.
 */
package com.garvotia.tools.http;

import com.garvotia.tools.log.LogTools;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		LogTools.debug("myRetryHandler executionCount " + executionCount);
		// executionCount counts attempts already made, so a retry happens only after the first
		// failure.
		if (executionCount > 1) {
			return false;
		}
		if (exception instanceof NoHttpResponseException) {
			// A dropped reply is retried even for POST requests.
			return true;
		} else if (exception instanceof SSLHandshakeException) {
			return false;
		} else if (exception instanceof SocketTimeoutException) {
			return false;
		} else {
			HttpRequest request = (HttpRequest) context.getAttribute("http.request");
			// Requests without a body, such as GET, count as idempotent and are retried; requests
			// that carry a body are not.
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				return true;
			}
		}
		return false;

	}
}
