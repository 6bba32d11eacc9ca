/*
 * Wraps android.net.Uri behind WebUri; instances come only from parse, and every getter reads
 * straight from the wrapped Uri.
 */
package com.example.web.android;

import android.net.Uri;

import com.lansabex.message.WebUri;

/**
 * WebUri over android.net.Uri; WebUri.WebUriFactory loads it by name.
 */
public class AndroidUri implements WebUri {

    private final Uri uri;

    private AndroidUri(Uri uri) {
        this.uri = uri;
    }

    public static AndroidUri parse(String uriString) {
        return new AndroidUri(Uri.parse(uriString));
    }

    @Override
    public String getScheme() {
        return uri.getScheme();
    }

    @Override
    public String getHost() {
        return uri.getHost();
    }

    /**
     * Without the leading "/", the form WebUriFactory reads and writes ("/" + path).
     */
    @Override
    public String getPath() {
        String path = uri.getPath();
        // Example: "/pay/order" becomes "pay/order"; a null path stays null, and a path without a
        // leading slash is returned as is.
        return path != null && path.startsWith("/") ? path.substring(1) : path;
    }

    @Override
    public int getPort() {
        // -1 when the URI has no explicit port.
        return uri.getPort();
    }

    @Override
    public String getQuery() {
        return uri.getQuery();
    }
}
