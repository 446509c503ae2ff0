/*
 * Pulls the resultStatus value out of a semicolon-separated payment result and answers which of
 * five status codes it holds.
 */
package com.norsato.zuoche.booking.vo;

/**
 * The payment result string, e.g. "resultStatus={9000};memo={};result={...}", read by its status.
 */
public class BookingResult {
	private String status = "";

	public BookingResult(String text) {
		if (text == null) return;
		for (String part : text.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// For the part resultStatus={6001} this keeps 6001; a later matching part
				// overwrites an earlier one, and with none every check stays false.
				status = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public boolean isSuccess() {
		return "9000".equals(status);
	}

	public boolean isProcessing() {
		return "8000".equals(status);
	}

	public boolean isPayFailed() {
		return "4000".equals(status);
	}

	public boolean isCancel() {
		return "6001".equals(status);
	}

	public boolean isNetworkError() {
		return "6002".equals(status);
	}
}
