package com.jalnoria.eber.utils;

import com.jalnoria.eber.parse.ApiClient;

public class ApiUrls {
    public static String websiteUrl = "https://website.example/";
    public static String serverUrl = "https://server.example/";
    /**
     * Built once at class load from the initial websiteUrl; reassigning websiteUrl later does not
     * change this.
     */
    public static final String termsUrl = websiteUrl + "terms";
    public static final String policyUrl = websiteUrl + "policy";
    /**
     * Base of the pictures' relative paths: the backend base URL (ApiClient's when this class is
     * first used).
     */
    public static String imageBaseUrl = ApiClient.getBaseUrl();
    /**
     * Base URL of the Google directions and distance-matrix calls; runs point it elsewhere.
     */
    public static String googleMapsUrl = "https://maps.googleapis.com/maps/";

}
