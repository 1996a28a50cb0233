package mobi.ixtevan.http;

import java.io.Serializable;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Runs a Talab asynchronously. Talab.executeAsync hands every argument over to it.
 * 
 * @param <T> The response type.
 */
@SuppressWarnings("hiding")
public interface TalabRunner<T extends Serializable> {

	/**
	 * Run the request in the background.
	 * @param talab The request to run.
	 * @param handler Builds the Response from the http response.
	 * @param parser Parses the Response.
	 * @param client The http client that executes the request.
	 * @param uploadProgressListener Upload progress listener. It may be null.
	 * @param downloadProgressListener Download progress listener. It may be null.
	 */
	public void run(Talab<T> talab, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client, Talab.ProgressListener uploadProgressListener, Talab.ProgressListener downloadProgressListener);
}
