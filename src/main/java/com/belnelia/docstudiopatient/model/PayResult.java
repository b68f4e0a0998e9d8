/*
 * Parses an Alipay result string into status, result and memo. The constructor splits the text on
 * ";" and passes each part to getValue according to its leading key. Fields start as "", so null
 * or empty input, or a missing key, leaves them empty. toString rebuilds the same form.
 */
package com.belnelia.docstudiopatient.model;

/**
 * The result string of an Alipay payment, of the form
 * <code>resultStatus={9000};memo={...};result={...}</code>. resultStatus "9000" means paid,
 * "8000" pending, anything else failed or cancelled.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested before result, because "resultStatus..." also starts
			// with "result"; in the other order the status would land in result.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	/** key={value} -> value */
	private static String getValue(String content, String key) {
		// For example, content "memo={ok}" with key "memo" gives prefix "memo={", start 6 and end
		// 8, and returns "ok".
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		// Uses the last "}", so braces inside a value survive; a ";" inside a value was already
		// split on by the constructor.
		int end = content.lastIndexOf("}");
		// With no closing brace after the value, the rest is taken, so "memo={ok" gives "ok".
		if (end < start) {
			return content.substring(start);
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
