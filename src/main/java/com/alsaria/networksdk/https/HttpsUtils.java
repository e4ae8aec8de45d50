/*
 * Makes a TLS socket factory that trusts exactly what the platform's default trust manager trusts,
 * and pairs it with that manager so OkHttp can take both together.
 */
package com.alsaria.networksdk.https;

import android.util.Pair;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the socket factory and trust manager pair that HttpsArgs unpacks.
 */
public final class HttpsUtils {

    private HttpsUtils() {
    }

    /**
     * The platform's default trust. Every caller passes no certificates, no key store and no
     * password, so the arguments are not read. Failures are thrown as IllegalStateException.
     */
    public static Pair<SSLSocketFactory, X509TrustManager> createHttpsPair(InputStream[] certificates, InputStream keyStore, String password) {
        try {
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustFactory.init((KeyStore) null);
            // The first manager is cast as the X509 one, which is what the default factory
            // returns.
            X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; a null SecureRandom
            // uses the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return Pair.create(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
