package mobi.ixtevan.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import java.security.KeyStore;
import java.util.Locale;

import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.Utils;
import mobi.ixtevan.http.handler.StringHandler;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info The Petition class is the base of app petitions. It provides some
 *       headers and params for all the petitions. Petitions must be created by
 *       their static methods.
 */
public class FooPetition extends Inquiry<String> {

	/**
	 * Application context shared by all petitions. Set it through prepare before creating a
	 * petition, because getDensity and run dereference it directly.
	 */
	public static Context mAppContext;

	public static String getDensity() {
		int dpi = mAppContext.getResources().getDisplayMetrics().densityDpi;
		String suffix;
		// For example, 160 dpi gives "1x", 240 and 320 give "2x", and 480 gives "3x".
		if (dpi <= 160) {
			suffix = "1x";
		} else if (dpi <= 320) {
			suffix = "2x";
		} else {
			suffix = "3x";
		}
		return suffix;
	}

	protected static String server = "";
	protected static String serversandbox = "";

	protected static final String TRUE = "1";
	protected static final String FALSE = "0";

	protected static final String ANALYTICS_TYPE_VIEW = "view";
	protected static final String ANALYTICS_TYPE_ACTION = "action";
	protected static final String ANALYTICS_KEY_SCREEN = "screen";
	protected static final String ANALYTICS_KEY_CLICK = "click";

	public static String getServer() {
		return server;
	}

	public static void setServer(String server) {
		FooPetition.server = server;
	}

	public static String getServerSandbox() {
		return serversandbox;
	}

	public static void setServersandbox(String serversandbox) {
		FooPetition.serversandbox = serversandbox;
	}

	public AbstractHttpClient provider;
	public TalabParser<String> parser;

	/**
	 * Keeps only the first context, converted to the application context so that the static field
	 * does not hold an Activity.
	 */
	protected static void prepare(Context context) {
		if (mAppContext == null) {
			mAppContext = context.getApplicationContext();
		}
	}

    /**
	 * Returns a GET FooPetition with the given url.
	 * 
	 * @param url
	 *            The url for the FooPetition
	 * @param parser
	 *            The petition parser.
	 * @return a new FooPetition, you can set a listener and add params.
	 */
	protected static FooPetition get(String url,
			TalabParser<String> parser,
                                     boolean secret) {
        return new FooPetition(url, parser, Talab.TYPE_GET, secret);
	}

	/**
	 * Returns a POST FooPetition with the given url.
	 * 
	 * @param url
	 *            The url for the FooPetition
	 * @param parser
	 *            The petition parser.
	 * @return a new FooPetition, you can set a listener and add params.
	 */
	protected static FooPetition post(String url,
			TalabParser<String> parser,
                                      boolean secret) {
        return new FooPetition(url, parser, Talab.TYPE_POST, secret);
	}

	/**
	 * Returns a JSON POST FooPetition with the given url.
	 * 
	 * @param url
	 *            The url for the FooPetition
	 * @param parser
	 *            The petition parser.
	 * @return a new FooPetition, you can set a listener and add params.
	 */
	protected static FooPetition postJSON(String url,
			TalabParser<String> parser,
                                          boolean secret) {
        return new FooPetition(url, parser, Talab.TYPE_POST_JSON, secret);
	}

    /**
     * Sets url and method first, then the default params, then a client with its own connection
     * manager.
     */
    public FooPetition(String url, TalabParser<String> parser, int method,
                          boolean secret) {
		super();
		getTalab().setUrl(url);
		getTalab().setMethod(method);
		this.parser = parser;
		addDefaultParams(mAppContext);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Waits 10 seconds to connect and 50 seconds for data.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			KeyStore trustedKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustedKeyStore.load(null, null);
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry
					.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
							443));

			// A thread-safe manager, because the request runs on an AsyncTask worker thread rather
			// than on the thread that built the petition.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);
			provider = new DefaultHttpClient(ccm, httpParameters);
		} catch (Exception e) {
			e.printStackTrace();
			provider = new DefaultHttpClient();
		}
	}

	/**
	 * Forces a JSON POST, whatever type the petition was created with, so the analytics object is
	 * nested in the JSON body. If building the object fails, the petition is returned without it.
	 */
	public FooPetition addAnalytics(String type, String key, String val) {
		getTalab().setMethod(Talab.TYPE_POST_JSON);
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("key", key);
			object.put("value", val);
			addParam("analytics", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Added to every petition at construction. Later addParam calls with the same key replace
	 * these values. "language" and "lang" carry the same value.
	 */
	public void addDefaultParams(Context applicationContext) {
		getTalab().addParam("client", "android");
		getTalab().addParam("sandbox", FooApplication.DEBUG ? "1" : "0");

		PackageInfo pi = Utils.getVersion(applicationContext);
		getTalab().addParam("appversion", pi.versionName);

		getTalab().addParam("osversion", android.os.Build.VERSION.RELEASE);

		String lang = Locale.getDefault().getLanguage();

		getTalab().addParam("language", lang);

		getTalab().addParam("lang", lang);

	}

	/**
	 * Add a param to the FooPetition to use it in a POST or GET method
	 * depending on which way you request this FooPetition. This can be used by
	 * the {@link FooPetition} creator in case is needed.
	 * 
	 * @param name
	 *            The param name
	 * @param value
	 *            The param value
	 * @return Return the current FooPetition so you can {@link #setListener}
	 *         or {@link #run()}.
	 */
	public FooPetition addParam(String name, Object value) {
		getTalab().addParam(name, value);
		return this;
	}

	/**
	 * Adds the default headers to this FooPetition and sends it.
	 */
	public void run() {

		// Headers are added here rather than in the constructor, so a session or device id set
		// after creation is still sent.
		if(FooSession.getSession() != null) { 
			getTalab().addHeader("x-session", FooSession.getSession());
		}
		// With a known device id only x-device is sent. Otherwise the same generated id goes into
		// both uuid headers.
		if(FooDevice.getDeviceId() != null) {
			getTalab().addHeader("x-device", FooDevice.getDeviceId());
		} else {
			String uuid = FooDevice.getUniqueDeviceId(mAppContext);
			getTalab().addHeader("x-device-uuid", uuid);
			getTalab().addHeader("x-device-uid", uuid);
		}
		PackageInfo pi = Utils.getVersion(mAppContext);
		// Large and extra-large screens count as tablets.
		int t = mAppContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		String tabletDevice = t >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet"
				: "mobile";
		// Format: "android <release>, <tablet|mobile>, <manufacturer> <model>, <versionName>,
		// <density>".
		getTalab()
				.addHeader(
						"x-agent",
						"android " + android.os.Build.VERSION.RELEASE + ", "
								+ tabletDevice + ", "
								+ android.os.Build.MANUFACTURER + " "
								+ android.os.Build.MODEL + ", "
								+ pi.versionName + ", " + getDensity());
		getTalab().addHeader("x-platform", "android");
		getTalab().addHeader("x-lang", Locale.getDefault().getLanguage());

		// Hands off to BaseInquiry, which starts the AsyncTask. No progress listeners are used,
		// and a petition can be run only once.
		run(getTalab(), new StringHandler(), parser, provider, null, null);
	}

	/**
	 * Sets the body (POST/PUT) of the request.
	 * 
	 * @param body
	 *            The param body
	 * @return Return the current FooPetition so you can {@link #setListener}
	 *         or {@link #run()}.
	 */
	public FooPetition setBody(String body) {
		getTalab().setBody(body);
		return this;
	}

}
