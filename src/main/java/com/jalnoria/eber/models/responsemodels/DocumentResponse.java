/*
 * JSON reply carrying a user's documents, mapped by Gson. The array arrives under the key
 * userdocument but is exposed as documents through getDocuments and setDocuments. Alongside it are
 * the success flag, error code and message.
 */
package com.jalnoria.eber.models.responsemodels;

import com.jalnoria.eber.models.datamodels.Document;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentResponse {

	@SerializedName("error_code")
	private int errorCode;

	@SerializedName("success")
	private boolean success;

	@SerializedName("userdocument")
	private List<Document> documents;

	@SerializedName("message")
	private String message;

	public int getErrorCode() {
		return errorCode;
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setDocuments(List<Document> documents) {
		this.documents = documents;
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
	 * Prints the list under its JSON name userdocument and leaves out errorCode.
	 */
	@Override
	public String toString() {
		return
				"DocumentResponse{" +
						"success = '" + success + '\'' + 
						",userdocument = '" + documents + '\'' +
						",message = '" + message + '\'' +
						"}";
		}
}
