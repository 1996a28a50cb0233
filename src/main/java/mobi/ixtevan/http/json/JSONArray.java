/*
 * Extends the org.json array so that nested objects and arrays come back as this package's
 * JSONObject and JSONArray, so the overridden string helpers work at every depth. Each conversion
 * copies the value by serializing it to text and parsing it again.
 */
package mobi.ixtevan.http.json;

import android.annotation.TargetApi;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Easier working with json library by this class.<br />
 * This class uses JSONObject and JSONArray instead of
 * org.json.JSONObject and,org.json.JSONArray
 */
public class JSONArray extends org.json.JSONArray {
    public JSONArray() {
        super();
    }

    @TargetApi(value = 19)
    public JSONArray(Object string) throws JSONException {
        super(string);
    }

    public JSONArray(String string) throws JSONException {
        super(string);
    }

    public JSONArray(Collection collection) {
        super(collection);
    }

    /**
     * @param array json array object
     * @throws JSONException
    */

    public JSONArray(org.json.JSONArray array) throws JSONException {
        // Because the copy is reparsed from text, later changes to it do not reach the source
        // array.
        super(array.toString());
    }

    public JSONArray(JSONTokener jsonTokener) throws JSONException {
        super(jsonTokener);
    }

    /**
     * The returned array is a copy, so modifying it leaves the element stored here unchanged.
     */
    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        return new JSONArray(super.getJSONArray(index));
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        return new JSONObject(super.getJSONObject(index));
    }

    /**
     * Null when the index is out of range or holds no array; a failure while copying is printed
     * and also yields null.
     */
    @Override
    public JSONArray optJSONArray(int index) {
        JSONArray result = null;
        try {
            org.json.JSONArray tmp = super.optJSONArray(index);
            result = tmp == null ? null : new JSONArray(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject optJSONObject(int index) {
        JSONObject result = null;
        try {
            org.json.JSONObject tmp = super.optJSONObject(index);
            result = tmp == null ? null : new JSONObject(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
