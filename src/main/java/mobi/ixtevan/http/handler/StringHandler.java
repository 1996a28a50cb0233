/*
 * Reads an Apache HttpResponse into a Response holding the status code, the headers as a
 * name-to-value map and the body decoded as text with the configured charset, which is UTF-8
 * unless the constructor sets another.
 */
package mobi.ixtevan.http.handler;

import java.util.HashMap;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabHandler;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class StringHandler implements TalabHandler<String> {

    private String charset = "UTF-8";

    public StringHandler() {

    }

    public StringHandler(String charset) {
        this.charset = charset;
    }

    @Override
    public Response<String> handleResponse(HttpResponse httpResponse, Talab.ProgressListener progressListener) throws Exception {
        Response<String> response = new Response<String>();
        response.code = httpResponse.getStatusLine().getStatusCode();
        Header[] headers = httpResponse.getAllHeaders();
        HashMap<String, String> map = new HashMap<String, String>();
        // When a header name repeats, HashMap.put keeps only the last value.
        for (int i = 0; i < headers.length; i++) {
            map.put(headers[i].getName(), headers[i].getValue());
        }
        response.headers = map;
        // A response without an entity leaves the body null.
        response.response = httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), charset);
        return response;
    }
}
