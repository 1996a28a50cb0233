/*
 * Holds one HTTP request's settings and turns them into an Apache HttpClient call. Callers fill
 * url, method, params, headers, files or a body through the chaining setters; executeSync then
 * passes all of them to the static request, which builds a GET with a query string, a multipart or
 * raw-body POST, or a JSON POST, sends it on the given client and lets the handler build the
 * Response. That Response is kept on the instance and given to the parser; on any exception it is
 * stored instead and null returned.
 */
package mobi.ixtevan.http;

import a.a.a.a.a.CountingFileEntity;
import a.a.a.a.a.CountingMultipartEntity;
import a.a.a.a.a.CountingStringEntity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.ixtevan.logging.L;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implementation of {@link Talab} built on the Apache http client.
 * 
 * @param <T>
 *            The response class. This is the class parsed from the http
 *            response string.
 */
@SuppressWarnings("hiding")
public class TalabImpl<T extends Serializable> implements Talab<T> {

	/**
	 * Per-file settings kept until a multipart POST is built, when toFileBody wraps them in a
	 * FileBody part.
	 */
	private static class FileParam implements Serializable {
		public File file;
		public String filename;
		public String charset;
		public String mimeType;

		public FileParam(File file, String filename, String mimeType,
				String charset) {
			super();
			this.file = file;
			this.filename = filename;
			this.mimeType = mimeType;
			this.charset = charset;
		}

		public ContentBody toFileBody() {
			return new FileBody(file, filename, mimeType, charset);
		}

	}

	/**
	 * Zero means unset; getMethod refuses to run with it.
	 */
	private int method = 0;
	private String url;
	private String body;

	private File bodyFile;
	private String bodyFileContentType;
	/**
	 * Chooses between bodyFile and body in the raw-body POST branch; each setBody overload sets
	 * it.
	 */
	private boolean bodyIsFile;

	/**
	 * Created lazily on first add, so null and empty both mean none; a later put with the same key
	 * replaces the earlier value.
	 */
	private HashMap<String, Object> parameters;
	private HashMap<String, FileParam> files;

	private HashMap<String, String> requestHeaders;
	private Response<T> response;
	private Exception exception;



	private static String appendQuery(String url, HashMap<String, Object> params) {
		if (params == null) {
			return url;
		}
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		Iterator<String> it = params.keySet().iterator();
		while (it.hasNext()) {
			String key =it.next();
			parameters.add(new BasicNameValuePair(key, params.get(key).toString()));
		}
		if(parameters != null && parameters.size() > 0) {
			StringBuilder sb = new StringBuilder(url);
			if (!url.contains("?")) {
				sb.append('?');
			} else {
				sb.append("&");
			}
			sb.append(URLEncodedUtils.format(parameters, "utf-8"));
			url = sb.toString();
		}
		return url;
	}

