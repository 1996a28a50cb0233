/*
 * Robolectric tests cover the news feed, the image viewer, the inbox and push handling, each
 * logged in from the app's start. Pushes go in through Host.push as ';'-separated key=value
 * strings with message, t, id and tid. With an activity in front, a push must show a dialog. With
 * the app left, it must post a notification, and its PendingIntent's saved intent shows what it
 * opens. Started activities are taken from the application shadow's queue; nextStarted pumps the
 * main looper until the app asks for one. Server effects are checked through push registrations,
 * the snapshot and the analytics log.
 */
package mobi.ixtevan.merits;

import static mobi.ixtevan.merits.Host.login;
import static mobi.ixtevan.merits.Host.tap;
import static mobi.ixtevan.merits.Host.back;
import static mobi.ixtevan.merits.Host.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.fooloyalty.comm.json.objects.PushData;
import mobi.ixtevan.merits.adapters.NotificationsAdapter;
import mobi.ixtevan.merits.activity.*;
import mobi.ixtevan.merits.fragment.*;
import mobi.ixtevan.merits.push.MyFirebaseInstanceIDService;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.server.LoyaltyServer;

/** News, inbox and push jobs, each from the app's start, logged in as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class NewsInboxPushTest {

    /**
     * Reassigned in setUp for each test.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        // Runs after every test, pairing with Host.server in setUp.
        Host.reset();
    }

    // ------------------------------------------------------------------ helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }


    private static Fragment middle() {
        return ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.middleContentFrame);
    }

    private static View newsStar() {
        // R.id.star appears under both tab headers, so each lookup starts from its own parent.
        return Host.find("newsfeedsRelLay").findViewById(R.id.star);
    }

    private static View inboxStar() {
        return Host.find("rightcustomview").findViewById(R.id.star);
    }

    /** Row i of the news list, as the list's own adapter binds it. */
    private static View newsRow(int i) {
        ListView list = (ListView) Host.find("list");
        // A row built from scratch by the adapter, outside the list. Clicking its children runs
        // the listeners the adapter sets.
        return list.getAdapter().getView(i, null, list);
    }

    /** The inbox row i as shown. */
    private static View inboxRow(int i) {
        // Only rows the RecyclerView has laid out have a holder here.
        return ((RecyclerView) Host.find("list")).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Runs the main looper (starting nothing) until the app asks for an activity; returns its intent. */
    private static Intent nextStarted() throws InterruptedException {
        // At most 100 rounds of idling plus 50 ms of real sleep, about 5 s, leaving time for work
        // on background threads. Returns null if nothing was started.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The ACTION_SEND intent inside a chooser. */
    private static Intent sent(Intent chooser) {
        // Fails unless the app wrapped its send in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A pull on the list: what SwipeRefreshLayout calls when the user lets go. */
    private static void pull() throws Exception {
        // Reads the support library's private listener field, since Robolectric makes no real
        // swipe.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(Host.find("swipe_container"))).onRefresh();
        Host.settle(1500);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification notification(String text) {
        // Matches the notification's EXTRA_TEXT exactly, and fails with an AssertionError when
        // none has it.
        for (Notification n : notifications()) if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) return n;
        throw new AssertionError("no notification " + text);
    }

    private JSONObject registration(String token) {
        // The first registration with this token, or null when the server has none.
        for (JSONObject r : server.pushRegistrations()) if (r.optString("token").equals(token)) return r;
        return null;
    }

    /** An inbox message deleted elsewhere (another device of the same account). */
    private void deleteOnServer(int messageId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "inbox/delete?messageid=" + messageId).openConnection();
        c.setRequestProperty("x-session", server.sessionFor("user@example.com"));
        // Reading the body makes the delete complete on the server before the test goes on.
        c.getInputStream().readAllBytes();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void newsFeedLoadsPageByPageRefreshesClearsTheStarAndOpensTheBrand() throws Exception {
        login();
        assertEquals(View.VISIBLE, newsStar().getVisibility());
        tap("tabnewsfeed");
        // Opening the news tab clears its star and records the access time on the server.
        assertEquals(View.GONE, newsStar().getVisibility());
        assertFalse(server.user("user@example.com").optString("last_access_news").isEmpty());
        ListView list = (ListView) Host.find("list");
        // The first page holds 10 items.
        assertEquals(10, list.getAdapter().getCount());

        // Selecting the last row triggers loading the next page; page 2 adds 2 items.
        list.setSelection(9);
        Host.settle(1500);
        assertEquals("page 2 appended", 12, list.getAdapter().getCount());
        list.setSelection(0);
        Host.settle(500);
        pull();
        // A refresh starts again from page 1 only.
        assertEquals("page 1 again", 10, list.getAdapter().getCount());

        // The first item's title opens the merchant's page in the middle frame.
        list.getChildAt(0).findViewById(R.id.title).performClick();
        Host.settle(2000);
        assertTrue(middle() instanceof AboutMerchantFragment);
        assertEquals("Crust & Crumb Bakery", text("merchantName"));
    }

    @Test
    public void newsSharesImageOrTextAndAddsEventsToTheCalendar() throws Exception {
        login();
        tap("tabnewsfeed");
        newsRow(0).findViewById(R.id.share).performClick();
        // Row 0 has an image, so it is shared as a JPEG with the news text and a non-empty stream
        // file.
        Intent image = sent(nextStarted());
        assertEquals("image/JPEG", image.getType());
        assertEquals("Weekend brunch boxes are back, with double points all weekend.", image.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        newsRow(2).findViewById(R.id.share).performClick();
        // Row 2 is shared as plain text, with the brand name as subject.
        Intent plain = sent(nextStarted());
        assertEquals("text/plain", plain.getType());
        assertEquals("Bean There Coffee", plain.getStringExtra(Intent.EXTRA_SUBJECT));

        newsRow(2).findViewById(R.id.calendarImage).performClick();
        // The calendar tap asks for permissions; the test grants them and answers the request
        // itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(Host.current()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Two grant results, one for each of the two requested permissions.
        Host.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        Host.settle(300);
        // button1 confirms adding the event.
        Host.find("button1").performClick();
        Intent event = nextStarted();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        long start = 0;
        for (int i = 0; i < server.snapshot().getJSONArray("news").length(); i++) {
            JSONObject n = server.snapshot().getJSONArray("news").getJSONObject(i);
            if (n.getInt("id") == 3) start = n.getLong("event_start_date");
        }
        // The server stores event_start_date in seconds, while beginTime is in milliseconds, hence
        // × 1000. The event spans the whole day.
        assertEquals(start * 1000, event.getLongExtra("beginTime", 0));
        assertTrue(event.getBooleanExtra("allDay", false));
        Host.settle(1000);
        // Two shares and one calendar add, each logged as "type brandid referenceid" in the order
        // they happened.
        assertEquals("[share 2 1, share 1 3, calendar 1 3]", events());
    }

    private String events() {
        StringBuilder s = new StringBuilder();
        for (JSONObject e : server.analytics()) {
            // Each event becomes "type brandid referenceid"; missing fields become empty strings.
            s.append(s.length() > 0 ? ", " : "").append(e.optString("type")).append(' ').append(e.optString("brandid")).append(' ').append(e.optString("referenceid"));
        }
        return "[" + s + "]";
    }

    @Test
    public void imageViewerShowsThePictureAndTextSavesSharesAndCloses() throws Exception {
        login();
        tap("tabnewsfeed");
        tap("newsImage");
        assertEquals(ImageViewerActivity.class, Host.current().getClass());
        assertNotNull(((ImageView) Host.find("iv_photo")).getDrawable());
        assertEquals("Weekend brunch boxes are back, with double points all weekend.", text("newsdesc"));

        // Save: the media store (played by the shadow resolver) receives the JPEG.
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Prepares the shadow resolver so the viewer's insert reaches the output stream registered
        // next, which the test then checks.
        shadowOf(app().getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(app().getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        Host.find("shareImage").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(saved.size() > 0);
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());

        Host.find("shareImage").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent share = sent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Crust & Crumb Bakery", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        tap("closeImage");
        assertEquals(MainActivity.class, Host.current().getClass());
    }

    @Test
    public void inboxListsMarksReadDeletesAndOpensTheBrandAndTransaction() throws Exception {
        login();
        tap("inboxbutton");
        assertEquals(InboxActivity.class, Host.current().getClass());
        // Opening the inbox records the access time on the server.
        assertFalse(server.user("user@example.com").optString("last_access_inbox").isEmpty());
        assertEquals(2, ((RecyclerView) Host.find("list")).getAdapter().getItemCount());
        assertEquals("Double points this weekend at Crust & Crumb Bakery.", ((TextView) inboxRow(0).findViewById(R.id.description)).getText().toString());

        // Message 2, at the top, opens its brand.
        inboxRow(0).performClick();
        Host.settle(2000);
        assertTrue(middle() instanceof BrandInfoFragment);
        back();

        // A long click, then button1 to confirm, deletes the message on the server too.
        inboxRow(0).performLongClick();
        Host.find("button1").performClick();
        Host.settle(1500);
        assertEquals(1, ((RecyclerView) Host.find("list")).getAdapter().getItemCount());
        assertEquals(1, server.snapshot().getJSONArray("inbox").length());
        assertEquals(1, server.snapshot().getJSONArray("inbox").getJSONObject(0).getInt("id"));

        // The remaining message carries a transaction, so a tap opens that transaction's details.
        inboxRow(0).performClick();
        Host.settle(3000);
        assertTrue(middle() instanceof TransactionDetailsFragment);
        assertEquals("Bean There Coffee", text("brandname"));
        assertEquals("1 punch earned", text("programname"));
    }

    @Test
    public void pushTokenIsRegisteredOnLoginTokenRefreshAndLogout() throws Exception {
        login();
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        // Login registers the token for user 101 as activated, with this device's stored id.
        assertEquals(101, registration(token).getInt("user_id"));
        assertEquals(1, registration(token).getInt("activated"));
        assertEquals(registration(token).getString("deviceid"), S.prefs.getDeviceId(app()));

        // Firebase issues a new token.
        app().getSharedPreferences("com.google.firebase.iid.standin", Context.MODE_PRIVATE).edit().putString("token", "fresh-token").commit();
        // With the device id cleared, the service run must store a new one, which the assert below
        // compares with the new registration.
        S.prefs.setDeviceId(app(), null);
        // Runs the token-refresh service once, as the system would.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        Host.settle(1500);
        assertEquals(101, registration("fresh-token").getInt("user_id"));
        assertEquals(registration("fresh-token").getString("deviceid"), S.prefs.getDeviceId(app()));

        tap("logoutbutton");
        Host.find("button1").performClick();
        Host.settle(1500);
        assertEquals(LoginActivity.class, Host.current().getClass());
        // Logging out keeps the token registered, now with user 0.
        assertEquals("registered with no user", 0, registration("fresh-token").getInt("user_id"));
    }

    @Test
    public void pushWithAnActivityOpenShowsTheMessageAndRefreshesTheInbox() throws Exception {
        login();
        // Removes message 2 on the server, so the refreshed inbox holds only message 1.
        deleteOnServer(2);
        Host.push("message=Your coffee is on us today;t=2;id=1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your coffee is on us today", shadowOf(dialog).getMessage().toString());
        // With an activity in front, the push shows as a dialog and no notification is posted.
        assertTrue("no system notification", notifications().isEmpty());
        // The neutral button closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.settle(500);

        tap("inboxbutton");
        assertEquals(1, ((RecyclerView) Host.find("list")).getAdapter().getItemCount());
        // The inbox reflects the server after the push-driven refresh.
        assertEquals("Bean There Coffee", ((TextView) inboxRow(0).findViewById(R.id.title)).getText().toString());

        // The main screen beneath is paused: the inbox shows the next message.
        Host.push("message=Happy hour;t=2;id=1");
        // With the inbox on top, the next push shows its dialog there.
        assertTrue(Host.dump().contains("message: Happy hour"));
        back();
        assertFalse(Host.dump().contains("Happy hour"));
    }

    @Test
    public void pushInTheBackgroundPostsOneNotificationThatOpensTheBrandTransaction() throws Exception {
        login();
        // The first back closes the tutorial, the second leaves the app.
        back(); // the tutorial
        back(); // leaves the app
        assertNull(Host.current());

        Host.push("message=You earned 1 punch;t=3;id=1;tid=1010");
        // With no activity open, the push posts exactly one notification.
        assertEquals(1, notifications().size());
        // Sending the PendingIntent opens the transaction from tid 1010 in brand 1's card.
        notification("You earned 1 punch").contentIntent.send();
        Host.settle(3000);
        assertEquals(DetailsActivity.class, Host.current().getClass());
        assertTrue(middle() instanceof TransactionDetailsFragment);
        assertEquals("Bean There Coffee", text("brandname"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pushIsIgnoredWithoutMessageOrTypeAndItsTypeChoosesWhatTheNotificationOpens() throws Exception {
        login();
        back();
        back();
        // An empty message and a push without t are both dropped.
        Host.push("message=;t=3;id=1;tid=1010");
        Host.push("message=No type;id=1");
        assertTrue(notifications().isEmpty());

        // t picks the target. t=1 opens the main screen with no brand, t=2 adds brandid from id,
        // and t=3 adds transactionid from tid.
        Host.push("message=Welcome;t=1;id=2;tid=7");
        Host.push("message=Double points;t=2;id=2;tid=7");
        Host.push("message=Punch;t=3;id=2;tid=1010");
        Intent welcome = shadowOf(notification("Welcome").contentIntent).getSavedIntent();
        Intent brand = shadowOf(notification("Double points").contentIntent).getSavedIntent();
        Intent transaction = shadowOf(notification("Punch").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        assertFalse(welcome.hasExtra("brandid"));
        assertEquals("2", brand.getStringExtra("brandid"));
        assertFalse(brand.hasExtra("transactionid"));
        assertEquals("1010", transaction.getStringExtra("transactionid"));

        notification("Double points").contentIntent.send();
        Host.settle(3000);
        // A t=2 notification opens the brand's info, not a transaction.
        assertTrue("the brand, no transaction", middle() instanceof BrandInfoFragment);

        // Backs out of every screen, at most five.
        for (int i = 0; i < 5 && Host.current() != null; i++) back();
        // With the cached user removed, the app counts as logged out.
        Cacher.get().delete("user"); // logged out
        Host.push("message=Come back;t=2;id=2");
        Intent loggedOut = shadowOf(notification("Come back").contentIntent).getSavedIntent();
        // When logged out, a notification leads to the login screen whatever its type.
        assertEquals(LoginActivity.class.getName(), loggedOut.getComponent().getClassName());
    }

    @Test
    public void newsAndInboxStarsStayClearedOnTheNextStartOnceRead() {
        login();
        assertEquals(View.VISIBLE, newsStar().getVisibility());
        assertEquals(View.VISIBLE, inboxStar().getVisibility());
        tap("tabnewsfeed");
        tap("inboxbutton");
        back();

        // A fresh start after both were read; the server's access times keep both stars hidden.
        Host.launch();
        Host.settle(3500);
        assertEquals(MainActivity.class, Host.current().getClass());
        assertEquals(View.GONE, newsStar().getVisibility());
        assertEquals(View.GONE, inboxStar().getVisibility());
    }

    @Test
    public void leavingTheNewsBeforeItsRefreshFailsLeavesNoErrorBehind() throws Exception {
        login();
        tap("tabnewsfeed");
        // With the server stopped, the refresh below fails.
        server.stop(); // no connection
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(Host.find("swipe_container"))).onRefresh();
        // Leaves the news before the failure returns; executePendingTransactions swaps the
        // fragment at once.
        Host.tap("tabloyalty", -1);
        ((FragmentActivity) Host.current()).getSupportFragmentManager().executePendingTransactions();
        Host.settle(1500);
        // The failed refresh must not disturb the loyalty screen shown in its place.
        assertTrue(middle() instanceof LoyaltyFragment);
    }

    @Test
    public void anOpenScreenTakesPushMessagesFromThisAppOnly() {
        login();
        int screens = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Counts the receivers registered for this app's push action, leaving out
            // SecondNotificationReceiver.
            if (w.intentFilter.hasAction("mobi.ixtevan.merits") && !(w.broadcastReceiver instanceof SecondNotificationReceiver)) {
                // Each such receiver must be registered as not exported.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                screens++;
            }
        }
        // Exactly one screen listens after login.
        assertEquals(1, screens);
    }

    @Test
    public void imageSaveThatTheGalleryRefusesIsReportedAndTheViewerStays() throws Exception {
        login();
        tap("tabnewsfeed");
        tap("newsImage");
        shadowOf(app().getContentResolver()).setNextDatabaseIdForInserts(0);
        // Every write and the close fail, as a full disk would.
        shadowOf(app().getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new java.io.OutputStream() {
            @Override
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("No space left on device");
            }

            @Override
            public void close() throws java.io.IOException {
                throw new java.io.IOException("No space left on device");
            }
        });
        Host.find("shareImage").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The failure is reported in a toast, and the viewer stays open.
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertEquals(ImageViewerActivity.class, Host.current().getClass());
    }

    @Test
    public void inboxListsAMessageWithoutBrand() throws Exception {
        login();
        tap("inboxbutton");
        RecyclerView list = (RecyclerView) Host.find("list");
        ArrayList<PushData> messages = new ArrayList<>();
        // A message with only an id and a date in seconds, so it has no brand.
        messages.add(new PushData(new mobi.ixtevan.http.json.JSONObject("{\"id\":3,\"date\":" + System.currentTimeMillis() / 1000 + "}")));
        ((NotificationsAdapter) list.getAdapter()).setNews(messages);
        Host.settle(500);
        // A message without a brand shows an empty title instead of failing to bind.
        assertEquals("", ((TextView) inboxRow(0).findViewById(R.id.title)).getText().toString());
    }
}
