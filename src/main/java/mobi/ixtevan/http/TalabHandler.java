package mobi.ixtevan.http;

import java.io.Serializable;

import org.apache.http.HttpResponse;

/**
 * Turns the raw http response into a {@link Response}. TalabImpl calls it right after the client
 * has executed the request, on the same thread.
 * 
 * @param <T> The response type.
 */
@SuppressWarnings("hiding")
public interface TalabHandler<T extends Serializable> {

	/**
	 * Reads status code, headers and body of the response.
	 * @param httpResponse The response returned by the client.
	 * @param progressListener Download progress listener. It may be null.
	 * @return the response. Any exception makes the request fail.
	 */
	public Response<T> handleResponse(HttpResponse httpResponse, Talab.ProgressListener progressListener) throws Exception;
}
