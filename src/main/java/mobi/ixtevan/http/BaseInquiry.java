/*
 * Runs a Talab request on an AsyncTask. The six-argument run stores the request, handler, parser,
 * client and listeners, then starts the task, and doInBackground passes them to executeSync off
 * the main thread; its result, the parser or null, goes to onPostExecute.
 */
package mobi.ixtevan.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.Serializable;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.AbstractHttpClient;

@SuppressWarnings("hiding")
public class BaseInquiry<T extends Serializable> extends
		AsyncTask<NameValuePair, String, TalabParser<T>> implements TalabRunner<T> {

	/**
	 * Starts as a fresh TalabImpl so getTalab can be configured before run replaces it.
	 */
	private Talab<T> talab = new TalabImpl<T>();
	private TalabHandler<T> handler;
	private TalabParser<T> parser;
	private AbstractHttpClient client;
	private Talab.ProgressListener uploadProgressListener;
	private Talab.ProgressListener downloadProgressListener;

	@Override
	protected TalabParser<T> doInBackground(
			NameValuePair... params) {
		return talab.executeSync(handler, parser, client, uploadProgressListener, downloadProgressListener);
	}

	public Talab<T> getTalab() {
		return talab;
	}

	@Override
	public void run(Talab<T> talab, TalabHandler<T> handler,
			TalabParser<T> parser, AbstractHttpClient client, Talab.ProgressListener uploadProgressListener, Talab.ProgressListener downloadProgressListener) {
		this.talab = talab;
		this.handler = handler;
		this.parser = parser;
		this.client = client;
		this.uploadProgressListener = uploadProgressListener;
		this.downloadProgressListener = downloadProgressListener;
		// Resolves to the varargs run below with an empty array.
		this.run();
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public void run(
			NameValuePair... nameValuePairs) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// lets several requests run in parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			this.execute(nameValuePairs);
		else
			this.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, nameValuePairs);
	}

}
