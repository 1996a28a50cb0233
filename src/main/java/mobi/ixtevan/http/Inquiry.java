package mobi.ixtevan.http;

import java.io.Serializable;

@SuppressWarnings("hiding")
public class Inquiry<T extends Serializable> extends BaseInquiry<T> {

	private InquiryListener<T> listener;

	protected InquiryListener<T> getListener() {
		return listener;
	}

	/**
	 * Runs on the UI thread. A null result means the request or the parse failed, and the cause is
	 * in getTalab().getException().
	 */
	@Override
	protected final void onPostExecute(TalabParser<T> result) {
		super.onPostExecute(result);
		if (listener != null) {
			if (result == null) {
				listener.onRequestError(this);
			} else {
				listener.onRequestDone(this, result);
			}
		}
	}

	/**
	 * Runs on the thread that called run, before the background work starts. A listener set after
	 * run misses this call.
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onRequestStart(this);
		}
	}

	/**
	 * Set a listener to get a notification on start, finish and error
	 * 
	 * @param listener
	 * @return The same Inquiry, usefull when you call .run()
	 */
	public final Inquiry<T> setListener(final InquiryListener<T> listener) {
		this.listener = listener;
		return this;
	}
}
