package mobi.ixtevan.http;

import java.io.Serializable;

/**
 * Notified by an {@link Inquiry} when its request starts, finishes or fails.
 * 
 * @param <T> The response type.
 */
@SuppressWarnings("hiding")
public interface InquiryListener<T extends Serializable> {

	/**
	 * Called on the thread that runs the Inquiry, before the request is sent.
	 */
	public void onRequestStart(Inquiry<T> inquiry);

	/**
	 * Called on the UI thread when the request was sent and parsed without an exception.
	 * @param result The parser given to the Inquiry, holding the parsed data.
	 */
	public void onRequestDone(Inquiry<T> inquiry, TalabParser<T> result);

	/**
	 * Called on the UI thread when the request or the parse failed. The cause is in
	 * inquiry.getTalab().getException().
	 */
	public void onRequestError(Inquiry<T> inquiry);
}
