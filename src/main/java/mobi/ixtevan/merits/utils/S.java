/*
 * Static helpers in two nested classes. utils holds unit conversion, date and time formatting,
 * email checking, image-loader options, package lookup and a fire-and-forget analytics request.
 * prefs wraps the single SharedPreferences file named by prefname, with a getter and setter per
 * key that route through private typed overloads. Each of those overloads reopens the file through
 * the given Context, and each setter commits synchronously and returns the commit result. Getters
 * fall back to a fixed default per key when the key is absent, such as -1, "", "-1", null, true or
 * false.
 */
package mobi.ixtevan.merits.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.imageloading.FeatureImageLoading;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseActivity;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;

public class S {

	/**
	 * Only the exact code "ar" counts as right-to-left; null returns false because equals is
	 * called on the literal.
	 */
	public static final boolean isRtl(String lang) {
		return "ar".equals(lang);
	}

	/**
	 * Reports the line number of element 2 of the given trace, so an array shorter than three
	 * elements throws ArrayIndexOutOfBoundsException.
	 */
	public static void todo(Class<?> classname,String parameter, StackTraceElement[] stErr) {
		Log.i("TODO",classname.getName()+": "+parameter + " (" + stErr[2].getLineNumber() + ")");
	}

	public static final class utils {

		/**
		 * applyDimension multiplies by the display density and the cast truncates: 10 dip at
		 * density 1.5 gives 15, and 1 dip at 1.5 gives 1.
		 */
		public static int dipToPixels(Context context, float dipValue) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			return (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		}


		/**
		 * Dash-separated two-digit day, two-digit month and four-digit year.
		 */
		public static String getDate(long seconds) {
			return getFormattedTimeString(seconds, "dd-MM-yyyy");
		}

		/**
		 * Long.parseLong throws NumberFormatException on null or non-numeric text, and that
		 * exception is not caught here, unlike formatting errors.
		 */
		public static String getDate(String seconds) {
			return getDate(Long.parseLong(seconds));
		}

		/**
		 * The same resource is used as the placeholder while loading, for an empty URI and on
		 * failure, layered over the default builder.
		 */
		public static DisplayImageOptions getDisplayImageOptions(int resId) {
			DisplayImageOptions.Builder builder = FeatureImageLoading.getDefaultDisplayImageOptionsBuilder();
			builder.showImageForEmptyUri(resId);
			builder.showImageOnFail(resId);
			builder.showImageOnLoading(resId);
			return builder.build();
		}

		/**
		 * The number goes straight into new Date(long), which counts milliseconds since the epoch,
		 * and is formatted in the device's default time zone and locale. An invalid pattern makes
		 * SimpleDateFormat throw, and the catch turns that into the result "xx".
		 */
		public static String getFormattedTimeString(long seconds,String format) {
			try {
				return new SimpleDateFormat(format).format(new Date(seconds));
			} catch (Exception e) {}
			return "xx";
		}

		public static String getFormattedTimeString(String seconds, String format) {
			return getFormattedTimeString(Long.parseLong(seconds),format);
		}


		/**
		 * 24-hour hours and minutes, from the same millisecond-based Date conversion.
		 */
		public static String getTime(long seconds) {
			return getFormattedTimeString(seconds, "HH:mm");
		}

		public static String getTime(String seconds) {
			return getTime(Long.parseLong(seconds));
		}


		/**
		 * Returns null when the lookup throws, so callers must null-check; flag 0 requests no
		 * optional package details.
		 */
		public static PackageInfo getVersion(Context context) {

			PackageInfo pInfo=null;
			try {
				pInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pInfo;
		}

		public static boolean isEmailValid(String email) {
			boolean isValid = false;
			String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
			CharSequence inputStr = email;
			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				isValid = true;
			}
			return isValid;
		}
		/**
		 * Builds the request through Petition.sendAnalytics, attaches a silent listener bound to
		 * the activity whose success override only defers to super, then runs it. The caller gets
		 * no result back.
		 */
		public static void sendAnalytics(BaseActivity activity,Context context,String eventId, String brandId, String page) {
			FooPetition p = Petition.sendAnalytics(context, eventId, brandId, page);
			p.setListener(new PetitionSilentListener(activity) {

				@Override
				public void onSuccessfull(Object response) {
					super.onSuccessfull(response);
				}
			});
			p.run();
		}

	}

	public static final class prefs {

