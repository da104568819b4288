/*
 * Stand-in for the xUtils HTTP request type: only the HTTP methods the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	/**
	 * 请求方式
	 */
	public enum HttpMethod {
		GET, POST
	}
}
