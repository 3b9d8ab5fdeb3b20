/*
 * Builds SSL socket factories whose trust rests on one certificate bundled as a raw resource.
 * getSSLSocketFactory loads that certificate into an in-memory key store and derives trust
 * managers from it. It then wraps the first one with a validity check on the server's leaf
 * certificate. getPlainSSLSocketFactory does the same without the wrapper, and ApiClient uses the
 * wrapped factory on older Android versions.
 */
package com.misania.lafitah.installer.api;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLSSocketFactory {

    public static SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");


        // The resource is read through the application context on every call; nothing is cached,
        // so each factory parses it again.
        InputStream caInput = SPAPP.get().getApplicationContext().getResources().openRawResource(R.raw.signpostusa_ssl);

        Certificate ca = cf.generateCertificate(caInput);

        caInput.close();


        // BKS is the Bouncy Castle key store format available on Android.
        String keyStoreType = "BKS";
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream creates an empty store; setCertificateEntry throws on a store
        // that was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);


        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers from this factory accept only chains that end at the entry stored as ca.
        tmf.init(keyStore);


        final TrustManager[] trustManagers = tmf.getTrustManagers();


        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(trustManagers);


        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    // Wraps the first trust manager: a server's leaf certificate must be in its validity period,
    // and its chain must lead to the bundled certificate
    private static TrustManager[] getWrappedTrustManagers(final TrustManager[] trustManagers) {
        // Assumes the first trust manager is an X509TrustManager; the cast throws otherwise.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType){
                        try {
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            } else{
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            LogUtils.printLog("checkClientTrusted", e.toString());
                        }
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            // The leaf is checked first, so an expired or not-yet-valid server
                            // certificate fails with that specific exception before the chain is
                            // validated.
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            }
                            // Runs even after the leaf passes, so a certificate inside its
                            // validity period is still rejected unless it chains to the bundled
                            // one.
                            originalTrustManager.checkServerTrusted(certs, authType);
                        }
                        catch (CertificateException e)                        {
                            LogUtils.printLog("checkServerTrusted", e.toString());
                            // Rethrowing keeps the handshake failing, and the log line only
                            // records why.
                            throw e;
                        }
                    }
                }
        };
    }

    public static SSLSocketFactory getPlainSSLSocketFactory() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = SPAPP.get().getApplicationContext().getResources().openRawResource(R.raw.signpostusa_ssl);

        Certificate ca = cf.generateCertificate(caInput);

        caInput.close();

        // Unlike getSSLSocketFactory, this uses the platform's default key store type.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);


        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passes the factory's trust managers straight through, so only the standard chain check
        // applies.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