		/**
		 * Every accessor below opens this one file in MODE_PRIVATE, and clearPrefs wipes all its
		 * keys at once.
		 */
		public static final String prefname = "fooprefs";
		
		/**
		 * Key names for the file; each must always be written and read with the same value type.
		 */
		public static final String muteapp = "muteapp";
		public static final String feedfetchtimestamp = "feedfetchtimestamp";
		public static final String newsfetchtimestamp = "newsfetchtimestamp";
		public static final String pushfetchtimestamp = "pushfetchtimestamp";
		
		private static final String pushlast = "pushlast";
		private static final String pushlastid = "pushlastid";
		
		private static final String pushdeviceid = "pushdeviceid";
		private static final String device = "device";
		private static final String deviceid = "deviceid";
		private static final String countryid = "countryid";
		private static final String countryiso = "countryiso";
		private static final String age = "age";
		private static final String gender = "gender";
		private static final String lat = "lat";
		private static final String lng = "lng";
		private static final String session = "session";
		private static final String isfacebook = "isfacebook";
		private static final String notificationenabled = "notificationenabled";
		private static final String counter = "counter";
		private static final String tutorial = "tutorial";
		
		/**
		 * setAgeRange stores this key as a long, so it must be read with getLong;
		 * SharedPreferences throws ClassCastException when the stored type differs.
		 */
		public static long getAgeRange(Context context) {
			return getPref(context, age, -1L);
		}

		public static int getCountryId(Context context) {
			return getPref(context, countryid, -1);
		}

		public static String getCountryIso(Context context) {
			return getPref(context, countryiso, "");
		}

		public static String getDevice(Context context) {
			return getPref(context, device, null);
		}

		public static String getDeviceId(Context context) {
			return getPref(context, deviceid, null);
		}

		public static boolean isMuteApp(Context context) {
			return getPref(context, muteapp, false);
		}

		public static String getGender(Context context) {
			return getPref(context, gender, null);
		}

		public static long getLastFeedFetch(Context context) {
			return getPref(context,feedfetchtimestamp,(long)-1);
		}
		
		public static long getLastPushFetch(Context context) {
			return getPref(context,pushfetchtimestamp,(long)-1);
		}
		public static long getLastNewsFetch(Context context) {
			return getPref(context,newsfetchtimestamp,(long)-1);
			
		}
		public static boolean setLastNewsFetch(Context context, long timestamp) {
			return setPref(context,newsfetchtimestamp,timestamp);
		}
		public static String getLastPushId(Context context) {
			// A string default of "-1", unlike the numeric -1 defaults elsewhere, because the id
			// is stored as text.
			return getPref(context, pushlastid, "-1");
		}

		public static long getLastPushUpdate(Context context) {
			return getPref(context, pushlast, -1L);
		}

		/**
		 * Coordinates pass through the double overload but are stored as float, which keeps only
		 * about seven significant digits.
		 */
		public static float getLat(Context context) {
			return getPref(context, lat, -1f);
		}

		public static float getLng(Context context) {
			return getPref(context, lng, -1f);
		}
		
		public static boolean isFacebookLogin(Context context) {
			return getPref(context, isfacebook, false);
		}
		
		public static String getPushDeviceId(Context context) {
			return getPref(context, pushdeviceid, null);
		}

		/**
		 * When the stored value exceeds 99 (say 100), a reset request is sent, 1 is written
		 * locally at once, and the final read returns 1. A missing key also reads as 1. The reset
		 * path casts the context to BaseActivity, so it needs an activity context.
		 */
		public static int getCounter(final Context context) {
			if (getPref(context, counter, 1)>99) {
				FooPetition p=Petition.resetCounter(context);
				p.setListener(new PetitionSilentListener((BaseActivity) context) {
					@Override
					public void onSuccessfull(Object response) {
						super.onSuccessfull(response);
						// Writes 1 again once the server reports success, after the local write
						// has already happened.
						if (context!=null) setCounter(context, 1);
					}
				});
				p.run();
				setCounter(context, 1); //reset locally
			}
			return getPref(context, counter, 1);
		}
		
		/**
		 * Defaults to true, so the method returns true until setTutorial stores false.
		 */
		public static boolean showTutorial(Context context) {
			return getPref(context, tutorial, true);
		}
		
		public static boolean setTutorial(Context context, boolean tutorialopened) {
			return setPref(context, tutorial, tutorialopened);
		}
		

