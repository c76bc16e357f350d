/*
 * Maps the JSON reply to a trip creation request. It holds trip_id, provider_id, user_id, names,
 * phone, bio, picture, car_model, car_number, service_type and a source location, plus the usual
 * success, message and error_code fields. Gson fills each field by its SerializedName key, and
 * plain getters and setters expose the fields one at a time. String and list fields that are
 * absent from a reply stay null, and the primitives stay false and 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateTripResponse {

	@SerializedName("car_model")
	private String carModel;

	@SerializedName("trip_id")
	private String tripId;

	@SerializedName("last_name")
	private String lastName;

	@SerializedName("bio")
	private String bio;

	@SerializedName("message")
	private String message;

	@SerializedName("picture")
	private String picture;

	@SerializedName("service_type")
	private String serviceType;

	@SerializedName("user_id")
	private String userId;

	@SerializedName("phone")
	private String phone;

	/**
	 * Primitive boolean, so a reply without success decodes to false.
	 */
	@SerializedName("success")
	private boolean success;

	@SerializedName("car_number")
	private String carNumber;

	@SerializedName("provider_id")
	private String providerId;

	/**
	 * Unlike the other keys, this one is camelCase (sourceLocation), so the JSON must use that
	 * exact spelling. Gson decodes a JSON number array into a List of Double and keeps the order
	 * sent: for example, [12.5, 77.3] becomes a two-element list.
	 */
	@SerializedName("sourceLocation")
	private List<Double> sourceLocation;

	/**
	 * Primitive int, so a reply without error_code reads back as 0 rather than null.
	 */
	@SerializedName("error_code")
	private int errorCode;

	@SerializedName("first_name")
	private String firstName;

	public String getCarModel() {
		return carModel;
	}

	public String getTripId() {
		return tripId;
	}

	public String getLastName() {
		return lastName;
	}

	public String getBio() {
		return bio;
	}

	public String getMessage() {
		return message;
	}

	public String getPicture() {
		return picture;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getProviderId() {
		return providerId;
	}

	public List<Double> getSourceLocation(){
		return sourceLocation;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public void setSourceLocation(List<Double> sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Lists every field except error_code, each wrapped in single quotes. sourceLocation prints in
	 * List form, such as [12.5, 77.3].
	 */
	@Override
	public String toString() {
		return
				"CreateTripResponse{" +
						"car_model = '" + carModel + '\'' +
						",trip_id = '" + tripId + '\'' +
						",last_name = '" + lastName + '\'' +
						",bio = '" + bio + '\'' +
						",message = '" + message + '\'' +
						",picture = '" + picture + '\'' +
						",service_type = '" + serviceType + '\'' +
						",user_id = '" + userId + '\'' +
						",phone = '" + phone + '\'' +
						",success = '" + success + '\'' +
						",car_number = '" + carNumber + '\'' +
						",provider_id = '" + providerId + '\'' +
						",sourceLocation = '" + sourceLocation + '\'' +
						",first_name = '" + firstName + '\'' +
						"}";
		}
}
