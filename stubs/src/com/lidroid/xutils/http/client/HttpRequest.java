/*
 * Working replacement of xUtils' HttpRequest, written for this project: only the HttpMethod enum
 * that HttpUtils.send and sendSync take; its name is the HTTP request method.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
