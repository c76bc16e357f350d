// Stand-in for the Freshchat support chat SDK: the chat user's details.
package com.freshchat.consumer.sdk;

/** Name, email, phone and the restore id that lets the same user be restored later. */
public class FreshchatUser {
    private String firstName;
    private String lastName;
    private String email;
    private String phoneCountryCode;
    private String phone;
    private String externalId;
    private String restoreId;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getRestoreId() {
        return restoreId;
    }

    void identify(String externalId, String restoreId) {
        this.externalId = externalId;
        this.restoreId = restoreId;
    }
}
