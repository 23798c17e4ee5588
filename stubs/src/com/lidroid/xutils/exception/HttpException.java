/*
 * Working replacement of xUtils' HttpException, written for this project: the error handed to
 * RequestCallBack.onFailure and thrown by HttpUtils.sendSync when a request cannot be carried out.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
