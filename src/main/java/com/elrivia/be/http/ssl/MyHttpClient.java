package com.elrivia.be.http.ssl;

import com.elrivia.be.di.http.HttpsUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 类描述：MyHttpClient
 * 功能描述：创建支持 http / https 的 HttpClient（MSHttpPost、MSHttpPut、BaseHttpUtils 使用）
 */
public class MyHttpClient {
    /**
     * 连接与读取超时 30 秒
     */
    private static final int TIME_OUT = 30000;

    /**
     * Each call gives a new client with its own single connection, so a request on one thread
     * never waits for another. https goes through the TLS factory of HttpsUtils (system CAs).
     */
    public static HttpClient getNewHttpClient() {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory(HttpsUtils.getSslSocketFactory().sSLSocketFactory))
                .build();
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIME_OUT)
                .setSocketTimeout(TIME_OUT)
                .setConnectionRequestTimeout(TIME_OUT)
                .build();
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(registry))
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * https socket factory on a JDK SSLSocketFactory. httpclient's own SSLConnectionSocketFactory
     * is not used: its static fields read org.apache.http.conn.ssl classes that the Android
     * platform ships in an older form.
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        private final SSLSocketFactory sslFactory;

        TlsSocketFactory(SSLSocketFactory sslFactory) {
            this.sslFactory = sslFactory;
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                                    InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                                    HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            try {
                sock.connect(remoteAddress, connectTimeout);
            } catch (IOException e) {
                sock.close();
                throw e;
            }
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, target, port, true);
            verify(sslSocket);
            return sslSocket;
        }

        /**
         * The TLS layer itself checks that the certificate names the host, then the handshake
         * runs.
         */
        private void verify(SSLSocket sslSocket) throws IOException {
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
            sslSocket.startHandshake();
        }
    }
}
