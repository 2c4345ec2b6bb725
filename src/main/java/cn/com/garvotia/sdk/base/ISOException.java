/*
 * Unchecked exception carrying only a message, so padding errors propagate without any throws
 * clause.
 */
package cn.com.garvotia.sdk.base;

/**
 * 8583报文打包异常（非受检，ISO8583Util不声明throws）
 */
public class ISOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ISOException(String message) {
		super(message);
	}
}
