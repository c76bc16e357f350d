// Stand-in for Google Places (a service): a place's details; fields not asked for are null.
package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/** Id, name, address and position of a place. */
public final class Place {
    /** The details a fetch can ask for. */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    private Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /** Made by the PlacesClient from the backend's answer. */
    public static Place newInstance(String id, String name, String address, LatLng latLng) {
        return new Place(id, name, address, latLng);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{" + id + ", " + name + ", " + address + ", " + latLng + "}";
    }
}
