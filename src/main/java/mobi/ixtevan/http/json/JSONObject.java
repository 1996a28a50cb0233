/*
 * Extends the org.json object so that nested values come back as this package's types and string
 * reads turn the text "null" into an empty string. Nested objects and arrays are copied by
 * serializing and reparsing, as in JSONArray, so edits to a returned value are not written back.
 */
package mobi.ixtevan.http.json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Easier working with json library by this class.<br />
 * This class uses JSONObject and JSONArray instead of
 * org.json.JSONObject and,org.json.JSONArray
 */
public class JSONObject extends org.json.JSONObject {
    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        super(source);
    }

    public JSONObject(Map copyFrom) {
        super(copyFrom);
    }

    public JSONObject(JSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    public JSONObject(org.json.JSONObject jsonObject) throws JSONException {
        super(jsonObject.toString());
    }

    public JSONObject(JSONTokener jsonTokener) throws JSONException {
        super(jsonTokener);
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        return new JSONArray(super.getJSONArray(name));
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        return new JSONObject(super.getJSONObject(name));
    }

    /**
     * A stored value equal to "null" in any letter case, such as "NULL", reads as ""; a missing
     * name still throws JSONException.
     */
    @Override
    public String getString(String name) throws JSONException {
        return super.getString(name).equalsIgnoreCase("null") ? "" : super.getString(name);
    }

    @Override
    public JSONArray optJSONArray(String name) {
        JSONArray result = null;
        try {
            org.json.JSONArray tmp = super.optJSONArray(name);
            result = tmp == null ? null : new JSONArray(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null when the name is missing or maps to something other than an object; a failure while
     * copying is printed and returns null.
     */
    @Override
    public JSONObject optJSONObject(String name) {
        JSONObject result = null;
        try {
            org.json.JSONObject tmp = super.optJSONObject(name);
            result = tmp == null ? null : new JSONObject(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String optString(String name) {
        return super.optString(name).equalsIgnoreCase("null") ? "" : super.optString(name);
    }

    /**
     * The check also covers the fallback: optString("x", "null") on a missing name gives "", while
     * optString("x", "n/a") gives "n/a".
     */
    @Override
    public String optString(String name, String fallback) {
        return super.optString(name, fallback).equalsIgnoreCase("null") ? "" : super.optString(name, fallback);
    }
}
