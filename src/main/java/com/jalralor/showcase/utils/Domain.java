package com.jalralor.showcase.utils;

public class Domain {
    /** The document server's address, a setting: runs and tests point it at their own server. */
    public static String serverUrl = "http://localhost:8080/";

    public static String prefixHTTPS(String url) {
        return url.contains("://") ? url : "https://" + url;
    }
}
