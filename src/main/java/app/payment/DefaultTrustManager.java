/*
 * X509 trust manager that rejects a null or empty chain, or a null auth type, by itself. It then
 * hands the actual client or server chain check to the platform's default trust manager, so any
 * CertificateException from the platform reaches the TLS caller unchanged.
 */
package app.payment;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 默认的X509TrustManager实现
 */
public final class DefaultTrustManager implements X509TrustManager {

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0 || authType == null) {
            throw new CertificateException("Empty certificate chain or missing auth type");
        }
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0 || authType == null) {
            throw new CertificateException("Empty certificate chain or missing auth type");
        }
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Looks up the platform's default X509 trust manager.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        // A fresh factory is created and initialized on every check; initializing with a null
        // KeyStore makes it load the platform's default trusted certificates.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager in the factory's list is returned, and security failures
            // are rethrown wrapped as CertificateException so callers see a single exception type.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }
}
