/*
 * Gson-mapped country that can also be written to a Parcel. writeToParcel and the Parcel
 * constructor handle the same four fields in the same order, and CREATOR links the two for
 * Android. A new field must be added to both methods at the same position, or every later field is
 * read wrongly.
 */
package com.jalnoria.eber.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A country the app serves, with its phone code and the allowed phone number lengths. Parcelable:
 * it travels in intents under the "country" extra.
 */
public class Country implements Parcelable {

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    /**
     * Maximum and minimum phone number lengths come from separate keys; both stay 0 when missing.
     */
    @SerializedName("phone_number_length")
    private int phoneNumberLength;

    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;

    public Country() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Country(Parcel in) {
        countryName = in.readString();
        countryPhoneCode = in.readString();
        phoneNumberLength = in.readInt();
        phoneNumberMinLength = in.readInt();
    }

    /**
     * Parcelable needs this public static field named CREATOR; Android finds it by that name to
     * rebuild a Country from a Parcel.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two strings, then two ints; the constructor reads them back in this same order.
        dest.writeString(countryName);
        dest.writeString(countryPhoneCode);
        dest.writeInt(phoneNumberLength);
        dest.writeInt(phoneNumberMinLength);
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }

    @Override
    public String toString() {
        // Shows only the name and phone code; the length limits are left out.
        return "Country{country_name = '" + countryName + "', country_phone_code = '"
                + countryPhoneCode + "'}";
    }
}
