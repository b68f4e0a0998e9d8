/* Stand-in for the xUtils 2 library (not served): a response handed to RequestCallBack.onSuccess. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final int statusCode;
	/** The response body (a UTF-8 String for RequestCallBack<String>). */
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
