/*
 * Holds the SSL socket factory and X509 trust manager for HTTPS setup, taken from the first and
 * second members of a pair and fixed after construction.
 */
package com.alsaria.networksdk.https;

import android.util.Pair;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class HttpsArgs {
    private final SSLSocketFactory sslSocketFactory;
    private final X509TrustManager trustManager;

    public HttpsArgs(Pair<SSLSocketFactory, X509TrustManager> pair) {
        this.sslSocketFactory = pair.first;
        this.trustManager = pair.second;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
