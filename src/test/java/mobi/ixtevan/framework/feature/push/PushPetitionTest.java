/*
 * Tests the push registration petition end to end against the test LoyaltyServer that
 * Host.server() sets up for each test and Host.reset() tears down. register writes the server url
 * and a token into the FeaturePush cache, runs the petition from PushPetition.registerPush and
 * waits for one of the listener callbacks. A success yields the PushRegistrationHandler that
 * parsed the reply; a failure yields the exception kept on the request. The test checks an
 * accepted token, a refused empty one, and a null one that is never sent.
 */
package mobi.ixtevan.framework.feature.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.feature.push.comm.PushPetition;
import mobi.ixtevan.framework.feature.push.comm.PushRegistrationHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.merits.Host;
import mobi.ixtevan.server.LoyaltyServer;

/** PushPetition registers the FeaturePush token at pushurl + registerpush.php and parses the reply. */
@RunWith(RobolectricTestRunner.class)
public class PushPetitionTest {

    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /** The handler holding the parsed reply, or the exception when the petition ended in onRequestError. */
    private Object register(String token) {
        // commit() writes synchronously, so both values are in the cache before the petition below
        // is built and run.
        Cacher.of(FeaturePush.class).edit().putString("pushurl", server.url()).putString("token", token).commit();
        // One-element array so the anonymous listener can hand back a value; null means neither
        // callback has fired yet.
        final Object[] result = new Object[1];
        FooPetition petition = PushPetition.registerPush(RuntimeEnvironment.getApplication());
        petition.setListener(new InquiryListener<String>() {
            public void onRequestStart(Inquiry<String> inquiry) { }
            // On success the parser itself is kept; it is the PushRegistrationHandler that the
            // test casts and inspects.
            public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> parser) { result[0] = parser; }
            public void onRequestError(Inquiry<String> inquiry) { result[0] = inquiry.getTalab().getException(); }
        });
        petition.run();
        // Waits for at most 50 rounds of Host.settle(100), stopping as soon as a callback has
        // stored something; null is returned if none fired in time.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Host.settle(100);
        }
        return result[0];
    }

    @Test
    public void successAndFailureRepliesAreParsed() throws Exception {
        PushRegistrationHandler ok = (PushRegistrationHandler) register("tok-1");
        assertTrue(ok.isSuccessfull());
        // The server keeps what it accepted; its device id must equal the one the handler parsed
        // from the reply.
        JSONObject stored = server.pushRegistrations().get(0);
        assertEquals("tok-1", stored.getString("token"));
        assertEquals(1, stored.getInt("activated"));
        assertEquals("framework", stored.getString("application"));
        assertEquals(stored.getString("deviceid"), ok.getDeviceId());

        // An empty token reaches the server but is refused: the handler reports no success and an
        // empty device id.
        PushRegistrationHandler refused = (PushRegistrationHandler) register("");
        assertFalse(refused.isSuccessfull());
        assertEquals("", refused.getDeviceId());

        // Without a token the request is not sent: the petition ends in onRequestError.
        assertTrue(register(null) instanceof Exception);
        assertEquals(1, server.pushRegistrations().size());
    }
}
