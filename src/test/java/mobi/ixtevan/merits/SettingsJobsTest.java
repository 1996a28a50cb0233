/*
 * Drives settings, server-backed pages, about, feedback and push behaviour through the app's own
 * screens under Robolectric, starting from launch or a login done through Host. Before each test,
 * start takes a LoyaltyServer from Host.server() and turns off the feedback message in its config.
 * After each test, stop calls Host.reset. Small helpers read the list of the latest framework
 * AlertDialog, the URL last loaded into the pages WebView, and the push registrations the server
 * recorded for one token. Assertions combine what the screens show, shared preferences, the cache,
 * and the requests the server received.
 */
package mobi.ixtevan.merits;

import static mobi.ixtevan.merits.Host.login;
import static mobi.ixtevan.merits.Host.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.iid.FirebaseInstanceId;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.merits.activity.*;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.server.LoyaltyServer;

/** Settings (language, mute, notifications, version), server pages, about and feedback, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private LoyaltyServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = Host.server();
        // Tests that need the feedback button put 1 here again before logging in.
        server.config().put("show_feedback_msg", 0);
    }

    @After
    public void stop() {
        Host.reset();
    }

    /**
     * Asserting the screen class right after the wait makes a wrong route fail here rather than at
     * a later lookup.
     */
    private static void loginAndOpen(String button, Class<? extends Activity> screen) {
        login();
        Host.tap(button, -1);
        Host.settle(1500);
        assertEquals(screen, Host.current().getClass());
    }


    /** The list of the showing framework AlertDialog (language and contact choosers). */
    private static ListView list() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void pick(int row) {
        // The row's child view is passed, with position and id both set to the row index.
        list().performItemClick(list().getChildAt(row), row, row);
    }

    private static String loadedUrl() {
        return shadowOf((WebView) Host.find("pagesWebView")).getLastLoadedUrl();
    }

    /**
     * Copies the server's list and drops entries whose token differs, so the result keeps the
     * server's order for that token only.
     */
    private List<JSONObject> registrations(String token) {
        List<JSONObject> out = new ArrayList<>(server.pushRegistrations());
        out.removeIf(r -> !r.optString("token").equals(token));
        return out;
    }

    @Test
    public void languageIsStoredRestartsTheScreensAndReachesTheServer() throws Exception {
        loginAndOpen("settingsbutton", SettingsActivity.class);
        Activity settings = Host.current();
        Host.tap("languagebutton", -1);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) offered.add(list().getAdapter().getItem(i));
        // Index 1 is Français, so pick(1) below is expected to store "fr".
        assertEquals(Arrays.asList("العربية", "Français", "Español"), offered);
        // A probe entry checks that the language change clears cached data, while the cached user
        // must survive (checked below).
        Cacher.get().set("brands-probe", "x");
        // Only requests sent after the change are checked, so the count is taken first.
        int sent = server.requests().size();

        pick(1);
        Host.settle(2500);

        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString("foolang", null));
        assertTrue(settings.isFinishing());
        // The dump before and the dump after going back are joined, so the check passes whichever
        // restarted screen is on top.
        String screens = Host.dump(); // both open screens restarted, in either order
        Host.current().onBackPressed();
        Host.settle(500);
        screens += Host.dump();
        assertTrue(screens, screens.contains("tabloyalty: Fidélité") && screens.contains("title: Paramètres"));
        assertNull(Cacher.get().get("brands-probe", Policy.Factory.AlwaysUseCache()));
        assertNotNull(Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache()));
        List<JSONObject> after = server.requests().subList(sent, server.requests().size());
        assertFalse(after.isEmpty());
        // Every request after the change must carry fr in all three fields: language, lang and
        // x-lang.
        for (JSONObject r : after) {
            assertEquals(r.toString(), "fr|fr|fr", r.optString("language") + "|" + r.optString("lang") + "|" + r.optString("x-lang"));
        }
    }

    @Test
    public void muteSilencesTheNextBackgroundPush() {
        // The first push arrives before mute is set.
        Host.push("message=Loud;t=1");
        loginAndOpen("settingsbutton", SettingsActivity.class);
        Host.tap("mutebutton", -1);
        assertTrue(Host.find("mutebutton").isSelected());
        assertTrue(S.prefs.isMuteApp(app));
        // Every activity is finished, so the second push arrives with the app in the background
        // and muted.
        while (Host.current() != null) {
            Host.current().finish();
            Host.settle(200);
        }
        Host.push("message=Quiet;t=1");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> loud = new HashSet<>(), quiet = new HashSet<>();
        // A notification counts as loud when its channel has a sound or vibration, and as quiet
        // otherwise; exactly Loud must be loud and exactly Quiet must be quiet.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String message = shadowOf(n).getContentText().toString();
            android.app.NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
            (channel.getSound() != null || channel.shouldVibrate() ? loud : quiet).add(message);
        }
        assertEquals(Collections.singleton("Loud"), loud);
        assertEquals(Collections.singleton("Quiet"), quiet);
    }

    @Test
    public void notificationsToggleRegistersTheFirebaseTokenOffAndOn() {
        loginAndOpen("settingsbutton", SettingsActivity.class);
        // The Firebase token is read so that registrations can pick out this device's entries.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Host.find("notifsbutton").isSelected());

        Host.tap("notifsbutton");
        assertFalse(Host.find("notifsbutton").isSelected());
        assertEquals(0, registrations(token).get(0).optInt("activated"));

        Host.tap("notifsbutton");
        assertTrue(S.prefs.isNotificationEnabled(app));
        assertEquals(1, registrations(token).get(0).optInt("activated"));
        // Every registration the server holds must be for this token.
        assertEquals(server.pushRegistrations().size(), registrations(token).size());
    }

    @Test
    public void notificationsToggleGoesBackWhenTheServerFails() {
        loginAndOpen("settingsbutton", SettingsActivity.class);
        // With the server stopped, the button flips off at once, then returns to on after the
        // failed request, and the preference stays enabled.
        server.stop();
        Host.tap("notifsbutton", -1);
        assertFalse(Host.find("notifsbutton").isSelected());
        Host.settle(2000);
        assertTrue(Host.find("notifsbutton").isSelected());
        assertTrue(S.prefs.isNotificationEnabled(app));
    }

    @Test
    public void termsAndPrivacyPagesLoadFromTheServerAsHtml() throws Exception {
        Host.launch();
        Host.settle(2500);
        // The terms link is reached from the registration/login screen before any login.
        Host.tap("registerloginbutton", -1);
        Host.settle(500);
        Host.tap("termsandconditions", -1);
        Host.settle(500);
        assertEquals(server.url() + "pages/get?name=terms", loadedUrl());

        login();
        Host.tap("privacybutton", -1);
        Host.settle(1000);
        assertEquals(SettingsDetailsActivity.class, Host.current().getClass());
        assertEquals("Privacy Policy", text("title"));
        assertEquals(server.url() + "pages/get?name=privacy", loadedUrl());
        // The \A delimiter makes Scanner return the whole response as one token, so the page body
        // can be checked for its heading.
        String html = new Scanner(new URL(loadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<h1>Privacy Policy</h1>"));
    }

    @Test
    public void aboutShowsAndCachesThePageAndOffersContact() {
        loginAndOpen("aboutusbutton", AboutActivity.class);
        // The expected text comes from the server's own page data and must match both the screen
        // and the settings-about cache entry.
        String about = server.snapshot().optJSONObject("pages").optJSONObject("about").optString("content");
        assertEquals(about, text("text"));
        assertEquals(about, Cacher.get().getSerializable("settings-about", Policy.Factory.AlwaysUseCache()));

        Host.tap("contactbutton", -1);
        pick(0);
        // Row 0 leads to a chooser, so the mail intent is unwrapped from EXTRA_INTENT; row 1
        // starts a VIEW intent directly.
        Intent mail = shadowOf(Host.current()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@loyalty-app.example", mail.getDataString());
        Host.tap("contactbutton", -1);
        pick(1);
        Intent web = shadowOf(Host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.loyalty-app.example", web.getDataString());
    }

    @Test
    public void feedbackPageLoadsWithTheLoaderMeanwhile() throws Exception {
        server.config().put("show_feedback_msg", 1);
        login();
        Host.tap("feedbackBtn", -1);
        Host.settle(1000);
        assertEquals(FeedbackActivity.class, Host.current().getClass());
        String url = server.url() + "pages/get?name=about";
        assertEquals(url, loadedUrl());

        WebView web = (WebView) Host.find("pagesWebView");
        View loader = ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).getOverlay(Host.current());
        // The WebViewClient callbacks are called by hand, since the shadow WebView does not run
        // them; started must show the loader and finished must hide it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertTrue(loader.isShown());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loader.isShown());
    }

    @Test
    public void settingsShowTheAppVersion() throws Exception {
        loginAndOpen("settingsbutton", SettingsActivity.class);
        // The shown version must equal the versionName of the installed package.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text("appversion"));
    }

    @Test
    public void ageRangeIsStored() {
        // The value written is read back unchanged.
        S.prefs.setAgeRange(app, 3);
        assertEquals(3, S.prefs.getAgeRange(app));
    }
}
