package mobi.ixtevan.http.json;

/**
 * Marks that the server sent "meta.update" in a response. Only its presence is used
 * (BaseHandler.doUpdate); none of its content is read.
 */
public class Update {

    public Update(JSONObject json) {
    }
}
