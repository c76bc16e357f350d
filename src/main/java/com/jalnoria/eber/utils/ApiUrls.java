package com.jalnoria.eber.utils;

public class ApiUrls {
    public static String websiteUrl = "https://website.example/";
    public static String serverUrl = "https://server.example/";
    /**
     * Built once at class load from the initial websiteUrl; reassigning websiteUrl later does not
     * change this.
     */
    public static final String termsUrl = websiteUrl + "terms";
    public static final String policyUrl = websiteUrl + "policy";

}
