package com.alsaria.networksdk.https;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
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
     * Without certificates the platform's default trust is used; otherwise only the given X.509
     * certificates are trusted. A key store, opened with password, adds a client key. Failures
     * are thrown as IllegalStateException.
     */
    public static Pair<SSLSocketFactory, X509TrustManager> createHttpsPair(InputStream[] certificates, InputStream keyStore, String password) {
        try {
            KeyStore trusted = null;
            if (certificates != null) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    trusted.setCertificateEntry("certificate" + i, factory.generateCertificate(certificates[i]));
                }
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trusted);
            X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];

            KeyManager[] keyManagers = null;
            if (keyStore != null) {
                KeyStore clientKeys = KeyStore.getInstance(KeyStore.getDefaultType());
                clientKeys.load(keyStore, password.toCharArray());
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyFactory.init(clientKeys, password.toCharArray());
                keyManagers = keyFactory.getKeyManagers();
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            return Pair.create(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
