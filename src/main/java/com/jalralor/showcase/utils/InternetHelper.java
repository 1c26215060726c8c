/*
 * Checks for an active connected network and resolves where a URL finally leads with a HEAD
 * request.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InternetHelper {

    public static boolean isInternetAccessible(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as no internet.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The URL reached after following redirects. */
    public static String getFinalUrl(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // OkHttp follows redirects by default and the response's request is the last one sent;
            // the status is not checked, so a 404 still yields its URL.
            return response.request().url().toString();
        }
    }
}
