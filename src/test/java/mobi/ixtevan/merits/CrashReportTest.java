/*
 * Checks that an exception handed to ACRA reaches the test server as exactly one JSON crash
 * report, with app, device and custom fields, and that one notification with the app's
 * error-reporting title and message is posted. setUp starts a fresh server before the app is
 * launched, and tearDown stops it and clears process-wide state so later tests start clean.
 */
package mobi.ixtevan.merits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import mobi.ixtevan.server.LoyaltyServer;

/** A crash goes through ACRA to AcraSender: the report reaches the server and the notice is posted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts after Host.server(), so it reads merits.server
public class CrashReportTest {

    private LoyaltyServer server;

    @Before
    public void setUp() {
        // Must run before Host.launch, because the lazily started application reads the server
        // address when it starts.
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void crashReportReachesServerAndNotificationIsPosted() throws Exception {
        Host.launch();
        Host.settle(300);
        ACRA.getErrorReporter().putCustomData("screen", "login");
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash-under-test"));
        // Polls at most 50 times, about 100 ms each (roughly 5 seconds), and stops as soon as a
        // report arrives, since it can arrive after handleException returns.
        for (int i = 0; i < 50 && server.crashReports().isEmpty(); i++) {
            Host.settle(100);
        }
        List<JSONObject> reports = server.crashReports();
        assertEquals(1, reports.size());
        JSONObject r = reports.get(0);
        assertEquals("android", r.getString("platform"));
        assertEquals("mobi.ixtevan.merits", r.getString("applicationid"));
        assertEquals("1.0", r.getString("appversion"));
        assertEquals("1", r.getString("appversioncode"));
        assertEquals(android.os.Build.VERSION.RELEASE, r.getString("osversion"));
        assertEquals(false, r.getBoolean("sandbox"));
        assertTrue(r.getString("stacktrace").contains("crash-under-test"));
        // Passing the custom field as the message shows its actual value if the check fails.
        assertTrue(r.optString("custom"), r.optString("custom").contains("screen = login"));
        // Only presence is checked here, because these values come from the simulated device.
        for (String k : new String[]{"phonemodel", "manufacturer", "product", "uniqueid"}) {
            assertTrue(k, r.has(k));
        }

        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow keeps every notification posted through this manager.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.errorreporting_title), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.errorreporting_message), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