	/**
	 * Builds and sends one request on the calling thread and returns what the handler makes of the
	 * raw response; every failure is thrown to the caller.
	 */
	public static final <T extends Serializable> Response<T> request(String url,
			TalabHandler<T> handler, HashMap<String, Object> parameters,
			HashMap<String, FileParam> files, String body, File bodyFile, String bodyFileContentType, boolean bodyIsFile,
			HashMap<String, String> requestHeaders, int method, AbstractHttpClient client, Talab.ProgressListener uploadProgressListener, Talab.ProgressListener downloadProgressListener)
			throws Exception {

		HttpUriRequest request;

		// A string body excludes files, and neither a body nor files may go with GET; both are
		// rejected before any request is built.
		if (files != null && files.size() > 0 && body != null) {
			throw new ClientProtocolException(
					"Can not set files in request and body at the same time.");
		}

		if ((body != null || (files != null && files.size() > 0))
				&& method == Talab.TYPE_GET) {
			throw new ClientProtocolException(
					"Can not send files or body using GET method.");
		}

		HttpEntity entity;
		String fullUrl;
		switch (method) {
		case Talab.TYPE_GET:
			fullUrl = appendQuery(url, parameters);
			L.i(fullUrl);
			request = new HttpGet(fullUrl);
			break;
		case Talab.TYPE_POST:
			// With no body of either kind, params become text/plain UTF-8 parts and files become
			// file parts of one multipart entity.
			if (body == null && bodyFile == null) {
				if(uploadProgressListener == null) {
					entity = new MultipartEntity();
				} else {
					entity = new CountingMultipartEntity(uploadProgressListener);
				}
				MultipartEntity multiPartEntity = (MultipartEntity) entity;
				request = new HttpPost(url);

				if (parameters != null && parameters.size() > 0) {
					for (String key : parameters.keySet()) {
						multiPartEntity.addPart(key, new StringBody(parameters.get(key).toString(), ContentType.create("text/plain", Consts.UTF_8)));
					}
				}
				if (files != null && files.size() > 0) {
					for (String key : files.keySet()) {
						multiPartEntity.addPart(key, files.get(key).toFileBody());
					}
				}

			} else {
				// With a body, params cannot share the entity, so they move to the query string
				// below; bodyIsFile picks the file or the string, and the Counting variants report
				// upload progress.
				if(uploadProgressListener == null) {
					if(bodyIsFile) {
						entity = new FileEntity(bodyFile, bodyFileContentType);
					} else {
						entity = new StringEntity(body, "UTF-8");
					}
				} else {
					if(bodyIsFile) {
						entity = new CountingFileEntity(bodyFile, bodyFileContentType, uploadProgressListener);
					} else {
						entity = new CountingStringEntity(body, uploadProgressListener);
					}
				}
				String fullUrl2 = appendQuery(url, parameters);
				L.i(fullUrl2);
				request = new HttpPost(fullUrl2);
			}
			// Gives the listener the total size before sending so it can scale progress.
			if(uploadProgressListener != null) uploadProgressListener.max(entity.getContentLength());
			((HttpPost) request).setEntity(entity);
			break;
		case Talab.TYPE_POST_JSON:
			// Params become the top-level keys of a JSON object; with none, the body is {}.
			JSONObject json = parameters == null ? new JSONObject() : new JSONObject(parameters);
			if(uploadProgressListener == null) {
				entity = new StringEntity(json.toString(), "UTF-8");
			} else {
				entity = new CountingStringEntity(json.toString(), uploadProgressListener);
			}
			request = new HttpPost(url);
			L.i(url);
			L.i(json.toString());

			if(uploadProgressListener != null) uploadProgressListener.max(entity.getContentLength());

			((HttpPost) request).setEntity(entity);
			request.addHeader("Content-Type", "application/json");
			break;
		default: 
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}

		// Headers are added after the switch so every method gets them; addHeader adds rather than
		// replaces, so a caller Content-Type sits alongside the JSON one.
		if (requestHeaders != null && requestHeaders.size() != 0) {
			for (String key : requestHeaders.keySet()) {
				request.addHeader(key, requestHeaders.get(key));
			}
		}

		HttpResponse ret = client
				.execute(request);
		// The handler turns the HttpResponse into a Response, reporting download progress.
		return handler.handleResponse(ret, downloadProgressListener);
	}

