/* Stand-in for the xUtils 2 library (not served): holds the HTTP method enum used by HttpUtils.send. */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
