/*
 * Robolectric tests drive the app's main screen, brand cards, history, contact menu, scanner and
 * startup config against a LoyaltyServer taken from Host before each test. Each test logs in
 * through Host.login and moves through taps and Host.settle calls, which give pending work time to
 * finish. It then checks what is on screen, or what the server holds: user records, the
 * transaction snapshot, analytics events and push config. The helpers read lists through the
 * list's own adapter, so rows outside the viewport count as well. A few tests reach private fields
 * by reflection, to fire a pull-to-refresh or to see which banner image is showing.
 */
package mobi.ixtevan.merits;

import static mobi.ixtevan.merits.Host.login;
import static mobi.ixtevan.merits.Host.tap;
import static mobi.ixtevan.merits.Host.back;
import static mobi.ixtevan.merits.Host.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.BrandInfo;
import mobi.ixtevan.fooloyalty.comm.json.objects.Banner;
import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.fooloyalty.comm.json.objects.TransactionDetail;
import mobi.ixtevan.merits.adapters.BannersPagerAdapter;
import mobi.ixtevan.merits.adapters.TransactionDetailsAdapter;
import mobi.ixtevan.merits.adapters.TransactionsAdapter;
import mobi.ixtevan.merits.activity.*;
import mobi.ixtevan.merits.fragment.*;
import mobi.ixtevan.server.LoyaltyServer;

