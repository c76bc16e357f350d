/*
 * Models the JSON reply that lists emergency contacts, filled by Gson through the SerializedName
 * keys. It holds the contact list plus the same success flag, error code and message found in the
 * other response classes here. When a key is absent, Gson leaves emergencyContactData null,
 * success false and errorCode 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.jalnoria.eber.models.datamodels.EmergencyContact;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllEmergencyContactsResponse {

	@SerializedName("emergency_contact_data")
	private List<EmergencyContact> emergencyContactData;

	@SerializedName("error_code")
	private int errorCode;

	@SerializedName("message")
	private String message;

	@SerializedName("success")
	private boolean success;

	public List<EmergencyContact> getEmergencyContactData() {
		return emergencyContactData;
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

	public void setEmergencyContactData(List<EmergencyContact> emergencyContactData) {
		this.emergencyContactData = emergencyContactData;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Leaves errorCode out of the printed form. The contact list prints through the List's own
	 * toString.
	 */
	@Override
	public String toString() {
		return "AllEmergencyContactsResponse{" +
				"emergency_contact_data = '" + emergencyContactData + '\'' + 
				",success = '" + success + '\'' + 
				",message = '" + message + '\'' + 
				"}";
		}
}
