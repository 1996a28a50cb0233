/*
 * Robolectric tests drive the app through Host from the start screen into the shopping tab,
 * advanced search, the location picker, both maps and a merchant's details. Each test reads back
 * view text, the nearby-branch list cached under "nearbybranches", and what the in-process
 * LoyaltyServer has received. setUp grants location, phone and calendar permissions and makes
 * every Geocoder return one fixed locality and country; tearDown calls Host.reset after each test.
 * Most tests call locationOn before login so a last known fix exists when the app starts. The
 * helpers find rows, spinner entries, dialog items and map pins by their text and throw
 * AssertionError when none matches.
 */
package mobi.ixtevan.merits;

import static mobi.ixtevan.merits.Host.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.merits.activity.AdvancedSearchActivity;
import mobi.ixtevan.merits.adapters.BranchesListAdapter;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.fragment.AboutMerchantFragment;
import mobi.ixtevan.merits.fragment.BrandInfoFragment;
import mobi.ixtevan.merits.fragment.LoyaltyFragment;
import mobi.ixtevan.merits.fragment.MeritsMapFragment;
import mobi.ixtevan.merits.fragment.OtherBranchesFragment;
import mobi.ixtevan.server.LoyaltyServer;

/**
 * Shopping, search, location and map jobs, driven from the app's start against the replacement
 * server's seed data. The device stands near Bliss Street, Hamra (Beirut).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShoppingJobsTest.FixedGeocoder.class)
public class ShoppingJobsTest {

    /**
     * Robolectric's ShadowGeocoder keeps its answer per Geocoder instance, and the app makes a new
     * Geocoder for each fix, so the answer is kept for every instance here.
     */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so the one answer reaches every Geocoder the app creates; setUp reassigns it
         * before each test, replacing whatever an earlier test left here.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return addresses;
        }
    }

    /**
     * The device's position for every fix. Map tests compare the camera target with LAT to within
     * 1e-6.
     */
    private static final double LAT = 33.8960, LNG = 35.4800;

    /**
     * Tests read its recommendations() and analytics() to see what the app sent, and call stop()
     * to make later requests fail.
     */
    private LoyaltyServer server;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        server.config().put("show_feedback_msg", 0);
        Application app = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted here; callUsOnceThePhoneIsAllowed denies it again to exercise the
        // request flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only locality and country are set, which is why the location line reads "locality,
        // country" after a fix.
        Address beirut = new Address(Locale.US);
        beirut.setLocality("Beirut");
        beirut.setCountryName("Lebanon");
        FixedGeocoder.addresses = Collections.singletonList(beirut);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void locationOffAsksToEnableItThenAFixShowsCityCountryAndLoadsNearby() {
        // With location off and no last known fix, the app has no position and shows the
        // enable-location prompt instead.
        shadowOf(locations).setLocationEnabled(false);
        login();
        // Host.dump is also the failure message, so a failing assertion prints the whole screen.
        assertTrue(Host.dump(), Host.dump().contains(string(R.string.enablelocation)));
        Host.tap("button1", -1);
        // The settings intent is started from a posted task, so the main looper must run before
        // getNextStartedActivity can see it.
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // Back from the settings with location on: the app asks again and gets a fresh fix.
        shadowOf(locations).setLocationEnabled(true);
        Activity main = Host.current();
        // Pausing and resuming the same activity mimics a return from the system settings, which
        // makes the app request a location again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Lets the resume work register its listener before the fix arrives; a fix simulated
        // earlier would reach no listener.
        Host.settle(500);
        shadowOf(locations).simulateLocation(fix());
        Host.settle(2500);

        assertEquals("Beirut, Lebanon", text("locationvalue"));
        ArrayList<Branch> nearby = cached("nearbybranches");
        assertEquals("Bliss Street, Hamra", nearby.get(0).getAddress());
    }

    @Test
    public void nearbyShopsListFilterRefreshAndOpenMerchant() throws Exception {
        locationOn();
        login();
        Host.tap("tabshopping");
        String screen = Host.dump();
        assertTrue(screen, screen.contains("name: Crust & Crumb Bakery\n  address: Bliss Street, Hamra\n"
                + "  details: Bakes fresh every morning\n  offer: Double points on weekend brunch boxes\n  distanceText: 0.13 km"));
        // The adapter count includes the list's header views, so they are subtracted to count
        // branch rows only; the seed data yields 9.
        assertEquals(9, list().getAdapter().getCount() - list().getHeaderViewsCount());

        Host.type("searchtext", "bean");
        // The filter runs after a short delay, so the count is read only after settling.
        Host.settle(300);
        assertEquals(3, list().getAdapter().getCount() - list().getHeaderViewsCount());

        // With the cache emptied, the 9 entries found afterwards can only have come from the
        // refresh's fetch.
        Cacher.get().delete("nearbybranches");
        pull();
        // A finished refresh must turn the spinner off; it stays on if the load never completes.
        assertFalse(((SwipeRefreshLayout) Host.find("swipe_container")).isRefreshing());
        assertEquals(9, this.<ArrayList<Branch>>cached("nearbybranches").size());

        // The filter is typed again before opening a row; row 1 is the first match after the
        // header.
        Host.type("searchtext", "bean");
        Host.settle(300);
        Host.tap("list", 1);
        Host.settle(1500);
        assertTrue(Host.current() instanceof DetailsActivity);
        assertEquals("Bean There Coffee", text("merchantName"));
    }

    @Test
    public void recommendMerchantWhenNothingMatches() throws Exception {
        locationOn();
        login();
        Host.tap("tabshopping");
        Host.type("searchtext", "pizza");
        Host.settle(300);
        // A filter with no match shows the recommend-a-merchant form.
        assertTrue(Host.find("searchbrand").isShown());

        // Submitting an empty name only shows a toast; the settle gives any stray request time to
        // arrive before the check that none was sent.
        Host.tap("submitbutton", -1);
        assertEquals(string(R.string.missingparam), ShadowToast.getTextOfLatestToast());
        Host.settle(500);
        assertTrue(server.recommendations().isEmpty());

        Host.type("merchantname", "Pizza Place");
        Host.tap("submitbutton");
        assertEquals("Pizza Place", server.recommendations().get(0).getString("brandname"));
    }

    @Test
    public void advancedSearchSendsTheChoiceAndShoppingListsTheResultsUntilCancelled() {
        locationOn();
        login();
        Host.tap("tabshopping");
        Host.tap("advancedsearch");
        assertTrue(Host.current() instanceof AdvancedSearchActivity);
        assertTrue(Host.dump(), Host.dump().contains("text: Wi-Fi"));
        row("Cafes").performClick();
        row("Wi-Fi").performClick();
        row("Parking").performClick();
        // A second click deselects a row, so Parking ends unselected while Cafes and Wi-Fi stay
        // selected.
        row("Parking").performClick();
        assertTrue(row("Cafes").isSelected());
        assertFalse(row("Parking").isSelected());
        Host.type("name", "bean");
        search();

        assertEquals(3, list().getAdapter().getCount() - list().getHeaderViewsCount());
        assertTrue(Host.dump(), Host.dump().contains("name: Bean There Coffee\n  address: Hamra Street, Beirut"));
        // The cancel control is visible only while search results replace the nearby list.
        assertTrue(Host.find("cancelsearch").isShown());

        Host.tap("cancelsearch");
        assertFalse(Host.find("cancelsearch").isShown());
        assertEquals(9, list().getAdapter().getCount() - list().getHeaderViewsCount());
        // Cancelling restores the nine nearby rows and also clears the results held in Session.
        assertEquals(null, Session.get().getSearchresults());
    }

    @Test
    public void changeLocationListsPlacesAndTheChosenPlaceIsSearched() {
        locationOn();
        login();
        Host.tap("tabshopping");
        Host.tap("advancedsearch");
        Host.tap("locationbutton");
        // The country spinner starts on the country the geocoder gave for the device fix.
        assertEquals("Lebanon", label(spinner("countryspinner").getSelectedView()));
        choose("countryspinner", "United Arab Emirates");
        // The region label follows the chosen country.
        assertEquals("Emirate", text("regiontv"));
        choose("regionspinner", "Dubai");
        choose("subregionspinner", "Dubai Marina");
        // Confirming the picker writes the chosen places into the location line, the smallest
        // first: subregion, region, country.
        Host.tap("editbutton", -1);
        Host.settle(800);
        assertEquals("Dubai Marina, Dubai, United Arab Emirates", text("locationvalue"));

        search();
        // The search now runs around the chosen place, which matches a single branch.
        assertEquals(1, list().getAdapter().getCount() - list().getHeaderViewsCount());
        assertTrue(Host.dump(), Host.dump().contains("address: Marina Walk, Dubai Marina"));
    }

    @Test
    public void loyaltyMapShowsPinsTheDeviceAndTheAboutOverlay() {
        locationOn();
        login();
        Host.tap("mapbutton", -1);
        Host.settle(2000);
        GoogleMap map = map();
        List<Marker> pins = map.getMarkers();
        // Ten markers: the device pin plus the nine branches.
        // withoutAFixNothingIsMeasuredFromNowhere sees nine when there is no fix.
        assertEquals(10, pins.size());
        // The device pin is added first, so it is index 0.
        assertEquals(R.drawable.current_location_icon, pins.get(0).getIcon().getResourceId());
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(9f, map.getCameraPosition().zoom, 0f);
        // One brand can have several branches, so pins are told apart by title and latitude; promo
        // and plain icons differ between branches of the same brand.
        assertEquals(R.drawable.gold_pin_promo, pin(pins, "Bean There Coffee", 33.8966).getIcon().getResourceId());
        assertEquals(R.drawable.gold_pin, pin(pins, "Bean There Coffee", 33.8886).getIcon().getResourceId());
        assertEquals(R.drawable.blue_pin_promo, pin(pins, "Olive Grove Bistro", 25.0800).getIcon().getResourceId());
        assertEquals(R.drawable.blue_pin, pin(pins, "Olive Grove Bistro", 25.1972).getIcon().getResourceId());

        Host.tap("aboutMapIcon", -1);
        assertTrue(Host.find("overlayLayout").isShown());
        Host.tap("closeMapIcon", -1);
        assertFalse(Host.find("overlayLayout").isShown());

        // Robolectric draws no map to tap, so the registered info-window listener is called
        // directly with the chosen marker.
        map.getOnInfoWindowClickListener().onInfoWindowClick(pin(pins, "Olive Grove Bistro", 25.0800));
        Host.settle(1500);
        assertTrue(Host.current() instanceof DetailsActivity);
        assertTrue(middle() instanceof BrandInfoFragment);
    }

    @Test
    public void otherBranchesListTheBrandsBranchesAndARowOpensItsMap() {
        locationOn();
        login();
        openMerchant(1); // Crust & Crumb Bakery, Bliss Street
        Host.tap("contactbutton2", -1);
        Host.settle(300);
        clickItem(string(R.string.otherbranches));
        Host.settle(1500);
        assertTrue(middle() instanceof OtherBranchesFragment);
        // This list has no header, so its count is the brand's two branches and row 0 is the first
        // branch.
        assertEquals(2, ((ListView) Host.find("list")).getAdapter().getCount());
        assertTrue(Host.dump(), Host.dump().contains("brandlocation: Main Road, Baabda"));

        Host.tap("list", 0);
        Host.settle(1000);
        assertTrue(middle() instanceof MeritsMapFragment);
        GoogleMap map = map();
        Marker baabda = pin(map.getMarkers(), "Crust & Crumb Bakery", 33.8339);
        // The map opened from a branch row centres on that branch rather than on the device.
        assertEquals(33.8339, map.getCameraPosition().target.latitude, 1e-6);
        assertNotNull(baabda);
    }

    @Test
    public void aboutMerchantShowsItsStoryLinksEventsAndPhones() throws Exception {
        locationOn();
        login();
        openMerchant(1); // Crust & Crumb Bakery: Facebook only, an event, two phone numbers
        assertEquals("Crust & Crumb Bakery", text("merchantName"));
        assertEquals("Bakes fresh every morning", text("merchantNote"));
        assertTrue(text("merchantDesc").startsWith("Sourdough, cakes and brunch boxes."));
        assertTrue(Host.find("fbLogo").isShown());
        assertFalse(Host.find("igLogo").isShown() || Host.find("twLogo").isShown());

        // The logo starts a view intent for the brand's page, and after settling the server has
        // logged an analytics hit of type "fb".
        Host.tap("fbLogo", -1);
        assertEquals("https://facebook.example/crustandcrumb", shadowOf(app()).getNextStartedActivity().getDataString());
        Host.settle(800);
        assertEquals("fb", server.analytics().get(server.analytics().size() - 1).getString("type"));

        assertEquals("Kids bake day: decorate your own cupcakes.", text("addCalendar"));
        Host.tap("calendarImage", -1);
        // The calendar icon first asks for confirmation; button1 is the dialog's positive button,
        // and idle lets the edit intent start.
        Host.tap("button1", -1);
        idle();
        Intent calendar = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(calendar.getStringExtra(CalendarContract.Events.TITLE), "Kids bake day: decorate your own cupcakes.");
        Host.settle(800);
        JSONObject hit = server.analytics().get(server.analytics().size() - 1);
        assertEquals("calendar", hit.getString("type"));
        // The analytics hit carries the brand id as a string.
        assertEquals("2", hit.getString("brandid"));

        Host.tap("contactbutton2", -1);
        Host.settle(300);
        // The "call us" item opens the phone list; tapping the second number starts an ACTION_CALL
        // intent with a tel: URI.
        clickItem(string(R.string.callus));
        Host.settle(300);
        assertEquals("+961 5 450 200", text("phonenum1"));
        Host.tap("phonenum2", -1);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+961 3 450 201", call.getDataString());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void withoutAFixNothingIsMeasuredFromNowhere() {
        shadowOf(locations).setLocationEnabled(false);
        login();
        // button2 declines the enable-location prompt, so the app keeps going without any fix.
        Host.tap("button2", -1);
        Host.tap("mapbutton", -1);
        Host.settle(2000);
        // Without a fix there is no device pin, and no pin is placed at latitude and longitude 0,
        // 0.
        assertEquals(9, map().getMarkers().size()); // the branches, no device pin at 0, 0
        Host.current().onBackPressed();
        Host.settle(500);

        Host.tap("tabshopping");
        // No adapter at all means the list was never filled from a missing position.
        assertEquals(null, list().getAdapter()); // no branches measured from 0, 0
    }

    @Test
    public void currentLocationAfterAChosenPlaceSearchesAroundTheDeviceAgain() {
        locationOn();
        login();
        Host.tap("tabshopping");
        Host.tap("advancedsearch");
        Host.tap("locationbutton");
        choose("countryspinner", "United Arab Emirates");
        Host.tap("editbutton", -1);
        Host.settle(800);
        // Only a country was chosen, so the location line shows just the country.
        assertEquals("United Arab Emirates", text("locationvalue"));

        Host.tap("locationbutton");
        // Going back to the current location geocodes the device fix again, so the line returns to
        // the fixed locality and country.
        Host.tap("currentlocationbutton", -1);
        Host.settle(2000);
        assertEquals("Beirut, Lebanon", text("locationvalue"));
        search();
        // A search around the device this way lists 5 branches, with the nearby branch's distance
        // still measured from LAT/LNG.
        assertEquals(5, list().getAdapter().getCount() - list().getHeaderViewsCount());
        assertTrue(Host.dump(), Host.dump().contains("address: Bliss Street, Hamra\n  details: Bakes fresh every morning\n"
                + "  offer: Double points on weekend brunch boxes\n  distanceText: 0.13 km"));
    }

    @Test
    public void theShoppingMapPinsTheListedBranchesAndOpensTheirMerchant() {
        locationOn();
        login();
        Host.tap("tabshopping");
        Host.tap("mapbutton");
        List<Marker> pins = map().getMarkers();
        // The shopping map pins the same ten markers: the device and nine branches.
        assertEquals(10, pins.size());
        map().getOnInfoWindowClickListener().onInfoWindowClick(pin(pins, "Sandpiper Spa", 24.4990));
        Host.settle(1500);
        // From the shopping map, an info-window click opens the merchant's about page rather than
        // brand info.
        assertTrue(middle() instanceof AboutMerchantFragment);
        assertEquals("Sandpiper Spa", text("merchantName"));
    }

    @Test
    public void callUsOnceThePhoneIsAllowed() {
        locationOn();
        login();
        openMerchant(1); // Crust & Crumb Bakery: two phone numbers
        // The permission is withdrawn after the merchant has opened, so only the call-us step has
        // to ask for it.
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        Host.tap("contactbutton2", -1);
        Host.settle(300);
        clickItem(string(R.string.callus));
        // The activity's last permission request is answered by hand: grant it, then deliver the
        // result with code 0, which is PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest asked = shadowOf(Host.current()).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        Host.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        Host.settle(300);
        assertEquals("+961 5 450 200", text("phonenum1"));
    }

    @Test
    public void cachedEventsAreListedOnce() {
        locationOn();
        login();
        // The first visit caches the brand info; the second visit builds from that cache.
        openMerchant(1); // Crust & Crumb Bakery: one event; its brand info is cached now
        Host.back();
        openMerchant(1);
        // One event should give one row; a second row would mean the cached events were added
        // twice.
        assertEquals(1, ((ViewGroup) Host.find("eventLayout")).getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, including posted UI work and map
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        // Stamped with the current wall-clock time, so the fix carries a fresh time each time it
        // is built.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Location on, with a last known fix. */
    private void locationOn() {
        shadowOf(locations).setLocationEnabled(true);
        // The last known fix lets the app get a position at once, with no simulateLocation needed.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
    }

    /** From the start screen, logs the seed user in. */
    private static void login() {
        Host.login();
        // Every test needs the main screen, so a failed login stops the test here.
        assertTrue(Host.current() instanceof MainActivity);
    }

    private static String string(int id) {
        return app().getString(id);
    }


    @SuppressWarnings("unchecked")
    private <T> T cached(String key) {
        // The caller picks T; if the cached object is of another type, the ClassCastException
        // appears at the caller's assignment.
        return (T) Cacher.get().getSerializable(key, Policy.Factory.AlwaysUseCache());
    }

    private static ListView list() {
        return (ListView) Host.find("list");
    }

    private static Fragment middle() {
        // Each screen shows its current fragment in middleContentFrame; the cast fails if the
        // current activity is not a FragmentActivity.
        return ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.middleContentFrame);
    }

    /** Shopping, then the nearby row (1 is the first branch, after the list header). */
    private static void openMerchant(int row) {
        Host.tap("tabshopping");
        // Row numbers count the list header, so row 1 is the first branch.
        Host.tap("list", row);
        Host.settle(1500);
        assertTrue(middle() instanceof AboutMerchantFragment);
    }

    /**
     * A pull on the list's top, as a finger does. Robolectric draws no frames, so the spinner's
     * animation never ends; its end hands on to the refresh listener, which is done here.
     */
    private static void pull() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) Host.find("swipe_container");
        long t = SystemClock.uptimeMillis();
        // Starts halfway across and 5 px below the list's top padding, where a pull-to-refresh
        // begins.
        float x = swipe.getWidth() / 2f, y = Host.find("list").getPaddingTop() + 5;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 60 px apart and 10 ms apart, drag the finger 600 px down, far enough to
        // trigger a refresh on release.
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 600, 0));
        assertTrue("refreshing", swipe.isRefreshing());
        // The listener is read from SwipeRefreshLayout's private mListener field, so this step
        // depends on that field's name in the support library.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Gives the refresh's server call and list update time to finish.
        Host.settle(1500);
    }

    /** The advanced-search row showing this text. */
    private static View row(String text) {
        ViewGroup parent = (ViewGroup) Host.find("parent");
        // Only the direct children of the "parent" view are scanned, and the first row whose text
        // view matches wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            TextView t = parent.getChildAt(i).findViewById(R.id.text);
            if (t != null && t.getText().toString().equals(text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The header's Search button of the advanced search. */
    private static void search() {
        View header = Host.current().findViewById(R.id.header);
        ArrayList<View> found = new ArrayList<>();
        // The header may hold more than one view with the Search text; only the one tagged "done"
        // is clicked.
        header.findViewsWithText(found, string(R.string.search), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if ("done".equals(v.getTag())) {
                v.performClick();
            }
        }
        // Settles even when no view was clicked, so a missing button shows up later as a wrong
        // result rather than here.
        Host.settle(1500);
    }

    private static Spinner spinner(String id) {
        return (Spinner) Host.find(id);
    }

    private static void choose(String id, String text) {
        Spinner s = spinner(id);
        // Each entry's view is built fresh with no convertView, and its first text is compared
        // with the wanted label.
        for (int i = 0; i < s.getCount(); i++) {
            if (label(s.getAdapter().getView(i, null, s)).equals(text)) {
                s.setSelection(i);
                // Choosing an entry can load the next spinner's entries, so the wait comes before
                // the next choice.
                Host.settle(1200);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + id);
    }

    /** The first text a row shows. */
    private static String label(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        // Depth-first over the children, returning the first non-empty text; a view with no text
        // anywhere gives "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = label(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                return t;
            }
        }
        return "";
    }

    /** Clicks the item with this label in the showing list dialog. */
    private static void clickItem(String label) {
        // Works on the most recently created alert dialog and clicks by the index whose label
        // matches.
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(label)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The map the current map fragment drew on. */
    private static GoogleMap map() {
        SupportMapFragment f = (SupportMapFragment) middle().getChildFragmentManager().findFragmentById(R.id.mapview);
        // A one-element array lets the lambda store the map, since it can only capture final
        // variables.
        GoogleMap[] map = new GoogleMap[1];
        f.getMapAsync(m -> map[0] = m);
        // The getMapAsync callback runs through the main looper, so idle runs it; if it never
        // runs, map() returns null.
        idle();
        return map[0];
    }

    private static Marker pin(List<Marker> pins, String title, double lat) {
        for (Marker m : pins) {
            // Matches both title and latitude to within 1e-6, because one brand's branches share a
            // title.
            if (title.equals(m.getTitle()) && Math.abs(m.getPosition().latitude - lat) < 1e-6) {
                return m;
            }
        }
        throw new AssertionError("no pin " + title + " at " + lat);
    }

    @Test
    public void aFixBeforeTheMapIsReadyPinsTheDeviceOnceTheMapLoads() {
        locationOn();
        login();
        Host.tap("mapbutton", -1);
        ((FragmentActivity) Host.current()).getSupportFragmentManager().executePendingTransactions();
        // Sent synchronously, so the receivers have handled it before the settle starts.
        LocalBroadcastManager.getInstance(app()).sendBroadcastSync(new Intent("location-received"));
        Host.settle(2000);
        int device = 0;
        for (Marker m : map().getMarkers()) {
            device += m.getIcon().getResourceId() == R.drawable.current_location_icon ? 1 : 0;
        }
        // Exactly one device pin: the early fix must be pinned once the map is ready, and not a
        // second time.
        assertEquals(1, device);
    }

    @Test
    public void leavingShoppingBeforeItsNearbyBranchesFailToLoadLeavesNoErrorBehind() {
        locationOn();
        login();
        // With no cache and no server, the nearby load can only fail.
        Cacher.get().delete("nearbybranches");
        server.stop(); // no connection
        Host.tap("tabshopping", -1);
        ((FragmentActivity) Host.current()).getSupportFragmentManager().executePendingTransactions();
        // Leaving for the loyalty tab before the failed load is handled; after settling the
        // loyalty fragment must still be showing.
        Host.tap("tabloyalty", -1);
        ((FragmentActivity) Host.current()).getSupportFragmentManager().executePendingTransactions();
        Host.settle(1500);
        assertTrue(middle() instanceof LoyaltyFragment);
    }

    @Test
    public void aNewCountryOffersNoneOfTheLastCountrysRegions() {
        locationOn();
        login();
        Host.tap("tabshopping");
        Host.tap("advancedsearch");
        Host.tap("locationbutton");
        // Lebanon's two regions plus the placeholder entry.
        assertEquals(3, spinner("regionspinner").getCount()); // Lebanon's two and the placeholder
        server.stop(); // the new country's regions don't come
        choose("countryspinner", "United Arab Emirates");
        // Once the server is stopped the new country's regions never load, and only the
        // placeholder remains.
        assertEquals(1, spinner("regionspinner").getCount());
    }

    @Test
    public void theFilterStillWorksWithABranchWithoutBrand() throws Exception {
        locationOn();
        login();
        Host.tap("tabshopping");
        ArrayList<Branch> branches = cached("nearbybranches");
        // A branch with just an id and an address and no brand is added to the cached list and
        // handed to the wrapped list adapter.
        branches.add(new Branch(new mobi.ixtevan.http.json.JSONObject("{\"id\":99,\"address\":\"Bliss Street, Hamra\"}")));
        ((BranchesListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter()).setBranches(branches);
        Host.type("searchtext", "bean");
        Host.settle(300);
        // The filter must still give the same 3 matches, with no failure caused by the brandless
        // branch.
        assertEquals(3, list().getAdapter().getCount() - list().getHeaderViewsCount());
    }
}
