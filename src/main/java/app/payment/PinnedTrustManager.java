/*
 * X509 trust manager that delegates to the platform's default trust manager and, for server
 * chains, also requires the first certificate's issuer and subject names each to equal one of
 * three names obtained from HttpNative.a(). The default manager's chain validation runs first, so
 * the name checks apply only to chains it already accepts.
 */
package app.payment;

import com.unionpay.mobile.android.net.HttpNative;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public final class PinnedTrustManager implements X509TrustManager {

    public X509TrustManager defaultManager = null;

    public PinnedTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory instance = TrustManagerFactory.getInstance(defaultAlgorithm);
        // A null KeyStore makes the factory use the system's default trust store.
        instance.init((KeyStore)null);

        TrustManager[] trustManagers = instance.getTrustManagers();
        if (trustManagers.length == 0)
            throw new NoSuchAlgorithmException("no trust manager found");
        // Only the first manager is kept, and the cast assumes it is an X509TrustManager.
        this.defaultManager = ((X509TrustManager)trustManagers[0]);
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.defaultManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.defaultManager.checkServerTrusted(chain, authType);
        
        // Any exception inside, including the ones thrown for a name mismatch, an index error on
        // an empty chain or any exception from the HttpNative calls, is replaced by a
        // CertificateException with no message.
        try{
            // getName returns the RFC 2253 form; each comparison is exact string equality, tried
            // against indexes 0, 1 and 2 in turn.
            X500Principal issuer = chain[0].getIssuerX500Principal();
            if (!issuer.getName().equals(HttpNative.a().getIssuer(0)))
            {
                if (!issuer.getName().equals(HttpNative.a().getIssuer(1)))
                {
                    if (!issuer.getName().equals(HttpNative.a().getIssuer(2)))
                        throw new CertificateException();
                }
            }
            // Reached only after the issuer matched; issuer and subject may match different
            // indexes.
            X500Principal subject = chain[0].getSubjectX500Principal();
            if (!subject.getName().equals(HttpNative.a().getSubject(0)))
            {
                if (!subject.getName().equals(HttpNative.a().getSubject(1)))
                {
                    if (!subject.getName().equals(HttpNative.a().getSubject(2)))
                        throw new CertificateException();
                }
            }
            return;
        }
        catch(Exception ex){
            throw new CertificateException();
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.defaultManager.getAcceptedIssuers();
    }
}
