/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry here serves: only the
 * members that the SDK calls, written from those calls. The README names it.
 */
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status, or 0 when the server could not be reached. */
public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
