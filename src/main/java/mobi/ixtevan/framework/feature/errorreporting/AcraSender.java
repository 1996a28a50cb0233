/*
 * Holds the settings FeatureErrorReporting hands over through its setters and uses them in send,
 * which ACRA calls for each report; the setters must therefore run before a report arrives. send
 * builds a JSON summary from report fields, build constants, and device and session ids, then
 * hands it to Inquiry as a POST. getUniquePhoneID derives a device identifier from system ids, and
 * triggerNotification posts a notification from resource ids.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabImpl;
import mobi.ixtevan.http.handler.StringHandler;
import mobi.ixtevan.http.handler.StringParser;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Sends a JSON summary of each crash report to url as a single form parameter. When soft crash is
 * on, it first posts a notification.
 */
class AcraSender implements ReportSender {

	String	url;
	Boolean	isSoftCrash			= false;
	/**
	 * These resource ids stay 0 until their setters run.
	 */
	int		notificationTitle	= 0;
	int		notificationMessage	= 0;
	int		notificationDrawable= 0;

	/**
	 * Set at construction; send uses this context rather than the one ACRA passes in.
	 */
	Context	context;

	public AcraSender(Context context, Boolean isSoftCrash) {
		this.context = context;
		this.isSoftCrash = isSoftCrash;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setNotificationTitle(int id) {
		this.notificationTitle = id;
	}

	public void setNotificationMessage(int id) {
		this.notificationMessage = id;
	}

	public void setNotificationDrawable(int id) {
		this.notificationDrawable = id;
	}

	public String getApplicationName(Context context) {
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void send(Context context, CrashReportData report) throws ReportSenderException {

		if (this.isSoftCrash) {
			// Passes no target class and extras off, so the notification has no tap action.
			triggerNotification(this.context, this.notificationTitle, this.notificationMessage, false, "", "", null, this.notificationDrawable);
		}

		try {
			// org.json drops a key when put receives null, so report fields ACRA did not collect
			// are simply absent from the JSON.
			JSONObject crashJson = new JSONObject();
			crashJson.put("appversion", report.get(ReportField.APP_VERSION_NAME));
			crashJson.put("appversioncode", report.get(ReportField.APP_VERSION_CODE));
			crashJson.put("applicationid", report.get(ReportField.PACKAGE_NAME));
			crashJson.put("osversion", report.get(ReportField.ANDROID_VERSION));
			crashJson.put("phonemodel", report.get(ReportField.PHONE_MODEL));
			crashJson.put("custom", report.get(ReportField.CUSTOM_DATA));
			crashJson.put("stacktrace", report.get(ReportField.STACK_TRACE));
			crashJson.put("manufacturer", Build.MANUFACTURER);
			crashJson.put("product", Build.PRODUCT);
			crashJson.put("platform", "android");
			crashJson.put("sandbox", FooApplication.DEBUG);
			crashJson.put("androidid", Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID));
			crashJson.put("uniqueid", FooDevice.getUniqueDeviceId(this.context));

			// device_id and user_id are added only when set, unlike the fields above.
			if (FooDevice.getDeviceId() != null) {
				crashJson.put("device_id", FooDevice.getDeviceId());
			}

			if (FooSession.getUserid() != null) {
				crashJson.put("user_id", FooSession.getUserid());
			}

			Talab<String> talab = new TalabImpl<String>();
			talab.addParam("report", crashJson.toString());
			talab.setMethod(Talab.TYPE_POST);
			talab.setUrl(this.url);
			Inquiry<String> inquiry = new Inquiry<String>();
			StringHandler stringHandler = new StringHandler();
			StringParser stringParser = new StringParser() {

				@Override
				public void parse(Talab<String> tTalab, Response<String> response) {
					super.parse(tTalab, response);
				}
			};
			// Inquiry runs the POST on a new DefaultHttpClient. Any exception while building or
			// sending is printed and swallowed, so send never throws ReportSenderException.
			inquiry.run(talab, stringHandler, stringParser, new DefaultHttpClient(), null, null);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On Android M and later this returns ANDROID_ID as text; on earlier versions it combines that
	 * id with the telephony device id and SIM serial into a UUID. Concatenating with "" turns a
	 * null id into the text null instead of failing.
	 */
	public static String getUniquePhoneID(Context context) {
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return androidId;
		} else {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			// The high 64 bits are androidId's hash. The low 64 bits hold the device hash in their
			// top half and the serial hash in their bottom half. The mask matters: a serial hash
			// of -1 sign-extends to 0xFFFFFFFFFFFFFFFF and would overwrite the device half, while
			// the masked value stays 0x00000000FFFFFFFF.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			return deviceUuid.toString();
		}
	}

	/**
	 * title and message must be valid string resource ids. getString fails on 0, which is the value
	 * when none was configured.
	 */
	@TargetApi(5)
	public static void triggerNotification(Context context,
										   int title, int message,
										   Boolean extras,
										   String extraName, String extraContent,
										   Class<?> cls, int icon) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		// Auto-cancel removes the notification when it is tapped, and DEFAULT_ALL asks for the
		// default sound, vibration and lights.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_ALL;
		CharSequence text = context.getString(message);
		notification.tickerText = text;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, context.getString(title));
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.defaults |= Notification.DEFAULT_ALL;
		notification.icon = icon;
		notification.when = System.currentTimeMillis();
		// Without cls no content intent is set. With cls, extraName and extraContent are added
		// only when extras is true, and the PendingIntent is immutable.
		if(cls != null){
			Intent notificationIntent = new Intent(context, cls);
			if(extras){
				notificationIntent.putExtra(extraName, extraContent);
			}
			notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		// The message resource id doubles as the notification id, so posting the same message
		// again updates the existing notification instead of adding another.
		notificationManager.notify(message, notification);
	}
}
