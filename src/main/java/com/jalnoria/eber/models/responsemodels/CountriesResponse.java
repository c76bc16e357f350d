/*
 * JSON reply listing countries, mapped by Gson. The array under the key country becomes a List of
 * Country, alongside the success flag, error code and message. The setters let the object be built
 * or changed by hand.
 */
package com.jalnoria.eber.models.responsemodels;

import com.jalnoria.eber.models.datamodels.Country;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountriesResponse {

	@SerializedName("country")
	private List<Country> country;

	@SerializedName("error_code")
	private int errorCode;

	@SerializedName("message")
	private String message;

	@SerializedName("success")
	private boolean success;

	public List<Country> getCountry() {
		return country;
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

	public void setCountry(List<Country> country) {
		this.country = country;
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
	 * Omits errorCode. The country list prints in the List's bracketed form, using each element's
	 * toString.
	 */
	@Override
	public String toString() {
		return
				"CountriesResponse{" +
						"country = '" + country + '\'' + 
						",success = '" + success + '\'' + 
						",message = '" + message + '\'' + 
						"}";
		}
}
