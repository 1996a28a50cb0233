package mobi.ixtevan.http;

import java.io.Serializable;

/**
 * Parses the response of a request. The parser itself is handed back by executeSync and to
 * InquiryListener.onRequestDone, so an implementation keeps whatever it parsed in its own fields.
 * 
 * @param <T> The response type.
 */
@SuppressWarnings("hiding")
public interface TalabParser<T extends Serializable> {

	/**
	 * Called once the handler has built the response. An exception thrown here makes the request
	 * fail: executeSync stores it in the Talab and returns null.
	 * @param talab The request that was run.
	 * @param response The response built by the handler. It may be null.
	 */
	public void parse(Talab<T> talab, Response<T> response) throws Exception;
}
