/* Stand-in for the xUtils 2 library (not served): query, form and file parameters of one request. */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private List<NameValuePair> queryStringParams;
	private List<NameValuePair> bodyParams;
	private Map<String, File> fileParams;

	public void addQueryStringParameter(String name, String value) {
		if (queryStringParams == null) {
			queryStringParams = new ArrayList<NameValuePair>();
		}
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		if (queryStringParams == null) {
			queryStringParams = new ArrayList<NameValuePair>();
		}
		if (nameValuePairs != null) {
			queryStringParams.addAll(nameValuePairs);
		}
	}

	public void addBodyParameter(String name, String value) {
		if (bodyParams == null) {
			bodyParams = new ArrayList<NameValuePair>();
		}
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		if (fileParams == null) {
			fileParams = new LinkedHashMap<String, File>();
		}
		fileParams.put(name, file);
	}

	/** The live list of query parameters (changes to it change the request); null until one is added. */
	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/** String body parameters; null until one is added. */
	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	/** File body parameters by name; null until one is added. */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
