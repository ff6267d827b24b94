package com.oracle.jmx.restserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts and stops the REST bridge's HTTP, or HTTPS, server.
 */
public class HttpServerMain {

	private HttpServer httpServer;

	/**
	 * Starts the server on host:port with the handler at the context. With sslFlag "true" the
	 * server speaks HTTPS with the key pair of the key store and, when one is given, the trust store.
	 * 
	 * @throws Exception when the server can't be started
	 */
	public void callHttpServer(String host, String port, String context, String sslFlag, String keystorePath, String keystorePass,
			String keystoreType, String keypairPass, String truststorePath, String truststorePass, String truststoreType,
			HttpHandler httpHandler) throws Exception {
		InetSocketAddress address = new InetSocketAddress(host, Integer.parseInt(port));
		if(Boolean.valueOf(sslFlag)) {
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(createSSLContext(keystorePath, keystorePass, keystoreType,
					keypairPass, truststorePath, truststorePass, truststoreType)));
			httpServer = httpsServer;
		} else {
			httpServer = HttpServer.create(address, 0);
		}
		httpServer.createContext(context.startsWith("/") ? context : "/" + context, httpHandler);
		httpServer.start();
	}

	/**
	 * Stops the server, if it was started.
	 */
	public void stopServer() {
		if(httpServer != null) {
			httpServer.stop(0);
			httpServer = null;
		}
	}

	private SSLContext createSSLContext(String keystorePath, String keystorePass, String keystoreType, String keypairPass,
			String truststorePath, String truststorePass, String truststoreType) throws Exception {
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(loadKeyStore(keystorePath, keystorePass, keystoreType), keypairPass.toCharArray());
		TrustManager[] trustManagers = null;
		if(truststorePath != null && truststorePath.length() > 0) {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(loadKeyStore(truststorePath, truststorePass, truststoreType));
			trustManagers = trustManagerFactory.getTrustManagers();
		}
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
		return sslContext;
	}

	private KeyStore loadKeyStore(String path, String pass, String type) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, pass.toCharArray());
		}
		return keyStore;
	}
}
