/*
 * Checks under Robolectric that a start with no cached user reaches the login screen, that each
 * listed activity builds through its lifecycle, and that every layout whose resource name starts
 * with fragment_ inflates. The activity and layout checks catch each failure, record it with a
 * trace shortened by trace, and keep going. They then assert once at the end, so one run reports
 * every broken screen. Activities that need extras get them from small JSON fixtures that share
 * the BRAND string. A last test checks that the header puts a custom middle view in place of the
 * title.
 */
package mobi.ixtevan.merits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.merits.activity.*;

/** Start-up routing, and every manifest activity and fragment layout opening without a fault. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Embedded in the branch and news fixtures too, so every fixture refers to brand id 7, which
     * also matches the branch's brand_id.
     */
    private static final String BRAND = "{\"id\":7,\"name\":\"Cafe\",\"loyalty_set_id\":\"3\",\"point_rate\":\"1\"}";

    @Test
    public void noCachedUserSplashLeadsToLoginWithEmailAndPassword() {
        // Removing any cached user is the precondition for the splash to route to login; the
        // settle gives it time to move on before the current screen is checked.
        Cacher.get().delete("user");
        Host.launch();
        Host.settle(2500);
        assertEquals(LoginActivity.class, Host.current().getClass());
        // Each field must be an EditText and actually shown, not merely present in the layout.
        for (String id : new String[] {"etemail", "etpassword"}) {
            View v = Host.find(id);
            assertTrue(id + " is an EditText", v instanceof EditText);
            assertTrue(id + " is shown", v.isShown());
        }
    }

    @Test
    public void everyManifestActivityOpens() throws Exception {
        // A user with a full profile is cached before any activity opens, so screens that read
        // "user" from the cache find one.
        Cacher.get().setSerializable("user", new User(new JSONObject(
                "{\"id\":1,\"client_id\":1,\"app_id\":1,\"active\":1,\"email\":\"a@b.co\",\"lastlogin\":\"2024-01-01\","
                        + "\"profile\":{\"title\":\"Mr\",\"fname\":\"Al\",\"lname\":\"Bo\",\"phone\":\"123\",\"dob\":\"1990-01-01\","
                        + "\"image\":\"\",\"country_id\":1,\"fullname\":\"Al Bo\",\"country_code\":\"961\"}}")));
        Brand brand = new Brand(new JSONObject(BRAND));
        Branch branch = new Branch(new JSONObject("{\"id\":2,\"brand_id\":7,\"lat\":33.9,\"lng\":35.5,\"brand\":" + BRAND + "}"));
        // A 4x4 PNG made in memory gives ImageViewerActivity real image bytes for its "picture"
        // extra.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        List<Intent> intents = new ArrayList<>();
        // These activities are started with a bare intent and no extras.
        for (Class<?> c : new Class<?>[] {SplashActivity.class, LoginActivity.class, MainLoginActivity.class,
                MainActivity.class, AccountActivity.class, AboutActivity.class, AdvancedSearchActivity.class,
                ForgotPasswordActivity.class, InboxActivity.class, SettingsActivity.class, CapturePortraitActivity.class}) {
            intents.add(intent(c));
        }
        // DetailsActivity is opened twice, once with a brand and once with a branch, so both entry
        // paths are covered.
        intents.add(intent(DetailsActivity.class).putExtra("brand", brand));
        intents.add(intent(DetailsActivity.class).putExtra("branch", branch));
        intents.add(intent(FeedbackActivity.class).putExtra("url", "http://127.0.0.1:9/feedback"));
        intents.add(intent(SettingsDetailsActivity.class).putExtra("page_name", "terms").putExtra("page_title", "Terms"));
        // The News object goes under the key "brand", next to the picture bytes.
        intents.add(intent(ImageViewerActivity.class).putExtra("picture", png.toByteArray())
                .putExtra("brand", new News(new JSONObject("{\"id\":1,\"description\":\"Hi\",\"brand\":" + BRAND + "}"))));

        List<String> failures = new ArrayList<>();
        for (Intent i : intents) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
                // setup() drives the activity through create, start and resume, so faults in any
                // of them are caught.
                Robolectric.buildActivity(type, i).setup();
            } catch (Throwable t) {
                // The extras are part of the entry, so the two DetailsActivity runs can be told
                // apart.
                failures.add(i.getComponent().getShortClassName() + " " + i.getExtras() + ": " + trace(t));
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void everyFragmentLayoutInflates() throws Exception {
        Activity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // The parent is passed with attachToRoot false, so layout params resolve against a
        // FrameLayout without adding any view to it.
        FrameLayout parent = new FrameLayout(host);
        List<String> failures = new ArrayList<>();
        int count = 0;
        // R.layout holds one static int per layout, so reflection lists them all and the prefix
        // selects the fragment layouts.
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("fragment_")) {
                count++;
                try {
                    LayoutInflater.from(host).inflate(f.getInt(null), parent, false);
                } catch (Throwable t) {
                    failures.add(f.getName() + ": " + trace(t));
                }
            }
        }
        // Guards against a pass with nothing checked if no layout matches the prefix.
        assertTrue("fragment layouts found", count > 0);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The exception chain with the first frames, enough to say where it happened. */
    private static String trace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        String[] lines = w.toString().split("\n");
        StringBuilder out = new StringBuilder();
        for (String l : lines) {
            // Keeps every non-frame line (messages and Caused by), every frame from the app's own
            // packages, and other frames only until 400 characters have been collected. For
            // example, once library frames fill the first 400 characters, later library frames are
            // dropped but app frames still appear.
            if (!l.startsWith("\tat ") || l.contains("mobi.ixtevan") || out.length() < 400) {
                out.append(l).append('\n');
            }
        }
        // The cap of 3000 characters keeps one failure from swamping the joined message.
        return out.length() > 3000 ? out.substring(0, 3000) : out.toString();
    }

    @Test
    public void headerShowsACustomMiddleViewInPlaceOfTheTitle() {
        mobi.ixtevan.merits.base.BaseActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View custom = new View(login);
        login.getHeader().setCustomMiddleView(custom);
        // The custom view must end up inside middlecustomview, which must be visible while the
        // title is gone.
        assertEquals(login.findViewById(R.id.middlecustomview), custom.getParent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.middlecustomview).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.title).getVisibility());
    }
}
