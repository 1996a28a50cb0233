package mobi.ixtevan.http.json;

/**
 * A message the server asks the app to show, read from "meta.action" of a response.
 */
public class Action {

    private static final String TAG_TITLE = "title";
    private static final String TAG_MESSAGE = "message";

    // Dialog title
    public String title;
    // Dialog message
    public String message;

    /**
     * Both keys are optional; a missing or null one gives "".
     */
    public Action(JSONObject json) {
        this.title = json.optString(TAG_TITLE);
        this.message = json.optString(TAG_MESSAGE);
    }
}