	/**
	 * Older request path taking name-value lists: GET puts params in the query, POST sends them
	 * form-encoded, and retries are turned off on the client before executing.
	 */
	@SuppressWarnings("unused")
	public static final <R> R requestold(String url, ResponseHandler<R> handler,
			List<NameValuePair> parameters, List<NameValuePair> requestHeaders,
			int method, AbstractHttpClient client)
			throws ClientProtocolException, IOException {
		HttpUriRequest request;
		switch (method) {
		case Talab.TYPE_GET:
			String fullUrl = url;
			if (parameters != null && parameters.size() > 0) {
				StringBuilder sb = new StringBuilder(url);
				if (!url.contains("?")) {
					sb.append('?');
				} else {
					sb.append("&");
				}
				String s = URLEncodedUtils.format(parameters, "utf-8");
				sb.append(s);
				fullUrl = sb.toString();
			}
			request = new HttpGet(fullUrl);
			break;
		case Talab.TYPE_POST:
			request = new HttpPost(url);
			if (parameters != null && parameters.size() > 0) {
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(
						parameters));
			}
			break;
		default:
			throw new ClientProtocolException(
					"Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}
		if (requestHeaders != null && requestHeaders.size() != 0) {
			for (int i = 0; i < requestHeaders.size(); i++) {
				request.addHeader(requestHeaders.get(i).getName(),
						requestHeaders.get(i).getValue());
			}
		}
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
				0, false));
		return (R) client.execute(request, handler);
	}

	/**
	 * Shorter overloads fill the missing arguments with null and delegate.
	 */
	@Override
	public final TalabImpl<T> addFile(String key, File file) {
		return addFile(key, file, null, null, null);
	}

	@Override
	public final TalabImpl<T> addFile(String key, File file, String charset) {
		return addFile(key, file, null, charset, null);
	}

	@Override
	public final TalabImpl<T> addFile(String key, File file, String charset, String contentType) {
		return addFile(key, file, null, charset, contentType);
	}

	/**
	 * A missing mimeType defaults to application/octet-stream. The fifth argument is stored as the
	 * FileParam filename, and a second file under the same key replaces the first.
	 */
	@Override
	public final TalabImpl<T> addFile(String key, File file, String mimeType,
			String charset, String contentType) {
		if (files == null) {
			files = new HashMap<String, FileParam>();
		}
		if (mimeType == null)
			mimeType = "application/octet-stream";
		files.put(key, new FileParam(file, contentType, mimeType, charset));
		return this;
	}

	/**
	 * A repeated key keeps only the last value, so each header name carries one value.
	 */
	@Override
	public final TalabImpl<T> addHeader(String key, String value) {
		if (requestHeaders == null) {
			requestHeaders = new HashMap<String, String>();
		}
		requestHeaders.put(key, value);
		return this;
	}

	/**
	 * Values are stored as given and converted, with toString or into JSON, only when the request
	 * is built.
	 */
	@Override
	public final TalabImpl<T> addParam(String key, Object value) {
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		parameters.put(key, value);
		return this;
	}

	/**
	 * Hands this request to the runner, which decides the thread; BaseInquiry calls executeSync
	 * from an AsyncTask.
	 */
	@Override
	public void executeAsync(TalabRunner<T> runner, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client, Talab.ProgressListener uploadProgressListener, Talab.ProgressListener downloadProgressListener) {
		runner.run(this, handler, parser, client, uploadProgressListener, downloadProgressListener);
	}

	/**
	 * Returns the parser after a successful request and parse, or null with the exception kept for
	 * getException. Because getUrl and getMethod are called inside the try, a missing url or
	 * method also ends as a stored RuntimeException rather than propagating.
	 */
	@Override
	public final TalabParser<T> executeSync(TalabHandler<T> handler,
								 TalabParser<T> parser, AbstractHttpClient client, Talab.ProgressListener uploadProgressListener, Talab.ProgressListener downloadProgressListener)  {
		try {
			// Kept on this instance so getResponse, getResponseCode and getResponseHeaders can
			// read it afterwards.
			response = request(getUrl(), handler, getParameters(), getFiles(),
					getBody(), getBodyFile(), getBodyFileContentType(), isBodyFile(), getRequestHeaders(),
					getMethod(), client, uploadProgressListener, downloadProgressListener);
			try {
				if(response != null) {
					L.i(response.response);
				} else {
					L.i("NULL");
				}
				// The parser receives this Talab and the response; an exception from it is treated
				// like a request failure.
				parser.parse(this, response);
			} catch (Exception e) {
				throw e;
			}
			return parser;
		} catch (Exception e) {
			L.i(e);
			exception = e;
		}
		return null;
	}

	protected final String getBody() {
		return body;
	}

	protected final File getBodyFile() {
		return bodyFile;
	}

	protected final String getBodyFileContentType() {
		return bodyFileContentType;
	}

	@Override
	public final Exception getException() {
		return exception;
	}

	protected final HashMap<String, FileParam> getFiles() {
		return files;
	}

	/**
	 * Throws when setMethod was never given a recognised value.
	 */
	protected int getMethod() {
		if (method == 0) {
			throw new RuntimeException(
					"Trying to run a RequestTask without setting a method. Call setMethod");
		}
		return method;
	}

	protected final HashMap<String, Object> getParameters() {
		return parameters;
	}

	protected final HashMap<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public final T getResponse() {
		return response.response;
	}

	@Override
	public final int getResponseCode() {
		return response.code;
	}

	@Override
	public final HashMap<String, String> getResponseHeaders() {
		return response.headers;
	}

	protected final String getUrl() {
		if (url == null) {
			throw new RuntimeException(
					"Trying to run a RequestTask without setting a Url. Call setUrl");
		}
		return url;
	}

	protected final boolean isBodyFile() {
		return bodyIsFile;
	}

	/**
	 * Clears any earlier content type, so the file goes without one unless the two-argument form
	 * is used.
	 */
	@Override
	public final TalabImpl<T> setBody(File file) {
		this.bodyFile = file;
		this.bodyFileContentType = null;
		this.bodyIsFile = true;
		return this;
	}

	@Override
	public final TalabImpl<T> setBody(File file, String contentType) {
		this.bodyFile = file;
		this.bodyFileContentType = contentType;
		this.bodyIsFile = true;
		return this;
	}

	@Override
	public final TalabImpl<T> setBody(String body) {
		this.body = body;
		this.bodyIsFile = false;
		return this;
	}

	@Override
	public final TalabImpl<T> setMethod(int method) {
		this.method = method;
		return this;
	}

	/**
	 * Only post and get are recognised, case-insensitively; anything else, including null, leaves
	 * the current method unchanged, and JSON POST can be chosen only with the int form.
	 */
	@Override
	public final TalabImpl<T> setMethod(String method) {
		if (method != null && method.equalsIgnoreCase("post")) {
			this.method = Talab.TYPE_POST;
		} else if (method != null && method.equalsIgnoreCase("get")) {
			this.method = Talab.TYPE_GET;
		}
		return this;
	}

	@Override
	public final TalabImpl<T> setUrl(String url) {
		this.url = url;
		return this;
	}
}
