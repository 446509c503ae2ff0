/*
 * SSLSocketFactory for HttpClient whose sockets come from its own TLS SSLContext instead of the
 * superclass's. That context is initialised with no key managers, one CustomTrustManager built
 * around this factory and the default random source. The truststore only reaches the superclass
 * constructor.
 */
package com.norsato.mobile.remote;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * The field initialiser runs after super() and before the constructor body, so the context
     * exists when init is called; its NoSuchAlgorithmException is why the constructor declares
     * that exception.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager tm = new CustomTrustManager(this);
        sslContext.init(null, new TrustManager[]{tm}, null);
    }
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one underneath.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
