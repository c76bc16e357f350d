package com.jalnoria.eber.models.singleton;

import com.google.android.gms.maps.model.LatLng;

/**
 * The addresses the rider is choosing, shared by the screens: pickup and destination (address
 * and position), and the "whatsapp" location, a place shared with the app (a geo: link) that is
 * kept until it is used or cleared.
 */
public class AddressUtils {

    private static AddressUtils addressUtils;

    /**
     * The addresses start and reset as empty strings and the positions as null, so test a position
     * for null before using it.
     */
    private String pickupAddress = "";
    private LatLng pickupLatLng;
    private String destinationAddress = "";
    private LatLng destinationLatLng;

    private String whatsappAddress = "";
    private double whatsappLatitude;
    private double whatsappLongitude;

    private AddressUtils() {
    }

    /**
     * Synchronized so that threads asking at the same moment share one instance; the fields
     * themselves have no lock.
     */
    public static synchronized AddressUtils getInstance() {
        if (addressUtils == null) {
            addressUtils = new AddressUtils();
        }
        return addressUtils;
    }

    /**
     * Forgets the pickup and the destination (a new trip starts from scratch); the shared
     * location is kept.
     */
    public void resetAddress() {
        pickupAddress = "";
        pickupLatLng = null;
        destinationAddress = "";
        destinationLatLng = null;
    }

    public String getWhatsappAddress() {
        return whatsappAddress;
    }

    public void setWhatsappAddress(String whatsappAddress) {
        this.whatsappAddress = whatsappAddress;
    }

    public double getWhatsappLatitude() {
        return whatsappLatitude;
    }

    public void setWhatsappLatitude(double whatsappLatitude) {
        this.whatsappLatitude = whatsappLatitude;
    }

    public double getWhatsappLongitude() {
        return whatsappLongitude;
    }

    public void setWhatsappLongitude(double whatsappLongitude) {
        this.whatsappLongitude = whatsappLongitude;
    }

    /**
     * The coordinates then read 0, so the empty address is what marks that no shared location is
     * waiting.
     */
    public void clearWhatsapp() {
        whatsappAddress = "";
        whatsappLatitude = 0;
        whatsappLongitude = 0;
    }
}