		public static String getSession(Context context) {
			return getPref(context, session, null);
		}
		
		public static boolean isNotificationEnabled(Context context) {
			return getPref(context, notificationenabled, true);
		}
		

		/**
		 * Stores 0, which differs from the -1 default that getLastPushUpdate returns when nothing
		 * was ever stored.
		 */
		public static boolean resetLastPushUpdate(Context context) {
			return setPref(context, pushlast, 0L);
		}

		public static boolean setAgeRange(Context context, int agerange) {
			return setPref(context, age, (long) agerange);
		}

		public static boolean setCountryId(Context context, int id) {
			return setPref(context, countryid, id);
		}

		public static boolean setCountryIso(Context context, String iso) {
			return setPref(context, countryiso, iso);
		}

		public static boolean setDevice(Context context, String device) {
			return setPref(context, prefs.device, device);
		}


		public static boolean setDeviceId(Context context, String deviceId) {
			return setPref(context, prefs.deviceid, deviceId);
		}
		
		public static boolean setMuteApp(Context context, boolean value) {
			return setPref(context, muteapp, value);
		}

		public static boolean setGender(Context context, String gender) {
			return setPref(context, prefs.gender, gender);
		}
		
		/**
		 * Stores the current wall-clock milliseconds, whereas setLastNewsFetch and
		 * setLastPushFetch take the caller's timestamp.
		 */
		public static boolean setLastFeedFetch(Context context) {
			return setPref(context,feedfetchtimestamp,System.currentTimeMillis());
		}
		
		public static boolean setLastPushFetch(Context context,long timestamp) {
			return setPref(context,pushfetchtimestamp,timestamp);
		}

		public static boolean setLastPushId(Context context, String id) {
			return setPref(context, pushlastid, id);
		}
		
		public static boolean setLastPushUpdate(Context context) {
			return setPref(context, pushlast, System.currentTimeMillis());
		}

		public static boolean setLat(Context context, float lat) {
			return setPref(context, prefs.lat, lat);
		}

		public static boolean setLng(Context context, float lng) {
			return setPref(context, prefs.lng, lng);
		}
		
		public static boolean setFacebookLogin(Context context, boolean facebooklog) {
			return setPref(context, isfacebook, facebooklog);
		}
		
		
		public static boolean setNotificationEnabled(Context context, boolean enabled) {
			return setPref(context, notificationenabled, enabled);
		}
		
		public static boolean setPushDeviceId(Context context, String id) {
			return setPref(context, pushdeviceid, id);
		}
		
		/**
		 * Stored as int, matching the int read in getCounter.
		 */
		public static boolean setCounter(Context context, int count) {
			return setPref(context, counter, count);
		}
		
		public static boolean setSession(Context context, String id) {
			return setPref(context, session, id);
		}

		/**
		 * Each getter reopens the file by name and reads with the type-specific method, returning
		 * defaultval when the key is absent.
		 */
		private static float getPref(Context context, String name, float defaultval) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getFloat(name, defaultval);
		}
		
		private static int getPref(Context context, String name, int defaultval) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getInt(name, defaultval);
		}
		
		private static long getPref(Context context, String name, long defaultval) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getLong(name, defaultval);
		}

		private static String getPref(Context context, String name, String defaultval) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getString(name, defaultval);
		}

		/**
		 * commit runs synchronously, and its success result is discarded.
		 */
		public static void clearPrefs(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			prefs.edit().clear().commit();
		}

		private static boolean getPref(Context context, String name, boolean defaultval) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getBoolean(name, defaultval);
		}
		
		/**
		 * The only floating-point overload: float arguments widen to double here and are narrowed
		 * back to float for storage, while long arguments go to the long overload.
		 */
		private static boolean setPref(Context context, String name, double val) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putFloat(name, (float) val);
			return ed.commit();
		}
		
		private static boolean setPref(Context context, String name, int val) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt(name, val);
			return ed.commit();
		}
		
		/**
		 * commit blocks until the write finishes and returns false if it fails, which each public
		 * setter passes on.
		 */
		private static boolean setPref(Context context, String name, long val) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putLong(name, val);
			return ed.commit();
		}

		private static boolean setPref(Context context, String name, String val) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString(name, val);
			return ed.commit();
		}

		private static boolean setPref(Context context, String name, boolean val) {
			SharedPreferences prefs = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean(name, val);
			return ed.commit();
		}
		
		
	}

}
