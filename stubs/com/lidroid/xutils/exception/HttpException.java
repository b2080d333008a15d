// Stand-in for xUtils 2 (not served by any registry): only the members the app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause) {
		super(cause);
	}
}
