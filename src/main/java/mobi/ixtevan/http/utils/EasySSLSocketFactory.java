package mobi.ixtevan.http.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * EasySSLSocketFactory can be used to creates all type of SSL Sockets
 */
public class EasySSLSocketFactory implements LayeredSocketFactory, SocketFactory {

	/** SSLContext for TLS */
	private SSLContext sslContext = null;

	/** Verifies that the server certificate matches the requested host */
	private static final X509HostnameVerifier HOSTNAME_VERIFIER = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	/**
	 * Checks the host name against the certificate presented on the socket.
	 */
	private static void verifyHostname(SSLSocket sslSocket, String host) throws IOException {
		// Closes the socket before rethrowing so a connection whose certificate does not match the
		// host is not left open.
		try {
			HOSTNAME_VERIFIER.verify(host, sslSocket);
		} catch (IOException e) {
			try {
				sslSocket.close();
			} catch (Exception ignored) {
			}
			throw e;
		}
	}

	/**
	 * Returns a configured SSLContext object.
	 *
	 * @return a configured SSLContext object
     * @throws IOException
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			// Trust decisions go to EasyX509TrustManager, built with a null key store. Any setup
			// failure is rethrown as an IOException that carries only the message, not the cause.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new EasyX509TrustManager(
					null) }, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Gets the SSLContext which will be used.
	 *
	 * @return the SSLContext which will be used
     * @throws IOException
	 */
	private SSLContext getSslContext() throws IOException {
		// Built on first use, then reused for every socket this instance creates.
		if (sslContext == null) {
			sslContext = EasySSLSocketFactory.createSslContext();
		}
		return sslContext;
	}

	/**
	 * @see org.apache.http.conn.scheme.LayeredSocketFactory
	 */
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException, UnknownHostException, ConnectTimeoutException {
		// Both timeouts come from the request's HttpParams. A value of 0 means no limit for the
		// connect and read calls.
		int timeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must already be an SSLSocket, or the cast throws.
		SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket
				: createSocket());

		// Binds only when a local address or a positive port is asked for. A negative port becomes
		// 0, so the system picks one.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslSocket.bind(isa);
		}
		sslSocket.connect(remoteAddress, timeout);
		sslSocket.setSoTimeout(soTimeout);
		// Checked before returning, so callers never receive a socket whose certificate does not
		// name the requested host.
		verifyHostname(sslSocket, host);
		return sslSocket;

	}

	/**
	 * @see org.apache.http.conn.scheme.SocketFactory
	 */
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	/**
	 * @see org.apache.http.conn.scheme.LayeredSocketFactory
	 */
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket. autoClose decides whether closing the TLS
		// socket also closes the inner one.
		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host,
				port, autoClose);
		verifyHostname(sslSocket, host);
		return sslSocket;
	}

	/**
	 * @see org.apache.http.conn.scheme.SocketFactory
	 */
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Every socket counts as secure, whatever is passed in.
		return true;
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		// All instances compare equal, matching hashCode below, so connection registries treat any
		// two as the same factory.
		return ((obj != null) && obj.getClass().equals(
				EasySSLSocketFactory.class));
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return EasySSLSocketFactory.class.hashCode();
	}

}
