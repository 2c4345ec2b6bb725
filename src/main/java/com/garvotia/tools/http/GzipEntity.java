/*
 * Wraps an HTTP entity whose body is gzip-compressed so that readers of getContent receive the
 * decompressed bytes.
 */
package com.garvotia.tools.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

// 对gzip压缩的响应实体进行解压
final class GzipEntity extends HttpEntityWrapper {
	public GzipEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public InputStream getContent() {
		try {
			return new GZIPInputStream(wrappedEntity.getContent());
		} catch (IOException ie) {
			throw rethrow(ie);
		} catch (IllegalStateException se) {
			throw rethrow(se);
		}
	}

	@Override
	public long getContentLength() {
		// Returns -1, meaning the length is unknown, since the decompressed size cannot be known
		// before the body is read.
		return -1;
	}

	/**
	 * 不经声明地抛出受检异常
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// The cast to T is erased, so a checked IOException escapes getContent without being
		// declared; the RuntimeException return type only lets callers write "throw rethrow(...)".
		throw (T) t;
	}

}
