/*
 * Provides a trust manager, an SSL context and a hostname verifier that all hand their decisions
 * to the platform defaults. The trust manager looks up the default X509TrustManager on every call.
 * The context is initialized with that delegating manager, and the verifier forwards to
 * HttpsURLConnection's default verifier.
 */
package com.brinotec.base.net;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {

    /**
     * 获取使用系统默认证书校验的X509TrustManager对象
     */
    public static final X509TrustManager IGNORE_SSL_TRUST_MANAGER_X509 = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

    /**
     * A null KeyStore makes the factory use the system's default trust store. Every failure,
     * including finding no X509 manager, surfaces as a CertificateException, so checkServerTrusted
     * callers see an ordinary rejection.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    /**
     * 获取使用系统默认证书校验的SSLContext对象
     **/
    public static SSLContext getIgnoreSSLContext() {
        SSLContext context = null;
        try {
            // SSL安全协议
            context = SSLContext.getInstance("SSL");
            context.init(null, new TrustManager[]{IGNORE_SSL_TRUST_MANAGER_X509}, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            Log.e("SSLUtil", "获取SSLContext失败：" + e.getMessage());
        }
        // Returns null when the protocol is unavailable or initialization fails, so callers must
        // check the result before using it.
        return context;
    }

    /**
     * 获取使用系统默认主机名校验的主机名验证器
     **/
    public static HostnameVerifier getIgnoreSSLHostnameVerifier() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is read on every call, so a later change to it applies here
                // too.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }

        };
    }

}
