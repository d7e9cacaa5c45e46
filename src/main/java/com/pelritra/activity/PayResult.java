/*
 * Parses the payment result text into its resultStatus and result values. Every other key is
 * skipped, and a null input or a missing part leaves its field null.
 */
package com.pelritra.activity;

/**
 * Reads the string the Alipay PayTask returns, key={value} parts separated by ";":
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Splitting on "};" keeps a ";" inside a value (the result text may hold one).
		String[] parts = rawResult.split("\\};");
		for (String part : parts) {
			int start = part.indexOf("={");
			if (start < 0) {
				continue;
			}
			String key = part.substring(0, start).trim();
			// "result={a;b}", for example, gives the key "result" and the value "a;b}", which the
			// check below trims to "a;b". Only the last part still has its "}", because split
			// removed the others'.
			String value = part.substring(start + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
