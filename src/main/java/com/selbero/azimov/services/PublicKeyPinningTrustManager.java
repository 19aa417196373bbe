/*
 * Wraps the platform's default X509 trust manager and adds a public-key pin on top of its verdict.
 * The constructor decodes the pin and looks up the system manager once. Client checks and accepted
 * issuers pass straight through. A server check must first pass the system manager, and then the
 * first certificate's encoded public key must equal the pin byte for byte.
 */
package com.selbero.azimov.services;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when its certificate chain passes the system's checks and the public key
 * of its own certificate is the pinned one.
 */
public class PublicKeyPinningTrustManager implements X509TrustManager {

    private final byte[] mPinnedKey;
    private final X509TrustManager mSystemTrustManager;

    /**
     * @param base64Key the pinned public key (its encoded form) as base64 text
     */
    public PublicKeyPinningTrustManager(String base64Key) {
        mPinnedKey = Base64.decode(base64Key, Base64.DEFAULT);
        mSystemTrustManager = systemTrustManager();
    }

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory returns no X509 manager, so construction fails instead of
        // leaving nothing to delegate to.
        throw new IllegalStateException("No system X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mSystemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The system check runs first, so an untrusted chain fails with its own exception before
        // the pin is compared; a matching key alone is not enough.
        mSystemTrustManager.checkServerTrusted(chain, authType);
        if (chain == null || chain.length == 0
                || !Arrays.equals(mPinnedKey, chain[0].getPublicKey().getEncoded())) {
            throw new CertificateException("The server's public key is not the pinned one");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mSystemTrustManager.getAcceptedIssuers();
    }
}
