package com.jalnoria.eber.models.responsemodels;

import com.google.gson.v.c;

/**
 * Read-only response; there are no setters, so values come only from Gson deserialization.
 */
public class CancelTripResponse {

	@c("error")
	private String error;
	@c("client_secret")
	private String clientSecret;

	@c("error_code")
	private int errorCode;

	@c("message")
	private String message;

	public String getPaymentMethod() {
		return paymentMethod;
	}

	@c("payment_method")
	private String paymentMethod;

	@c("success")
	private boolean success;

	/**
	 * paymentStatus is a primitive int, so a missing key reads as 0 rather than null.
	 */
	@c("payment_status")
	private int paymentStatus;


	public String getError() {
		return error;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getPaymentStatus() {
		return paymentStatus;
	}
}
