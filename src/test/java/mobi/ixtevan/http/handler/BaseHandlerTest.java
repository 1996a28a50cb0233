package mobi.ixtevan.http.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.json.JSONObject;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server envelope as BaseHandler reads it, fed through StringHandler from a raw http response.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHandlerTest {

    /** Records which of the two outcomes the envelope led to. */
    static class Recorder extends BaseHandler {
        final List<String> calls = new ArrayList<>();

        @Override
        public void handleSuccess(JSONObject json) {
            calls.add("success");
        }

        @Override
        public void handleError(JSONObject json, String message, String exception) {
            calls.add("error " + exception + ": " + message);
        }
    }

    private static Response<String> reply(String body, String... headers) throws Exception {
        BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        for (int i = 0; i < headers.length; i += 2) {
            http.addHeader(headers[i], headers[i + 1]);
        }
        http.setEntity(new StringEntity(body, "UTF-8"));
        return new StringHandler().handleResponse(http, null);
    }

    private static Recorder parse(String body, String... headers) throws Exception {
        Recorder handler = new Recorder();
        handler.parse(null, reply(body, headers));
        return handler;
    }

    @Test
    public void envelopeDecidesSuccessOrErrorAndHeadersAreStored() throws Exception {
        // meta.status OK is success; meta.action and meta.update are picked up.
        Recorder h = parse("{\"meta\":{\"status\":\"OK\",\"action\":{\"title\":\"T\",\"message\":\"M\"},\"update\":{}}}");
        assertEquals(List.of("success"), h.calls);
        assertTrue(h.doAction() && h.doUpdate());
        assertEquals("T", h.getAction().title);
        assertEquals("M", h.getAction().message);

        // Without meta, response.status decides; no action then.
        h = parse("{\"response\":{\"status\":\"OK\"}}");
        assertEquals(List.of("success"), h.calls);
        assertFalse(h.doAction() || h.doUpdate());

        // meta's status wins over response's, and only the exact "OK" is success.
        assertEquals(List.of("error : "), parse("{\"meta\":{\"status\":\"FAIL\"},\"response\":{\"status\":\"OK\"}}").calls);
        assertEquals(List.of("error : "), parse("{\"response\":{\"status\":\"ok\"}}").calls);

        // An error carries the exception name and message to handleError and the getters.
        h = parse("{\"response\":{\"status\":\"ERROR\",\"exception\":\"NotAuthorizedException\",\"message\":\"log in\"}}");
        assertEquals(List.of("error NotAuthorizedException: log in"), h.calls);
        assertFalse(h.isSuccess());
        assertEquals(BaseHandler.EXCEPTION_NOT_AUTHORIZED, h.getException());
        assertEquals("log in", h.getMessage());

        // X-Session / X-Device are stored (exact case only), even when the body then fails to parse.
        FooSession.setSession(null);
        FooDevice.setDeviceId(null);
        parse("{\"response\":{\"status\":\"OK\"}}", "x-session", "lower");
        assertNull(FooSession.getSession());
        Recorder failing = new Recorder();
        Response<String> notJson = reply("<html>502</html>", "X-Session", "s-1", "X-Device", "d-1");
        assertThrows(JSONException.class, () -> failing.parse(null, notJson));
        assertTrue(failing.calls.isEmpty());
        assertFalse(failing.isSuccess());
        assertEquals("s-1", FooSession.getSession());
        assertEquals("d-1", FooDevice.getDeviceId());
    }
}
