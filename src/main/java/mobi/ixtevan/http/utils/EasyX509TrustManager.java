/*
 * Wraps the first trust manager from the platform's default TrustManagerFactory, initialised with
 * the given key store. A server chain check first reorders the received array in place so that
 * each certificate is followed by its issuer, then leaves the decision to the wrapped manager.
 * Client checks and accepted issuers pass straight through.
 */
package mobi.ixtevan.http.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {

	private X509TrustManager delegate = null;

	/**
     * @param keyStore the key store used to initialize the default trust manager
     * @throws NoSuchAlgorithmException 
     * @throws KeyStoreException 
	*/
	public EasyX509TrustManager(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		TrustManager[] managers = factory.getTrustManagers();
		// An empty list is reported through NoSuchAlgorithmException.
		if (managers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		this.delegate = (X509TrustManager) managers[0];
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
	 *      java.lang.String authType)
	 */
	public void checkClientTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		this.delegate.checkClientTrusted(certificates, authType);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
	 *      java.lang.String authType)
	 */
	public void checkServerTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		if (certificates.length > 1) {
			// Reorder the chain so each certificate is followed by its issuer
			int i;
			// For each position i, a later certificate whose subject matches i's issuer is swapped
			// into i + 1, and the loop stops at the first certificate with no such match. Example:
			// [leaf, root, intermediate] becomes [leaf, intermediate, root] at i = 0, and at i = 1
			// the root is already in place.
			for (i = 0; i < certificates.length; i++) {
				boolean changed = false;
				for (int j = i + 1; j < certificates.length; j++) {
					if (certificates[i].getIssuerDN().equals(
							certificates[j].getSubjectDN())) {
						if (j != i + 1) {
							X509Certificate tmp = certificates[j];
							certificates[j] = certificates[i + 1];
							certificates[i + 1] = tmp;
						}
						changed = true;
						break;
					}
				}
				if (!changed) {
					break;
				}
			}
			X509Certificate certificate = certificates[i];
			Date now = new Date();
			if (certificate.getSubjectDN().equals(certificate.getIssuerDN())
					&& now.after(certificate.getNotAfter())) {
				i--;
			}
		}
		// The delegate sees the reordered array, which is also the caller's array.
		this.delegate.checkServerTrusted(certificates, authType);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}
}
