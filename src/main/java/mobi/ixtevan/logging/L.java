/*
 * Static logging helpers over android.util.Log at four levels, d, e, i and v, all writing under
 * FooApplication.TAG. Every overload of a level turns its argument into a String with
 * String.valueOf and passes it to that level's String overload. Only the String and Throwable
 * overloads check FooApplication.DEBUG, so when it is false nothing is written, and
 * App.onConfigure sets it to false. The url-and-params overloads first build a query string with
 * formatRequest. The class keeps no state.
 */
package mobi.ixtevan.logging;

import android.util.Log;

import java.util.List;

import mobi.ixtevan.framework.FooApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class L {
	public static void d(char value) {
		L.d(String.valueOf(value));
	}

	public static void d(double value) {
		L.d(String.valueOf(value));
	}

	public static void d(float value) {
		L.d(String.valueOf(value));
	}

	public static void d(int value) {
		L.d(String.valueOf(value));
	}

	public static void d(long value) {
		L.d(String.valueOf(value));
	}

	/**
	 * A null argument reaches the log as the text null, since String.valueOf(Object) maps null to
	 * that string.
	 */
	public static void d(Object value) {
		L.d(String.valueOf(value));
	}

	public static void d(String value) {
		if (FooApplication.DEBUG)
			Log.d(FooApplication.TAG, value);
	}

	public static void d(String url, List<NameValuePair> params) {
		L.d(formatRequest(url, params));
	}

	/**
	 * Passes the exception as well as its message, so Log appends the stack trace to the entry.
	 */
	public static void d(Throwable t) {
		if (FooApplication.DEBUG)
			Log.d(FooApplication.TAG, t.getMessage(), t);
	}

	public static void d(boolean value) {
		L.d(String.valueOf(value));
	}

	/**
	 * Kept apart from the Object overload, because there String.valueOf would print the array's
	 * identity string instead of its characters.
	 */
	public static void d(char[] value) {
		L.d(String.valueOf(value));
	}

	/**
	 * Logs count characters starting at offset; a range outside the array makes String.valueOf
	 * throw IndexOutOfBoundsException.
	 */
	public static void d(char[] value, int offset, int count) {
		L.d(String.valueOf(value, offset, count));
	}

	public static void e(char value) {
		L.e(String.valueOf(value));
	}

	public static void e(double value) {
		L.e(String.valueOf(value));
	}

	public static void e(float value) {
		L.e(String.valueOf(value));
	}

	public static void e(int value) {
		L.e(String.valueOf(value));
	}

	public static void e(long value) {
		L.e(String.valueOf(value));
	}

	public static void e(Object value) {
		L.e(String.valueOf(value));
	}

	public static void e(String value) {
		if (FooApplication.DEBUG)
			Log.e(FooApplication.TAG, value);
	}

	public static void e(String url, List<NameValuePair> params) {
		L.e(formatRequest(url, params));
	}

	public static void e(Throwable t) {
		if (FooApplication.DEBUG)
			Log.e(FooApplication.TAG, t.getMessage(), t);
	}

	public static void e(boolean value) {
		L.e(String.valueOf(value));
	}

	public static void e(char[] value) {
		L.e(String.valueOf(value));
	}

	public static void e(char[] value, int offset, int count) {
		L.e(String.valueOf(value, offset, count));
	}

	/**
	 * Appends the form-encoded parameters to url, joining with ? or, when url already has a query,
	 * with &. Example: a url ending /x with params a=1 and b=x y gives /x?a=1&b=x+y, and a url
	 * ending /x?k=v gives /x?k=v&a=1&b=x+y. An empty list leaves the joiner at the end, as in /x?.
	 * url must not be null.
	 */
	public static String formatRequest(String url, List<NameValuePair> params) {
		String res = "";
		if (!url.contains("?"))
			res += url + "?";
		else
			res += url + "&";

		res += URLEncodedUtils.format(params, "utf-8");

		return res;
	}

	public static void i(char value) {
		L.i(String.valueOf(value));
	}

	public static void i(double value) {
		L.i(String.valueOf(value));
	}

	public static void i(float value) {
		L.i(String.valueOf(value));
	}

	public static void i(int value) {
		L.i(String.valueOf(value));
	}

	public static void i(long value) {
		L.i(String.valueOf(value));
	}

	public static void i(Object value) {
		L.i(String.valueOf(value));
	}

	public static void i(String value) {
		if (FooApplication.DEBUG)
			Log.i(FooApplication.TAG, value);
	}

	public static void i(String url, List<NameValuePair> params) {
		L.i(formatRequest(url, params));
	}

	public static void i(Throwable t) {
		if (FooApplication.DEBUG)
			Log.i(FooApplication.TAG, t.getMessage(), t);
	}

	public static void i(boolean value) {
		L.i(String.valueOf(value));
	}

	public static void i(char[] value) {
		L.i(String.valueOf(value));
	}

	public static void i(char[] value, int offset, int count) {
		L.i(String.valueOf(value, offset, count));
	}

	public static void v(char value) {
		L.v(String.valueOf(value));
	}

	public static void v(double value) {
		L.v(String.valueOf(value));
	}

	public static void v(float value) {
		L.v(String.valueOf(value));
	}

	public static void v(int value) {
		L.v(String.valueOf(value));
	}

	public static void v(long value) {
		L.v(String.valueOf(value));
	}

	public static void v(Object value) {
		L.v(String.valueOf(value));
	}

	public static void v(String value) {
		if (FooApplication.DEBUG)
			Log.v(FooApplication.TAG, value);
	}

	public static void v(String url, List<NameValuePair> params) {
		L.v(formatRequest(url, params));
	}

	public static void v(Throwable t) {
		if (FooApplication.DEBUG)
			Log.v(FooApplication.TAG, t.getMessage(), t);
	}

	public static void v(boolean value) {
		L.v(String.valueOf(value));
	}

	public static void v(char[] value) {
		L.v(String.valueOf(value));
	}

	public static void v(char[] value, int offset, int count) {
		L.v(String.valueOf(value, offset, count));
	}

}
