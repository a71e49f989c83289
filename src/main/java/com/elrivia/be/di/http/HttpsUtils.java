/*
 * Builds the TLS settings for OkHttp clients. Trust comes from one X509TrustManager, chosen in a
 * fixed order: a manager the caller passes in, then one built from X.509 certificate streams, then
 * the platform default built from the system trust store. An optional BKS key store can add client
 * keys. Every getSslSocketFactory overload ends in getSslSocketFactoryBase, which returns the
 * socket factory together with the trust manager it was built on. Both then go to
 * OkHttpClient.Builder.sslSocketFactory. The shared trust manager, the hostname verifier and
 * getUnsafeOkHttpClient all defer to the platform defaults.
 */
package com.elrivia.be.di.http;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsUtils {
    /**
     * Each of the three checks calls platformTrustManager, so a new platform trust manager is
     * built on every call. If that build fails, the caller gets an IllegalStateException, not a
     * CertificateException.
     */
    public static X509TrustManager UnSafeTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(
                java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(
                java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager().getAcceptedIssuers();
        }
    };
    /**
     * Fetches HttpsURLConnection's default hostname verifier on each verify call, so a default
     * changed later still takes effect.
     */
    public static HostnameVerifier UnSafeHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Passing a null KeyStore to init makes the factory load the system's default trust anchors.
     * Checked security errors are wrapped in IllegalStateException, so callers such as the
     * anonymous trust manager need no checked handling. It also throws when the factory yields no
     * X.509 manager.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager trustManager = chooseTrustManager(factory.getTrustManagers());
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            return trustManager;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a client that trusts only what the platform trust manager accepts. Any failure while
     * setting up the context is rethrown as a RuntimeException.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {

            // 使用系统默认的证书信任管理器。
            final X509TrustManager trustManager = platformTrustManager();

            // 安装本信任管理器
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // With null key managers, client key selection falls to the installed providers'
            // defaults.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // 创建一个ssl套接字工厂
            final SSLSocketFactory sslSocketFactory = sslContext
                    .getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp receives the same trust manager that initialised the context, so the factory
            // and the manager OkHttp holds agree.
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Pairs a socket factory with the trust manager it was built on; getSslSocketFactoryBase fills
     * both fields together.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * 为OkHttpClient提供https支持
     */
    public static SSLParams getSslSocketFactory() {
        // With every argument null, the result trusts the platform default anchors and adds no
        // client keys.
        return HttpsUtils.getSslSocketFactoryBase(null, null, null);
    }

    public static SSLParams getSslSocketFactory(X509TrustManager trustManager) {
        return HttpsUtils.getSslSocketFactoryBase(trustManager, null, null);
    }

    /**
     * 信任给定的证书
     */
    public static SSLParams getSslSocketFactory(InputStream... certificates) {
        // Trusts only the certificates in the given streams; a stream that fails to parse raises
        // IllegalStateException.
        return HttpsUtils.getSslSocketFactoryBase(null, null, null, certificates);
    }

    /**
     * 有自签名证书的地方使用
     */
    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
        // Adds client keys from the BKS store to trust in the given certificates. If the store
        // fails to load, the error is logged and the context is built without those keys.
        return HttpsUtils.getSslSocketFactoryBase(null, bksFile, password, certificates);

    }

    /**
     * The explicit trust manager wins; the BKS store only supplies client keys.
     */
    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, X509TrustManager trustManager) {
        return HttpsUtils.getSslSocketFactoryBase(trustManager, bksFile, password);
    }

    /**
     * @param trustManager  自定义trustManager
     * @param bksFile       BKS证书文件
     * @param password      BKS证书密码
     * @param certificates  信任证书列表
     */
    private static SSLParams getSslSocketFactoryBase(X509TrustManager trustManager, InputStream bksFile, String password, InputStream... certificates) {
        // Trust manager precedence: the explicit argument first, then one built from the
        // certificates, then the platform default. If the certificates fail to parse, an
        // IllegalStateException is thrown.
        SSLParams sslParams = new SSLParams();
        try {
            // Null when no BKS store was given or when it failed to load.
            KeyManager[] keyManagers = prepareKeyManager(bksFile, password);
            //TrustManagerFactory 可以产生trustManager
            TrustManager[] trustManagers = prepareTrustManager(certificates);
            if (trustManager == null) {
                if (trustManagers != null) {
                    //使用证书产生的trustManager
                    trustManager = chooseTrustManager(trustManagers);
                } else {
                    //系统默认的管理者
                    trustManager = platformTrustManager();
                }
            }

            // A null SecureRandom lets the context use its default source of randomness.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (NoSuchAlgorithmException e) {
            // Algorithm and key-management failures both surface as AssertionError, an unchecked
            // Error, so callers see no checked exception.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }


    /**
     * 形参中：bksFile 为证书 BKS文件
     * bksPass 是BKS证书生成时的密码
     */
    private static KeyManager[] prepareKeyManager(InputStream bksFile, String bksPass) {
        // The stream and the password are both required; if either is missing there are no client
        // keys.
        if (bksFile == null || bksPass == null) return null;
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            // The same password opens the store and unlocks its keys, so the store password and
            // the key password must match.
            clientKeyStore.load(bksFile, bksPass.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, bksPass.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            // The failure is logged and swallowed, and the method returns null.
            Logger.e(e.getMessage());
        }
        return null;
    }

    /**
     * 形参中：certificates 为证书 cer  文件 ，可以有多个
     */
    private static TrustManager[] prepareTrustManager(InputStream... certificates) {
        // A null or empty array returns null, which sends the caller to the platform default.
        if (certificates == null || certificates.length <= 0) return null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from null creates an empty key store to fill with certificates.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are positional indices, so every certificate gets its own entry; three
                // streams become "0", "1" and "2".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    // Each stream is closed once it is parsed; the finally block closes every
                    // stream again, which covers streams still open when parsing throws partway.
                    if (certificate != null) certificate.close();
                } catch (IOException e) {
                    Logger.e(e.getMessage());
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            Logger.e(e.getMessage());
            throw new IllegalStateException(e);
        } finally {
            for (InputStream certificate : certificates) {
                try {
                    if (certificate != null) certificate.close();
                } catch (IOException e) {
                    Logger.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the first X509TrustManager in array order, or null when the array holds none.
     */
    private static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

}
