/*
 * Drives the app's account jobs end to end under Robolectric: email login, registration,
 * validation by code, forgot password, account view and edit, change password, logout, and
 * behaviour when the country list fails. Each test launches the app, works its screens through
 * Host by view id names, and checks the current screen, the cached user, the session, and the
 * state of the LoyaltyServer that Host.server() gives each test. checksInOrder walks a form's
 * validation toasts step by step, and notInUrl checks that the listed fields never appeared in a
 * call's url params.
 */
package mobi.ixtevan.merits;

import static mobi.ixtevan.merits.Host.tap;
import static mobi.ixtevan.merits.Host.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.activity.ForgotPasswordActivity;
import mobi.ixtevan.merits.activity.LoginActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.server.LoyaltyServer;

/** The account jobs, each from the app's start through its screens and petitions against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Accounts the test server holds: USER logs in with PASS, and PENDING (with "Pending1!") is an
     * account still waiting for validation.
     */
    private static final String USER = "user@example.com", PASS = "Passw0rd!";
    private static final String PENDING = "pending@example.com";

    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    // ------------------------------------------------------------------ helpers

    private static void start() {
        Host.launch();
        // Gives the start sequence time to reach the login screen, which the helpers below work
        // on.
        Host.settle(2000);
    }

    private static void login(String email, String password) {
        Host.type("etemail", email);
        Host.type("etpassword", password);
        Host.tap("loginbutton");
    }


    private static boolean shown(String id) {
        // isShown is true only when the view and all its ancestors are visible, so it tells which
        // step of a form is showing.
        return Host.find(id).isShown();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String prompt() {
        // Message of the most recent alert dialog; fails if no dialog was shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Class<?> screen() {
        return Host.current().getClass();
    }

    private static User cachedUser() {
        // Reads "user" from the cache without going to the network; null when no user is cached,
        // as after logout or a failed login.
        return (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
    }

    /** Taps each [field, value, expected toast] in turn: the field gets the value, then tapping the button shows the toast. */
    private static void checksInOrder(String button, Object[][] steps) {
        for (Object[] step : steps) {
            // A null field taps the button without typing; typed values stay in place, so each
            // step adds to the ones before it.
            if (step[0] != null) Host.type((String) step[0], (String) step[1]);
            // Cleared first, so a toast left from an earlier step cannot pass for this step's
            // message.
            ShadowToast.reset();
            Host.tap(button, -1);
            Host.settle(100);
            // Example from the login checks: empty form gives enteremail; with "a@b" the next
            // complaint is enterpassword; with password "x" it is entervalidemail, so presence
            // checks come before the email format check.
            assertEquals("after " + step[0] + "=" + step[1], str((Integer) step[2]), toast());
        }
    }

    /** Picks a photo on the showing form: the chooser, then the camera app. */
    private static File takePhoto() throws Exception {
        // Granting the permissions up front avoids a permission prompt, so the image tap goes
        // straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tap("image", -1);
        tap("camera");
        // The file the camera step produced, compared later with what the server stored.
        return Host.photo();
    }

    /** Opens the register form from the login screen and fills it (country by spinner position), terms accepted. */
    private static void fillRegister(String email, String phone, int country) {
        tap("registerloginbutton");
        Host.type("etfirstname", "Sami");
        Host.type("etlastname", "Khoury");
        Host.type("etmobilenumber", phone);
        Host.type("etemail", email);
        Host.type("etpassword", "Secret12");
        Host.type("etconfirmpassword", "Secret12");
        ((Spinner) Host.find("codespinner")).setSelection(country);
        Host.tap("agreechecbox", -1);
        Host.settle(100);
    }

    private static void logout() {
        Host.tap("logoutbutton", -1);
        Host.settle(200);
        // Confirms the logout dialog with its positive button.
        tap("button1");
    }

    /** path was called, and never with these params in its url. */
    private void notInUrl(String path, String... names) throws Exception {
        int calls = 0;
        for (JSONObject r : server.requests()) {
            // Only calls to the given path are checked; url_params is searched for each name as a
            // quoted JSON string.
            if (!r.getString("path").equals(path)) continue;
            calls++;
            for (String name : names) assertFalse(path + " " + r, r.getJSONArray("url_params").toString().contains("\"" + name + "\""));
        }
        // At least one call is required, so a flow that never reached the path cannot pass.
        assertTrue(path + " called", calls > 0);
    }

    private static byte[] download(String url) throws Exception {
        // Fetches the stored image from the url the server returned, to compare its bytes with the
        // photo taken.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ------------------------------------------------------------------ 1. email login

    @Test
    public void emailLoginCachesUserKeepsSessionRegistersPushAndOpensMain() throws Exception {
        start();
        login(USER, PASS);
        assertEquals(MainActivity.class, screen());
        assertEquals("Lina", cachedUser().getProfile().getFname());
        // The session user id must be the seeded account's, 101.
        assertEquals("101", FooSession.getUserid());
        // the session from X-Session is one the server knows: the push registration is tied to the user
        JSONObject push = server.pushRegistrations().get(0);
        // The push registration carries user 101, which needs the session from the login reply.
        assertEquals(101, push.getInt("user_id"));
        assertEquals(1, push.getInt("activated"));
        // Login credentials must not appear in the login call's url params.
        notInUrl("auth/login", "username", "password");
    }

    @Test
    public void loginChecksRunInOrderAndWrongPasswordStaysSilently() throws Exception {
        start();
        checksInOrder("loginbutton", new Object[][] {
                {null, null, R.string.enteremail},
                {"etemail", "a@b", R.string.enterpassword},
                {"etpassword", "x", R.string.entervalidemail},
        });
        // A wrong password leaves the app on the login screen with no user cached; no assertion is
        // made on a message.
        login(USER, "wrong");
        assertEquals(LoginActivity.class, screen());
        assertNull(cachedUser());
    }

    // ------------------------------------------------------------------ 2. register

    @Test
    public void registerWithCameraPhotoUploadsItAndLogsIn() throws Exception {
        start();
        fillRegister("sami@example.com", "71999888", 0);
        File photo = takePhoto();
        tap("registerbutton");
        assertEquals(MainActivity.class, screen());
        JSONObject stored = server.user("sami@example.com");
        // Spinner position 0 is stored as country_id 1.
        assertEquals(1, stored.getJSONObject("profile").getInt("country_id"));
        // The uploaded photo's bytes must match the server's copy exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(stored.getJSONObject("profile").getString("image")));
        assertEquals(stored.getInt("id"), cachedUser().getId());
        // The password must not travel in the register call's url params.
        notInUrl("auth/register", "password");
    }

    @Test
    public void registerChecksRunInOrder() throws Exception {
        start();
        tap("registerloginbutton");
        // Order of the register checks: names, number presence, email presence and format, then
        // phone length ("123" fails only after a valid email), password, confirmation,
        // letters-and-numbers rule, match, and finally accepting the terms.
        checksInOrder("registerbutton", new Object[][] {
                {null, null, R.string.missingfirstname},
                {"etfirstname", "Sami", R.string.missinglastname},
                {"etlastname", "Khoury", R.string.missingnumber},
                {"etmobilenumber", "123", R.string.enteremail},
                {"etemail", "sami@", R.string.entervalidemail},
                {"etemail", "sami@example.com", R.string.alertphonelength},
                {"etmobilenumber", "71999888", R.string.enterpassword},
                {"etpassword", "abc", R.string.missingconfirmpass},
                {"etconfirmpassword", "abd", R.string.alertpasswordnumberletters},
                {"etpassword", "abcdef", R.string.passwordmismatch},
                {"etconfirmpassword", "abcdef", R.string.acceptterms},
        });
        // None of the failed checks may have created the account.
        assertNull(server.user("sami@example.com"));
    }

    @Test
    public void registerReplySelectsResetCodeForTakenEmailAndValidationForCountryThatValidates() throws Exception {
        start();
        // USER's email is already taken, so the reply switches the form to entering a reset code
        // without a resend option.
        fillRegister(USER, "71999888", 0);
        tap("registerbutton");
        assertTrue(shown("etcode"));
        assertFalse("reset mode offers no resend", shown("resendcode"));
        Host.type("etcode", server.lastCode(USER));
        tap("nextbutton");
        // The correct code leads to the new password step, shown by the confirm field.
        assertTrue("on to the new password step", shown("etconfirmpassword"));

        start();
        // Position 1 with a matching number gives the validation mode: a resend option, and an
        // account stored inactive.
        fillRegister("uae@example.com", "501999888", 1);
        tap("registerbutton");
        assertTrue(shown("etcode"));
        assertTrue("validation mode offers resend", shown("resendcode"));
        assertEquals(0, server.user("uae@example.com").getInt("active"));
    }

    // ------------------------------------------------------------------ 3. validate by code

    @Test
    public void accountToValidateResendsBySmsAndEmailThenCodeOpensMain() throws Exception {
        start();
        login(PENDING, "Pending1!");
        assertEquals(LoginActivity.class, screen());
        assertTrue(shown("etcode"));
        tap("resendcode");
        tap("smsbutton");
        // The email code path must have been called twice during this flow.
        assertEquals(2, server.requests().stream().filter(r -> r.optString("path").equals("auth/request-email-code")).count());
        Host.type("etcode", server.lastCode(PENDING));
        tap("nextbutton");
        assertEquals(MainActivity.class, screen());
        assertEquals(1, server.user(PENDING).getInt("active"));
        // The cached user is active after validation, which is what the next start's splash relies
        // on.
        assertTrue("the next start's splash opens MainActivity for an active cached user", cachedUser().isActive());
    }

    @Test
    public void registerWithExistingPhoneVerifiesBySmsAndMovesTheAccount() throws Exception {
        start();
        // The number 70123456 belongs to USER's account, so the reply asks for an SMS code instead
        // of registering anew.
        fillRegister("lina.new@example.com", "70123456", 0);
        tap("registerbutton");
        assertEquals(str(R.string.entersmscode), text("enter"));
        Host.type("etcode", server.lastCode("lina.new@example.com"));
        tap("nextbutton");
        assertEquals(MainActivity.class, screen());
        JSONObject moved = server.user("lina.new@example.com");
        // The existing account (id 101) now carries the new email and password while keeping its
        // date of birth, and the old email no longer exists.
        assertEquals(101, moved.getInt("id"));
        assertEquals("Secret12", moved.getString("password"));
        assertEquals("1990-03-14", moved.getJSONObject("profile").getString("dob"));
        assertNull(server.user(USER));
        // Neither the password nor the code may appear in UpdateProfile's url params.
        notInUrl("auth/UpdateProfile", "password", "code");
    }

    // ------------------------------------------------------------------ 4. forgot password

    @Test
    public void forgotPasswordInThreeStepsThenNewPasswordLogsIn() throws Exception {
        start();
        tap("forgotpassword");
        assertEquals(ForgotPasswordActivity.class, screen());
        Host.type("etemail", USER);
        // Three steps: email, then the emailed code, then the new password twice.
        tap("nextbutton");
        Host.type("etcode", server.lastCode(USER));
        tap("nextbutton");
        Host.type("etpassword", "Fresh123");
        Host.type("etconfirmpassword", "Fresh123");
        tap("nextbutton");
        assertEquals(LoginActivity.class, screen());
        login(USER, "Fresh123");
        assertEquals(MainActivity.class, screen());
        // The code and the new password must stay out of the url params of both code calls.
        notInUrl("auth/check-code", "code");
        notInUrl("auth/submit-code", "code", "password");
    }

    @Test
    public void forgotPasswordChecksAndWrongCodeStaysOnCodeScreen() throws Exception {
        start();
        tap("forgotpassword");
        checksInOrder("nextbutton", new Object[][] {
                {null, null, R.string.enteremail},
                {"etemail", "user@", R.string.entervalidemail},
        });
        Host.type("etemail", USER);
        tap("nextbutton");
        checksInOrder("nextbutton", new Object[][] {{null, null, R.string.entercode}});
        // "0" is a wrong code, so the code field stays shown.
        Host.type("etcode", "0");
        tap("nextbutton");
        assertTrue("a wrong code stays", shown("etcode"));
        Host.type("etcode", server.lastCode(USER));
        tap("nextbutton");
        // Here the mismatch check comes before the letters-and-numbers check, unlike on the
        // register form.
        checksInOrder("nextbutton", new Object[][] {
                {null, null, R.string.enterpassword},
                {"etpassword", "abc", R.string.missingconfirmpass},
                {"etconfirmpassword", "abd", R.string.passwordmismatch},
                {"etconfirmpassword", "abc", R.string.alertpasswordnumberletters},
        });
        // The password on the server is unchanged after the failed steps.
        assertEquals(PASS, server.user(USER).getString("password"));
    }

    // ------------------------------------------------------------------ 5. account view and edit

    @Test
    public void accountShowsProfileAndSavesEditWithNewPhotoAfterPrompt() throws Exception {
        start();
        login(USER, PASS);
        tap("accountbutton");
        assertEquals("Lina", text("etfirstname"));
        assertEquals(USER, text("etemail"));
        // The date of birth is shown as dd-MM-yyyy while the server keeps yyyy-MM-dd: 1990-03-14
        // is shown as 14-03-1990.
        assertEquals("14-03-1990", text("dobtext"));
        tap("editbutton");
        Host.type("etfirstname", "Lena");
        File photo = takePhoto();
        tap("editbutton");
        // Saving a changed form asks first; button1 confirms.
        assertEquals(str(R.string.alertsaveinfo), prompt());
        tap("button1");
        assertEquals(MainActivity.class, screen());
        JSONObject profile = server.user(USER).getJSONObject("profile");
        assertEquals("Lena", profile.getString("fname"));
        // Saving a changed name must keep the date of birth in the server's format.
        assertEquals("1990-03-14", profile.getString("dob"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(profile.getString("image")));
        assertEquals("Lena", cachedUser().getProfile().getFname());
    }

    @Test
    public void accountPromptsOnlyOnChangeEvenAfterChangePasswordAndNoDiscards() throws Exception {
        start();
        login(USER, PASS);
        tap("accountbutton");
        tap("editbutton");
        // Entering and leaving edit mode without a change saves without a prompt and restores the
        // button's label.
        tap("editbutton");
        assertEquals("no change, no prompt", str(R.string.edit), text("editbutton"));
        tap("changepasswordbutton");
        // Visiting change password and going back does not count as a change to the profile.
        Host.current().onBackPressed();
        Host.settle(500);
        tap("editbutton");
        Host.type("etlastname", "Other");
        Host.current().onBackPressed();
        Host.settle(500);
        assertEquals(str(R.string.alertsaveinfo), prompt());
        // button2 discards the edit: the app returns to the main screen and the last name on the
        // server stays "Haddad".
        tap("button2");
        assertEquals(MainActivity.class, screen());
        assertEquals("Haddad", server.user(USER).getJSONObject("profile").getString("lname"));
    }

    // ------------------------------------------------------------------ 6. change password

    @Test
    public void changePasswordThenOnlyTheNewPasswordLogsIn() throws Exception {
        start();
        login(USER, PASS);
        tap("accountbutton");
        tap("changepasswordbutton");
        Host.type("etoldpassword", PASS);
        Host.type("etpassword", "Changed9");
        Host.type("etconfirmpassword", "Changed9");
        tap("submitbutton");
        assertEquals(str(R.string.success), toast());
        // After a successful change the app is back on the account screen.
        assertTrue("back on the account screen", shown("etfirstname"));
        Host.current().onBackPressed();
        Host.settle(500);
        logout();
        // The old password no longer logs in, so the app stays on the login screen.
        login(USER, PASS);
        assertEquals(LoginActivity.class, screen());
        login(USER, "Changed9");
        assertEquals(MainActivity.class, screen());
        // Neither the old nor the new password may appear in the change-password call's url
        // params.
        notInUrl("auth/change-password", "old", "new");
    }

    @Test
    public void changePasswordChecksRunInOrderAndWrongOldPasswordChangesNothing() throws Exception {
        start();
        login(USER, PASS);
        tap("accountbutton");
        tap("changepasswordbutton");
        // The wrong old password "nope" still gives enterpassword because the new password is
        // empty.
        checksInOrder("submitbutton", new Object[][] {
                {null, null, R.string.enterpassword},
                {"etoldpassword", "nope", R.string.enterpassword},
                {"etpassword", "abc", R.string.missingconfirmpass},
                {"etconfirmpassword", "abd", R.string.passwordmismatch},
                {"etconfirmpassword", "abc", R.string.alertpasswordnumberletters},
        });
        Host.type("etpassword", "Changed9");
        Host.type("etconfirmpassword", "Changed9");
        tap("submitbutton");
        assertTrue("stays on the form", shown("etoldpassword"));
        // The wrong old password leaves the stored password unchanged.
        assertEquals(PASS, server.user(USER).getString("password"));
    }

    // ------------------------------------------------------------------ 7. logout

    @Test
    public void logoutFromSideMenuClearsCacheAndSessionAndShowsLogin() throws Exception {
        start();
        login(USER, PASS);
        logout();
        assertEquals(LoginActivity.class, screen());
        assertNull(cachedUser());
        assertNull(FooSession.getSession());
        // After logout the push registration is sent again with user id 0.
        assertEquals("push registered again without a user", 0, server.pushRegistrations().get(0).getInt("user_id"));
    }

    @Test
    public void serverThatNoLongerKnowsTheSessionForcesLogout() throws Exception {
        start();
        login(USER, PASS);
        tap("accountbutton");
        tap("changepasswordbutton");
        // A fresh server is taken mid-session; it does not know the logged-in session, so the next
        // call must force a logout.
        server = Host.server();
        Host.type("etoldpassword", PASS);
        Host.type("etpassword", "Changed9");
        Host.type("etconfirmpassword", "Changed9");
        tap("submitbutton");
        assertEquals(LoginActivity.class, screen());
        assertNull(cachedUser());
        assertNull(FooSession.getSession());
    }

    // ------------------------------------------------------------------ country list and country

    /** A port where nothing listens: the requests made meanwhile fail as without a network. */
    private static final String NO_SERVER = "http://127.0.0.1:1/api/v1/";

    @Test
    public void accountEditIsSavedInTheProfilesCountryWhenTheCountryListFailed() throws Exception {
        start();
        login(USER, PASS);
        // While the account screen opens, requests go to the port where nothing listens, so its
        // country list fails; the real server is restored before editing.
        FooPetition.setServer(NO_SERVER);
        tap("accountbutton");
        FooPetition.setServer(server.url());
        tap("editbutton");
        Host.type("etfirstname", "Lena");
        tap("editbutton");
        tap("button1");
        JSONObject profile = server.user(USER).getJSONObject("profile");
        assertEquals("Lena", profile.getString("fname"));
        // With no country list, the save keeps the profile's own country, id 1.
        assertEquals(1, profile.getInt("country_id"));
    }

    @Test
    public void accountPromptsForAChangedCountryAndSavesIt() throws Exception {
        start();
        login(USER, PASS);
        tap("accountbutton");
        tap("editbutton");
        ((Spinner) Host.find("codespinner")).setSelection(1); // United Arab Emirates
        // Position 1 is stored as country_id 2 once the save is confirmed.
        Host.settle(100);
        tap("editbutton");
        assertEquals(str(R.string.alertsaveinfo), prompt());
        tap("button1");
        assertEquals(2, server.user(USER).getJSONObject("profile").getInt("country_id"));
    }

    @Test
    public void registerWithoutTheCountryListSaysSoAndSendsNothing() throws Exception {
        start();
        // The country list requested while the register form is filled fails; the real server is
        // restored before submitting.
        FooPetition.setServer(NO_SERVER);
        fillRegister("sami@example.com", "71999888", 0);
        FooPetition.setServer(server.url());
        ShadowToast.reset();
        Host.tap("registerbutton", -1);
        Host.settle(500);
        // Submitting without the list shows the connection message, and no account is created.
        assertEquals(str(R.string.alertconnectionnotavailable), toast());
        assertNull(server.user("sami@example.com"));
    }
}
