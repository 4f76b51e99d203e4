/*
 * Takes the text between "resultStatus={" and the next "}" in a raw payment result; if that key is
 * absent, resultStatus stays null.
 */
package com.weltemex.cuizuanfang.utils;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			resultStatus = rawResult.substring(start, rawResult.indexOf("}", start));
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
