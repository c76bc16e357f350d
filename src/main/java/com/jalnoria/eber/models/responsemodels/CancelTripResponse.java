/*
 * Read-only mapping of the JSON reply to a trip cancellation, filled by Gson through reflection
 * because the class has no setters. Besides success, message, error and error_code, it carries
 * client_secret, payment_method and payment_status.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CancelTripResponse {

	@SerializedName("error")
	private String error;
	@SerializedName("client_secret")
	private String clientSecret;

	@SerializedName("error_code")
	private int errorCode;

	@SerializedName("message")
	private String message;

	public String getPaymentMethod() {
		return paymentMethod;
	}

	@SerializedName("payment_method")
	private String paymentMethod;

	@SerializedName("success")
	private boolean success;

	/**
	 * Decoded as an int, so a reply without this key reads back as 0.
	 */
	@SerializedName("payment_status")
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