/** The main screen and loyalty jobs, each from the app's start, logged in as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {

    /**
     * The backend for the current test, reassigned in each setUp. Tests read its user records,
     * snapshot and analytics after acting, and edit its config before login.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // Granted before any test runs, for the tests that open the scanner activity through Show
        // ID.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Runs after every test, pairing with the Host.server call in setUp.
        Host.reset();
    }

    // ------------------------------------------------------------------ helpers


    private static View in(String parentId, String id) {
        // Looks the id up by resource name inside one parent, because "star" exists under both
        // newsfeedsRelLay and rightcustomview and a lookup across the whole screen could not tell
        // them apart.
        View parent = Host.find(parentId);
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", "mobi.ixtevan.merits"));
    }

    private static Fragment middle() {
        // Casts the current activity to FragmentActivity, so it throws if a plain Activity is on
        // top.
        return ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.middleContentFrame);
    }

    /** The brand names of the list's rows (what its adapter shows, header excluded). */
    private static List<String> brandRows(String listId) {
        // Works on the adapter's items, not the visible children, so filtered-out or off-screen
        // rows follow the adapter's own count.
        AdapterView<?> list = (AdapterView<?>) Host.find(listId);
        Adapter a = list.getAdapter();
        List<String> names = new ArrayList<>();
        // A null adapter makes the loop end at once, so the result is empty rather than an
        // exception.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Only Brand items are kept, which drops the header and any other row type.
            if (a.getItem(i) instanceof Brand) names.add(((Brand) a.getItem(i)).getName());
        }
        return names;
    }

    /** A visit recorded at the merchant's till (not through the app): brands/checkin as the seed user. */
    private void visitAtTill(String merchantCode) throws Exception {
        // A raw GET to the check-in endpoint with the seed user's session header, bypassing the
        // app entirely.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "brands/checkin?merchantcode=" + merchantCode).openConnection();
        c.setRequestProperty("x-session", server.sessionFor("user@example.com"));
        // Reading the body makes the request complete before the test goes on; HttpURLConnection
        // throws IOException here on an error status.
        c.getInputStream().readAllBytes();
    }

    /** Each row's visible texts, "a | b | c", as the list's own adapter binds it. */
    private static List<String> rowTexts(String listId) {
        View v = Host.find(listId);
        List<String> rows = new ArrayList<>();
        // RecyclerView and AdapterView lists need different adapter calls, so each kind gets its
        // own branch.
        if (v instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) {
                // A fresh holder per position, created with that position's view type and then
                // bound, renders each row once no matter what is scrolled into view.
                RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                rows.add(texts(h.itemView, new StringBuilder()).toString());
            }
        } else {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            // Passing null as the convert view builds each row from scratch, so no earlier row's
            // state leaks in.
            for (int i = 0; i < a.getCount(); i++) rows.add(texts(a.getView(i, null, (ViewGroup) v), new StringBuilder()).toString());
        }
        return rows;
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        // An invisible or GONE view ends the walk for its whole subtree, so text inside a hidden
        // container is left out.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty TextViews are skipped, and " | " goes only between two texts. For example, a
        // program row whose points-needed text is empty yields just its title.
        if (v instanceof TextView && ((TextView) v).length() > 0) out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        // Depth-first in child order, so texts appear in layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Opens the brand of this loyalty-list row (1 = the first brand, after the list header). */
    private static void openBrand(int row) {
        Host.tap("list", row);
        // Two seconds of settling lets the brand card load before the caller reads it.
        Host.settle(2000);
    }

    /** Picks an option of the showing item list dialog by its label. */
    private static void choose(String label) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The items come from the most recent AlertDialog, so the caller must have just opened the
        // item dialog.
        List<CharSequence> items = List.of(shadowOf(d).getItems());
        // Checking first makes a missing label fail with the full item list, instead of clicking
        // index -1.
        assertTrue(items + " has " + label, items.contains(label));
        shadowOf(d).clickOnItem(items.indexOf(label));
    }

    /** Taps Show ID, then the scanner reads this code (or "cancel"). */
    private static void scan(String code) {
        tap("tabshowid");
        // Checks that Show ID opened the scanner before Host.scan feeds it a code.
        assertEquals(CapturePortraitActivity.class, Host.current().getClass());
        Host.scan(code);
    }

    /** The brands of the check-in visits the server recorded. */
    private List<Integer> checkIns() throws Exception {
        List<Integer> brands = new ArrayList<>();
        // Reads the server's current snapshot, so visits recorded through visitAtTill are counted
        // as well.
        org.json.JSONArray all = server.snapshot().getJSONArray("transactions");
        for (int i = 0; i < all.length(); i++) {
            // Check-in visits are told apart by the "CHK-" invoice prefix. The brand ids come back
            // in snapshot order, so a test can compare the list exactly.
            if (all.getJSONObject(i).getString("invoice_number").startsWith("CHK-")) brands.add(all.getJSONObject(i).getInt("brand_id"));
        }
        return brands;
    }

    /** The next intent the app started that Host leaves alone (browser, mail, phone); read it before settling. */
    private static Intent nextStartedIntent() {
        // Removes the intent from the application's queue, so each intent can be read only once;
        // returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void startupSyncShowsTabsStarsBrandsAndTutorial() {
        // Opens straight onto MainActivity, with the tutorial overlay showing.
        login();
        assertEquals(MainActivity.class, Host.current().getClass());
        assertTrue(Host.find("tabshopping").isShown());
        assertTrue(Host.find("tabnewsfeed").isShown());
        assertEquals(View.VISIBLE, in("newsfeedsRelLay", "star").getVisibility());
        assertEquals(View.VISIBLE, in("rightcustomview", "star").getVisibility());
        // Exact list equality, so the order of the three startup brands matters too.
        assertEquals(List.of("Bean There Coffee", "Crust & Crumb Bakery", "Sandpiper Spa"), brandRows("list"));
        assertTrue(Host.dump().contains("Tap Show ID at the checkout"));
        tap("closebutton");
        // Most later tests tap closebutton right after login to get this overlay out of the way.
        assertFalse(Host.dump().contains("Tap Show ID at the checkout"));
    }

    @Test
    public void tabsSwitchSectionsAndSideMenuOpensItsScreens() {
        login();
        tap("closebutton");
        tap("tabshopping");
        assertTrue(middle() instanceof ShoppingFragment);
        tap("tabnewsfeed");
        assertTrue(middle() instanceof NewsFeedFragment);
        assertEquals(View.GONE, in("newsfeedsRelLay", "star").getVisibility());
        // Opening the news tab must also record the access time on the server, not just hide the
        // star.
        assertFalse(server.user("user@example.com").optString("last_access_news").isEmpty());
        tap("tabloyalty");
        assertTrue(middle() instanceof LoyaltyFragment);
        tap("tabshowid");
        assertEquals(CapturePortraitActivity.class, Host.current().getClass());
        // Here closebutton belongs to the scanner screen and leads back to MainActivity.
        tap("closebutton");
        assertEquals(MainActivity.class, Host.current().getClass());

        // Each pair is a side-menu button id and a text that Host.dump must contain once its
        // screen is open, either an activity class name or a page title.
        String[][] menu = {{"settingsbutton", "SettingsActivity"}, {"aboutusbutton", "AboutActivity"},
                {"accountbutton", "AccountActivity"}, {"termsbutton", "Terms and Conditions"}, {"privacybutton", "Privacy Policy"}};
        for (String[] item : menu) {
            tap(item[0]);
            assertTrue(item[0], Host.dump().contains(item[1]));
            // Back must return to MainActivity after each entry, so the next menu button is on
            // screen.
            back();
            assertEquals(MainActivity.class, Host.current().getClass());
        }
    }

    @Test
    public void loyaltyListFiltersOpensTheTappedBrandAndRefreshes() throws Exception {
        login();
        tap("closebutton");
        // Shown on the loyalty list once the tutorial is closed.
        assertTrue(Host.dump().contains("Some of your points expire soon"));
        // Upper-case "CRUST" still finds "Crust & Crumb Bakery", so the filter ignores case.
        Host.type("searchtext", "CRUST");
        Host.settle(500);
        assertEquals(List.of("Crust & Crumb Bakery"), brandRows("list"));
        assertTrue(Host.find("cancelsearchloyalty").isShown());
        // Position 1 is the first brand; position 0 is the list header.
        Host.tap("list", 1);
        Host.settle(2000);
        assertEquals(DetailsActivity.class, Host.current().getClass());
        assertEquals("Crust & Crumb Bakery", text("brandname"));
        back();
        Host.type("searchtext", "zzz");
        Host.settle(500);
        // A query that matches nothing shows the empty-state layout rather than an empty list.
        assertTrue(Host.find("noloyaltylayout").isShown());
        tap("cancelsearchloyalty");
        // Cancelling the search brings back all three startup brands.
        assertEquals(3, brandRows("list").size());

        // Records a visit at a merchant the user has no card with yet; the refresh below must
        // bring that brand into the list.
        visitAtTill("MRC-OLIVE-3003");
        // the end of a pull: SwipeRefreshLayout calls its refresh listener
        Object swipe = Host.find("swipe_container");
        // Reads the listener from a private field of the support library, so a change to that
        // field's name breaks this test.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        Host.settle(1500);
        assertTrue(brandRows("list").contains("Olive Grove Bistro"));
    }

    @Test
    public void bannersRotateAndATapSendsAnalyticsAndOpensTheUrl() {
        login();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) Host.find("adspager");
        // The seed data has two banners.
        assertEquals(2, pager.getAdapter().getCount());
        int shown = pager.getCurrentItem();
        // The started intent is read before settling, because settling would let Host handle it.
        Host.tap("pagerimage", -1);
        assertEquals("https://crustandcrumb.example/brunch", nextStartedIntent().getDataString());
        Host.settle(1000);
        assertEquals("banner", server.analytics().get(0).optString("type"));
        // The banner tap is reported as type "banner", with the banner's id as referenceid.
        assertEquals("1", server.analytics().get(0).optString("referenceid"));
        // Waits for rotation for at most 40 × 200 ms = 8 s of settling, and stops as soon as the
        // page changes.
        for (int i = 0; i < 40 && pager.getCurrentItem() == shown; i++) Host.settle(200);
        assertNotEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void feedbackPromptOpensFeedbackScreenAndCanBeHidden() {
        login();
        // The feedback prompt shows after login with the text the server sends.
        assertEquals("Enjoying your rewards? Tell us how we are doing.", text("body"));
        tap("feedbackBtn");
        assertEquals(FeedbackActivity.class, Host.current().getClass());
        // The feedback screen's WebView loads the server's about page.
        assertEquals(server.url() + "pages/get?name=about",
                shadowOf((android.webkit.WebView) Host.find("pagesWebView")).getLastLoadedUrl());
        back();
        // A second launch brings the prompt back so it can be hidden.
        Host.launch();
        Host.settle(3000);
        tap("showAgainTextView");
        // Hiding the prompt is stored on the server: show_feedback_msg drops to 0 and the brand is
        // recorded in feedback_hidden_brand.
        assertEquals(0, server.user("user@example.com").optInt("show_feedback_msg"));
        assertEquals(2, server.user("user@example.com").optInt("feedback_hidden_brand"));
        Host.launch();
        Host.settle(3000);
        // On the third launch no dialog of any kind appears.
        assertFalse(Host.dump().contains("-- dialog"));
    }

    @Test
    public void brandCardShowsPunchesPointsVipAndGroupDiscount() {
        login();
        tap("closebutton");
        openBrand(1);
        assertEquals("Bean There Coffee", text("brandname"));
        assertEquals("Welcome, Lina", text("welcometext"));
        Spanned punches = (Spanned) ((TextView) Host.find("puncheslayout")).getText();
        ImageSpan[] spans = punches.getSpans(0, punches.length(), ImageSpan.class);
        // Brand 1's card draws eight punch slots as ImageSpans inside one TextView.
        assertEquals(8, spans.length);
        // Slots 0 and 4 share a drawable while slot 5 uses another, so earned and open slots are
        // drawn with different images.
        assertSame(spans[0].getDrawable(), spans[4].getDrawable());
        assertNotSame(spans[4].getDrawable(), spans[5].getDrawable());
        back();
        openBrand(2);
        assertTrue(Host.find("vip").isShown());
        // Brand 2's VIP badge is silver; brand 3's, below, is gold.
        assertEquals(Host.current().getResources().getColor(R.color.silver), ((TextView) Host.find("vip")).getCurrentTextColor());
        List<String> rows = rowTexts("list");
        // The balance row comes first and its expiry date is left unchecked, since it varies.
        assertTrue(rows.get(0), rows.get(0).startsWith("Balance: 420 pts | Expires on: "));
        // The cake costs 300 and the 420-point balance covers it, so the row has no points-needed
        // text.
        assertEquals("Trade 300 points for a whole chocolate cake", rows.get(1));
        // The brunch box costs 800 against a 420 balance, so 800 − 420 = 380 points are still
        // needed.
        assertEquals("Trade 800 points for a brunch box for four | Points needed: 380 pts", rows.get(3));
        back();
        openBrand(3);
        assertEquals(Host.current().getResources().getColor(R.color.meritsgold), ((TextView) Host.find("vip")).getCurrentTextColor());
        // Brand 3's card lists only its group discount.
        assertEquals(List.of("15% discount"), rowTexts("list"));
    }

    @Test
    public void pointSharingListsTheSetsBrandsAndATapOpensOne() {
        login();
        tap("closebutton");
        openBrand(2);
        // The contact menu of brand 2 carries a Point Sharing option.
        tap("contactbutton");
        choose("Point Sharing");
        Host.settle(1500);
        assertTrue(middle() instanceof PointSharingFragment);
        // The sharing list shows the brands of brand 2's set, by name and in this order.
        assertEquals(List.of("Crust & Crumb Bakery", "Olive Grove Bistro"), brandRows("list"));
        Host.tap("list", 1);
        Host.settle(2000);
        // Tapping a shared brand opens its own card in DetailsActivity.
        assertEquals(DetailsActivity.class, Host.current().getClass());
        assertEquals("Olive Grove Bistro", text("brandname"));
    }

    @Test
    public void historyRowOpensItsDetailsAndAPushTransactionLoadsFromTheServer() {
        login();
        tap("closebutton");
        openBrand(2);
        // Tapping the last-visit area opens the brand's history in the middle frame.
        tap("lastvisitlayout");
        assertTrue(middle() instanceof HistoryFragment);
        List<String> rows = rowTexts("list");
        // Six transactions in brand 2's history; row 3 is a Crust & Crumb visit with its branch
        // address.
        assertEquals(6, rows.size());
        assertTrue(rows.get(3), rows.get(3).startsWith("Crust & Crumb Bakery | Main Road, Baabda"));
        Host.tap("list", 3);
        Host.settle(1000);
        assertTrue(middle() instanceof TransactionDetailsFragment);
        // The cake redeem has two detail lines: the points-to-item line and the redeem line.
        assertEquals(List.of("Points | Chocolate cake | +300", "Chocolate cake | 1 Chocolate cake redeemed"), rowTexts("list"));

        // The same extras a push carries. With a transactionid, MainActivity ends up on
        // DetailsActivity, showing that transaction of brand "4".
        Host.current().startActivity(new Intent(Host.current(), MainActivity.class)
                .putExtra("brandid", "4").putExtra("transactionid", "1011"));
        Host.settle(3000);
        assertEquals(DetailsActivity.class, Host.current().getClass());
        assertTrue(middle() instanceof TransactionDetailsFragment);
        assertEquals("Sandpiper Spa", text("brandname"));
        assertEquals(List.of("15% discount"), rowTexts("list"));
    }

    @Test
    public void contactMerchantOffersEmailBranchesCallAndWebsite() {
        // Granted before login, for the Call Us choice whose tel: intent the test reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        login();
        tap("closebutton");
        openBrand(1);
        tap("contactbutton");
        // Brand 1 offers exactly these four choices, in this order; there is no Point Sharing.
        assertEquals(List.of("Email Us", "Other Branches", "Call Us", "Visit Our Website"),
                List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        choose("Email Us");
        // Email goes through a chooser, so the mailto intent is read from EXTRA_INTENT.
        Intent mail = nextStartedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:hello@beanthere.example", mail.getDataString());
        tap("contactbutton");
        choose("Call Us");
        assertEquals("tel:+961 1 340 111", nextStartedIntent().getDataString());
        tap("contactbutton");
        choose("Visit Our Website");
        assertEquals("https://beanthere.example", nextStartedIntent().getDataString());
        Host.settle(1000);
        // Opening the website also posts a "website" analytics event carrying the brand's id.
        assertEquals("website", server.analytics().get(0).optString("type"));
        assertEquals("1", server.analytics().get(0).optString("brandid"));
        tap("contactbutton");
        choose("Other Branches");
        Host.settle(1500);
        assertTrue(middle() instanceof OtherBranchesFragment);
        // Brand 1 has three branches.
        assertEquals(3, rowTexts("list").size());
    }

    @Test
    public void showIdFromTheScannerShowsQrCodeNameAndPhoneAndResetsTheCounterPast99() {
        login();
        tap("closebutton");
        // Sets the local code counter past 99 before Show ID opens.
        mobi.ixtevan.merits.utils.S.prefs.setCounter(Host.current(), 100);
        // Kept because Host.current changes when the scanner opens; the ShowIDFragment is looked
        // up in this original main activity.
        Activity main = Host.current();
        tap("tabshowid");
        assertEquals("Lina Haddad", text("userName"));
        assertEquals("961 70123456", text("userPhone"));
        // showYourId leaves the scanner and shows the ID fragment on the main screen.
        tap("showYourId");
        assertEquals(MainActivity.class, Host.current().getClass());
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.showIdContentFrame) instanceof ShowIDFragment);
        // The code shown has the form 34d-ddd-ddd.
        assertTrue(text("code"), text("code").matches("34\\d-\\d{3}-\\d{3}"));
        assertEquals("Lina Haddad", text("userName"));
        assertEquals("961 70123456", text("userPhone"));
        assertNotNull(((android.widget.ImageView) Host.find("imageView1")).getDrawable());
        // Once the local counter passed 99, the server's code_counter reads 0.
        assertEquals(0, server.user("user@example.com").optInt("code_counter"));
    }

    @Test
    public void checkInScanRecordsTheVisitAtTheScannedMerchant() throws Exception {
        login();
        tap("closebutton");
        // Scanning a merchant code from the main screen records the visit.
        scan("MRC-OLIVE-3003");
        org.json.JSONObject user = server.user("user@example.com");
        // Brand 2's points balance after the scan.
        assertEquals(435, user.getJSONObject("points").getJSONObject("2").getInt("points"));
        // Exactly one check-in, for brand 3.
        assertEquals(List.of(3), checkIns());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void configHidesTabsAndPromptsForANewerVersionOptionallyOrForced() throws Exception {
        // Turns off the feedback prompt, the news tab and nearby, and announces a newer version
        // with the update not forced. Done before login so the startup sync picks it up.
        server.config().put("show_feedback_msg", 0).put("show_newsfeed", 0).put("show_nearby", 0)
                .put("configuration", new org.json.JSONObject().put("version_android", "2.0").put("force_update_android", "0"));
        login();
        for (String tab : new String[] {"tabloyalty", "tabshopping", "newsfeedsRelLay", "mapbutton"}) {
            // All four entries are hidden by the config, not just disabled.
            assertEquals(tab, View.GONE, Host.find(tab).getVisibility());
        }
        assertTrue(Host.dump().contains("message: A new version of Merits is available. Would you like to update now?"));
        // button2 declines the optional update, which closes the dialog and leaves the app
        // running.
        tap("button2");
        assertFalse(Host.dump().contains("-- dialog"));
        assertFalse(Host.current().isFinishing());

        // The same version, now forced; the next launch must block.
        server.config().getJSONObject("configuration").put("force_update_android", "1");
        Host.launch();
        Host.settle(3000);
        assertTrue(Host.dump().contains("message: A new version of Merits is required. Please update to continue."));
        // A forced update has no decline button.
        assertFalse(Host.find("button2").isShown());
        Host.find("button1").performClick();
        // Runs the click's posted work on the main looper so the activity finishes before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Host.current().isFinishing());
        // The app's store page is opened with this package's id.
        assertEquals("https://play.google.com/store/apps/details?id=mobi.ixtevan.merits", nextStartedIntent().getDataString());
    }

    @Test
    public void checkInRefusesAnUnknownCodeIgnoresACancelAndWorksFromABrandCard() throws Exception {
        login();
        tap("closebutton");
        // An unknown merchant code is refused, and the cancel below is ignored. Neither records a
        // visit, and no connection error shows.
        scan("MRC-NOPE-0000");
        scan("cancel");
        assertEquals(List.of(), checkIns());
        assertFalse(Host.dump().contains(Host.current().getString(R.string.no_connection_alert)));
        // Scanning also works from inside a brand card.
        openBrand(1);
        scan("MRC-BEAN-1001");
        assertEquals(List.of(1), checkIns());
        // Brand 1's punch count after the check-in is 6.
        assertEquals(6, server.user("user@example.com").getJSONObject("punches").getInt("1"));
    }

    @Test
    public void everyTransactionDetailTypeShowsItsLine() {
        login();
        tap("closebutton");
        List<List<String>> seen = new ArrayList<>();
        // Each array starts with the brand's row to open, followed by the history rows to open in
        // it. Brand 1 opens rows 0 and 1, brand 2 opens rows 0, 1, 2 and 4: six detail lists in
        // all.
        int[][] brandAndRows = {{1, 0, 1}, {2, 0, 1, 2, 4}};
        for (int[] b : brandAndRows) {
            openBrand(b[0]);
            tap("lastvisitlayout");
            for (int i = 1; i < b.length; i++) {
                Host.tap("list", b[i]);
                Host.settle(1000);
                seen.add(rowTexts("list"));
                back();
            }
            // Finishing the card returns to the loyalty list, ready for the next brand's
            // openBrand.
            Host.current().finish();
            Host.settle(500);
        }
        // One entry per opened row, in the same order as brandAndRows.
        assertEquals(List.of(List.of("Coffee card | 1 punch earned"), List.of("Welcome bonus | +2 punches"),
                List.of("Expired | -30 points"), List.of("Merits | +200 points"),
                List.of("Points | 10% off your order | +200"), List.of("350 pts earned")), seen);
    }

    @Test
    public void onePushRefreshesTheInboxOnceHoweverOftenTheMainScreenResumed() {
        login();
        tap("closebutton");
        // An array so the anonymous receiver can change the count.
        int[] fetches = {0};
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(Host.current());
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetches[0]++;
            }
        }, new IntentFilter("notifications-refreshed"));
        // "notification-got" is the local broadcast a push raises; each refresh answers with
        // "notifications-refreshed".
        broadcasts.sendBroadcast(new Intent("notification-got"));
        Host.settle(1500);
        int once = fetches[0]; // one per live main screen (earlier tests' ones stay registered too)
        assertTrue(once > 0);
        android.app.Instrumentation lifecycle = new android.app.Instrumentation();
        // Three pause and resume cycles. If a resume added another receiver, the second push below
        // would give more refreshes than the first.
        for (int i = 0; i < 3; i++) {
            lifecycle.callActivityOnPause(Host.current());
            lifecycle.callActivityOnResume(Host.current());
        }
        broadcasts.sendBroadcast(new Intent("notification-got"));
        Host.settle(1500);
        // The second push must add exactly as many refreshes as the first.
        assertEquals(once, fetches[0] - once);
    }

    @Test
    public void pushedBrandCardOffersPointSharing() {
        login();
        tap("closebutton");
        // Only a brandid extra, so the brand card opens without a transaction.
        Host.current().startActivity(new Intent(Host.current(), MainActivity.class).putExtra("brandid", "2"));
        Host.settle(3000);
        tap("contactbutton");
        choose("Point Sharing");
        Host.settle(1500);
        assertTrue(middle() instanceof PointSharingFragment);
    }

    @Test
    public void aCachedBrandInfoWithoutAProgramListOpens() {
        login();
        tap("closebutton");
        openBrand(1);
        back();
        // Reads the cached card that opening brand 1 stored. It drops the program list and writes
        // the card back, so the next open starts from cached data without programs.
        BrandInfo info = (BrandInfo) Cacher.get().getSerializable("brandinfo-1", Policy.Factory.AlwaysUseCache());
        info.setPrograms(null);
        Cacher.get().setSerializable("brandinfo-1", info);
        openBrand(1);
        // The card must still open and show the brand's name.
        assertEquals("Bean There Coffee", text("brandname"));
    }

    /** The details of the cake redeem (a point_to_item row "Points|Chocolate cake", then a redeem row). */
    private static TransactionDetailsAdapter cakeRedeemDetails() {
        // Logs in itself, so a test can call it first thing. It leaves brand 2's cake-redeem
        // details on screen and returns their adapter for the test to replace its data.
        login();
        tap("closebutton");
        openBrand(2);
        tap("lastvisitlayout");
        Host.tap("list", 3);
        Host.settle(1000);
        return (TransactionDetailsAdapter) ((RecyclerView) Host.find("list")).getAdapter();
    }

    /** A holder of the list, bound in turn to each of these rows. */
    private static RecyclerView.ViewHolder boundInTurn(int... rows) {
        // Every row must be bindable to a holder of the first row's view type; an empty call fails
        // at rows[0].
        RecyclerView list = (RecyclerView) Host.find("list");
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(rows[0]));
        // Binding the same holder row after row copies how a RecyclerView reuses a holder.
        // Whatever one bind leaves set and the next does not reset stays visible.
        for (int row : rows) list.getAdapter().bindViewHolder(h, row);
        return h;
    }

    @Test
    public void aReusedProgramRowShowsThePointsStillNeeded() {
        login();
        tap("closebutton");
        openBrand(2);
        // the cake's row (the balance covers it, no line), then the brunch box's (380 more needed)
        RecyclerView.ViewHolder h = boundInTurn(1, 3);
        assertEquals("Trade 800 points for a brunch box for four | Points needed: 380 pts", texts(h.itemView, new StringBuilder()).toString());
    }

    @Test
    public void aReusedDiscountRowLeavesNoPercentIcon() {
        login();
        tap("closebutton");
        openBrand(3);
        // A holder from brand 3's list, last bound to its group discount row.
        RecyclerView.ViewHolder h = boundInTurn(0); // the group discount
        back();
        openBrand(2);
        // A holder built fresh for brand 2's row 1, used as the reference.
        RecyclerView.ViewHolder fresh = boundInTurn(1);
        ((RecyclerView) Host.find("list")).getAdapter().bindViewHolder(h, 1);
        assertEquals(shadowOf(((ImageView) fresh.itemView.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) h.itemView.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDetailRowReusedAfterAPointsRowWithoutNameShowsItsLine() throws Exception {
        TransactionDetailsAdapter details = cakeRedeemDetails();
        ArrayList<TransactionDetail> rows = new ArrayList<>(List.of(
                new TransactionDetail(new mobi.ixtevan.http.json.JSONObject("{\"type\":\"point_to_item\",\"value\":300}")),
                new TransactionDetail(new mobi.ixtevan.http.json.JSONObject("{\"type\":\"redeem\",\"value\":1,\"display_name\":\"Chocolate cake\",\"item\":\"Chocolate cake\"}"))));
        // Row 0 is a point_to_item row without a display name, row 1 a named redeem row.
        details.setTransactionDetails(rows);
        // One holder bound to row 0 and then row 1 must show only the redeem row's texts.
        assertEquals("Chocolate cake | 1 Chocolate cake redeemed", texts(boundInTurn(0, 1).itemView, new StringBuilder()).toString());
    }

    @Test
    public void aPointsRowWithoutNameReusedAfterAFromToRowShowsNoArrow() throws Exception {
        TransactionDetailsAdapter details = cakeRedeemDetails();
        // This holder first shows the from-to arrow of the named points row.
        RecyclerView.ViewHolder h = boundInTurn(0); // Points -> Chocolate cake
        details.setTransactionDetails(new ArrayList<>(List.of(
                new TransactionDetail(new mobi.ixtevan.http.json.JSONObject("{\"type\":\"point_to_item\",\"value\":300}")))));
        ((RecyclerView) Host.find("list")).getAdapter().bindViewHolder(h, 0);
        // After the nameless row is bound, only the value "+300" is left, and the arrow must be
        // gone.
        assertEquals("+300", texts(h.itemView, new StringBuilder()).toString());
        assertEquals(View.GONE, h.itemView.findViewById(R.id.newarrow).getVisibility());
    }

    @Test
    public void aReusedHistoryRowOfABrandWithoutLogoShowsThePlaceholder() throws Exception {
        login();
        tap("closebutton");
        openBrand(2);
        tap("lastvisitlayout");
        AdapterView<?> list = (AdapterView<?>) Host.find("list");
        TransactionsAdapter history = (TransactionsAdapter) list.getAdapter();
        // A row built from scratch for a brand that has a logo; the settle lets its image load.
        View row = history.getView(0, null, list); // Crust & Crumb Bakery, with its logo
        Host.settle(500);
        // Brand 9 has no logo, and the row is reused as the convert view for it.
        history.setTransactions(new ArrayList<>(List.of(new Transaction(new mobi.ixtevan.http.json.JSONObject(
                "{\"id\":1,\"date\":1700000000,\"brand\":{\"id\":9,\"name\":\"Corner Shop\"}}")))));
        android.graphics.drawable.Drawable shown = ((ImageView) history.getView(0, row, list).findViewById(R.id.image)).getDrawable();
        assertNotNull(shown);
        // The image must fall back to the placeholder resource, not keep the previous brand's
        // logo.
        assertEquals(R.drawable.merits_placeholder, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void newBannersReplaceThePagesAndATapOpensTheBannerShown() throws Exception {
        login();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) Host.find("adspager");
        // Copies the cached banner list before reversing, so the cached object itself is not
        // reordered.
        ArrayList<Banner> banners = new ArrayList<>((ArrayList<Banner>) Cacher.get().getSerializable("banners", Policy.Factory.AlwaysUseCache()));
        java.util.Collections.reverse(banners);
        ((BannersPagerAdapter) pager.getAdapter()).setBanners(banners);
        Host.settle(500);
        // The image URL is private, so it is read by reflection to learn which banner the pager is
        // showing.
        java.lang.reflect.Field url = mobi.ixtevan.ui.FFImageView.class.getDeclaredField("imageUrl");
        url.setAccessible(true);
        String image = (String) url.get(Host.find("pagerimage"));
        Host.tap("pagerimage", -1);
        String opened = nextStartedIntent().getDataString();
        Banner shown = null;
        for (Banner b : banners) if (b.getImage().equals(image)) shown = b;
        // The tap must open the URL of the banner whose image is showing, not the banner that held
        // that page before the swap.
        assertEquals(shown.getUrl(), opened);
    }
}
