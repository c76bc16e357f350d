/*
 * Gson model bound by @SerializedName and used both for one document the user must upload and for
 * the answer to an upload. Upload state is ints, the expiry and code flags are booleans, and the
 * dates and codes stay plain strings. Missing keys leave strings null, ints 0 and booleans false.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A document the user must upload; the upload answer is a Document too, with success,
 * message, error_code and is_document_uploaded (1 when every required document is in).
 */
public class Document {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("document_picture")
    private String documentPicture;

    /**
     * Kept as the raw string from JSON and not parsed into a date here.
     */
    @SerializedName("expired_date")
    private String expiredDate;

    @SerializedName("unique_code")
    private String uniqueCode;

    /**
     * An int stored as received; this class gives it no meaning.
     */
    @SerializedName("option")
    private int option;

    /**
     * Per-document upload flag. It differs from is_document_uploaded, which covers all required
     * documents in an upload answer.
     */
    @SerializedName("is_uploaded")
    private int isUploaded;

    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    /**
     * The getter is isIsExpiredDate because both the field name and the bean prefix start with
     * "is".
     */
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;

    @SerializedName("is_unique_code")
    private boolean isUniqueCode;

    /**
     * Meaningful when this object is an upload answer; false when the key is missing.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public void setIsDocumentUploaded(int isDocumentUploaded) {
        this.isDocumentUploaded = isDocumentUploaded;
    }

    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public void setIsExpiredDate(boolean isExpiredDate) {
        this.isExpiredDate = isExpiredDate;
    }

    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public void setIsUniqueCode(boolean isUniqueCode) {
        this.isUniqueCode = isUniqueCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
