/*
 * Turns a text HTTP response into the outcome of one API call. parse stores the session and device
 * headers, then reads a status, an optional action and update, and the error fields from the JSON
 * body before calling handleSuccess or handleError. Both hooks are empty here, so subclasses
 * override them and read the parsed state through the getters.
 */
package mobi.ixtevan.http.handler;

import java.util.HashMap;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.json.Action;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.http.json.Update;

public class BaseHandler implements TalabParser<String> {

    /**
     * Exception names that can be compared with getException() after parse.
     */
    public static final String EXCEPTION_BAD_REQUEST = "BadRequestException";
    public static final String EXCEPTION_BLOCKED_DEVICE = "BlockedDeviceException";
    public static final String EXCEPTION_NOT_AUTHORIZED = "NotAuthorizedException";
    public static final String EXCEPTION_OUTDATED_VERSION = "OutdatedVersionException";
    private String status;
    private String exception;
    private String message;
    private Update update;
    private Action action;

    public boolean doAction() {
        return action != null;
    }

    public boolean doUpdate() {
        return update != null;
    }

    public Action getAction() {
        return action;
    }

    public String getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public Update getUpdate() {
        return update;
    }

    /**
     * Called by parse with the whole body when the status is not exactly OK; message and exception
     * are empty strings when the response object lacks them.
     */
    public void handleError(JSONObject json, String message, String exception) throws Exception {
    }

    public void handleSuccess(JSONObject json) throws Exception {
    }

    /**
     * Case-sensitive: a status of "ok", or no status at all, counts as failure.
     */
    public boolean isSuccess() {
        return "OK".equals(status);
    }

    @Override
    public void parse(Talab<String> talab, Response<String> response) throws Exception {
        HashMap<String, String> headers = response.headers;
        if (headers.containsKey("X-Session")) {
            FooSession.setSession(headers.get("X-Session"));
        }
        if (headers.containsKey("X-Device")) {
            FooDevice.setDeviceId(headers.get("X-Device"));
        }

        JSONObject content = new JSONObject(response.response);
        // Parsing response.meta
        JSONObject meta = content.optJSONObject("meta");
        if (meta != null) {
            // getString throws JSONException when meta has no status, so such a body aborts parse
            // before either hook runs.
            status = meta.getString("status");
            // Parsing response.meta.action
            JSONObject action = meta.optJSONObject("action");
            if (action != null) {
                this.action = new Action(action);
            }
            // Parsing response.meta.update
            JSONObject update = meta.optJSONObject("update");
            if (update != null) {
                this.update = new Update(update);
            }
        }
        // Parsing response
        JSONObject responseObject = content.optJSONObject("response");
        if (responseObject != null) {
            // The status from meta takes precedence, and the response object's status is used only
            // when none was set. Example: {"response":{"status":"OK"}} with no meta leads to
            // handleSuccess.
            if (status == null) {
                status = responseObject.optString("status");
            }
            exception = responseObject.optString("exception");
            message = responseObject.optString("message");
        }
        if (isSuccess()) {
            handleSuccess(content);
        } else {
            handleError(content, message, exception);
        }
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }
}
