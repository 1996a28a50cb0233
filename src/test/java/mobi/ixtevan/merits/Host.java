package mobi.ixtevan.merits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.messaging.RemoteMessage;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.server.LoyaltyServer;

/**
 * Plays Android's part for the app under Robolectric: launches the manifest's LAUNCHER activity,
 * starts the activities the app asks for and hands their results back, answers for the scanner,
 * the camera app and Firebase push, and drives the screen (tap, type, back, wait, dump).
 * The start command runs it with commands read from standard input; the tests drive it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** A start for a result: the activity that asked, with its request code and intent. */
    private record Request(Activity caller, int code, Intent intent) { }

    /** What each activity of the stack was started for, and the last request that went outside the app. */
    private static final Map<Activity, Request> askers = new HashMap<>();
    private static Request outside;

    /** The activities of the stack that are paused and stopped, beneath another or finishing. */
    private static final Set<Activity> stopped = new HashSet<>();

    private static LoyaltyServer server;

    /**
     * A fresh replacement server for a test, which the running app is pointed at (the app's own
     * setting, merits.server, is read when the application starts).
     */
    public static LoyaltyServer server() {
        if (server != null) {
            server.stop();
        }
        try {
            server = new LoyaltyServer(0).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("merits.server", server.url());
        FooPetition.setServer(server.url());
        return server;
    }

    /**
     * Forgets the process-wide singletons that the app keeps from its first Application, so the
     * next test starts as a fresh process does.
     */
    public static void reset() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("merits.server");
        FooPetition.mAppContext = null;
        mobi.ixtevan.merits.activity.MainActivity.isMap = false;
        // The old screens stay registered with the local broadcasts, which outlive a test.
        for (String c : new String[]{"mobi.ixtevan.merits.Session", "mobi.ixtevan.framework.Framework",
                "android.support.v4.content.LocalBroadcastManager#mInstance"}) {
            try {
                String[] cf = (c + "#instance").split("#");
                java.lang.reflect.Field f = Class.forName(cf[0]).getDeclaredField(cf[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        stack.clear();
        askers.clear();
        stopped.clear();
        outside = null;
    }

    public static void main(String[] args) throws Exception {
        LoyaltyServer server = new LoyaltyServer(0);
        server.start();
        System.setProperty("merits.server", server.url());
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // As on a device where the user has allowed each permission the manifest asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        launch();
        settle(2500);
        System.out.println(dump());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": current().onBackPressed(); break;
                    case "wait": settle(Long.parseLong(w[1])); break;
                    case "dump": break;
                    case "scan": scan(w[1]); break;
                    case "photo": photo(); break;
                    case "push": push(line.trim().substring(5)); break;
                    default: System.out.println("commands: tap ID [ROW], type ID TEXT, back, wait MS, scan CODE|cancel, photo, "
                            + "push message=TEXT;t=TYPE;id=BRANDID;tid=TRANSACTIONID, dump, quit");
                }
            } catch (RuntimeException | IOException e) {
                System.out.println("! " + e);
            }
            settle(1000);
            System.out.println(dump());
        }
    }

    /** Starts the LAUNCHER activity of the manifest, as Android does. */
    public static Activity launch() {
        stack.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        start(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        return current();
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the app's background work for about ms milliseconds. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity caller = current();
                ShadowActivity.IntentForResult asked = null;
                // Robolectric logs every start in a second list too, with its request code (-1 without).
                while (caller != null && (asked = shadowOf(caller).getNextStartedActivityForResult()) != null && asked.intent != next) { }
                Request request = asked != null && asked.requestCode >= 0 ? new Request(caller, asked.requestCode, next) : null;
                if (next.getComponent() != null) {
                    if (caller != null && stopped.add(caller)) {
                        stack.get(stack.size() - 1).pause().stop();
                    }
                    start(next);
                    askers.put(current(), request);
                } else if (request != null) {
                    outside = request;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity done = stack.get(i).get();
                if (done.isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    if (!stopped.remove(done)) {
                        gone.pause().stop();
                    }
                    gone.destroy();
                    Request request = askers.remove(done);
                    if (request != null) {
                        shadowOf(request.caller()).callOnActivityResult(request.code(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    if (top && current() != null && !current().isFinishing() && stopped.remove(current())) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner answers as zxing does, with the code read or (for "cancel") none, and closes. */
    public static void scan(String code) {
        if (code.equals("cancel")) {
            current().setResult(Activity.RESULT_CANCELED);
        } else {
            current().setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        }
        current().finish();
        settle(1500);
    }

    /** The camera app writes a small picture into the file the last capture request names, and answers it. */
    public static File photo() throws IOException {
        Intent capture = outside == null ? null : outside.intent();
        if (capture == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            throw new IllegalStateException("no picture was asked for");
        }
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(outside.caller()).callOnActivityResult(outside.code(), Activity.RESULT_OK, null);
        outside = null;
        settle(1500);
        return file;
    }

    /** A push message ("message=TEXT;t=TYPE;id=BRANDID;tid=TRANSACTIONID") as Firebase hands it to the app. */
    public static void push(String fields) {
        Map<String, String> data = new HashMap<>();
        for (String field : fields.split(";")) {
            String[] kv = field.split("=", 2);
            data.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Robolectric.setupService(PushService.class).onMessageReceived(new RemoteMessage(data));
        settle(1500);
    }

    public static Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The last dialog still showing over the current activity. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == current()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with this id name, in the showing dialog first, then in the current activity. */
    public static View find(String name) {
        Activity a = current();
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) {
            id = a.getResources().getIdentifier(name, "id", "android");
        }
        View v = null;
        if (dialog() != null) {
            v = dialog().getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            v = a.getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return v;
    }

    public static void tap(String name, int row) {
        View v = find(name);
        if (row >= 0 && v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        } else {
            v.performClick();
        }
    }

    /** From the start screen, logs the seed user in. */
    public static void login() {
        launch();
        settle(2500);
        type("etemail", "user@example.com");
        type("etpassword", "Passw0rd!");
        tap("loginbutton", -1);
        settle(3000);
    }

    /** Taps the view, then lets the app work for a moment. */
    public static void tap(String name) {
        tap(name, -1);
        settle(1500);
    }

    public static void back() {
        current().onBackPressed();
        settle(1000);
    }

    public static String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    public static void type(String name, String text) {
        ((TextView) find(name)).setText(text);
    }

    /** The current activity's name, then each visible text (of the showing dialog too). */
    public static String dump() {
        StringBuilder out = new StringBuilder("== ").append(current() == null ? "-" : current().getClass().getSimpleName()).append('\n');
        if (current() != null) {
            texts(current().getWindow().getDecorView(), out);
        }
        if (dialog() != null) {
            out.append("-- dialog\n");
            texts(dialog().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t.length() > 0 || hint != null) {
                String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                out.append("  ").append(id).append(": ").append(t.length() > 0 ? t : "[" + hint + "]").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
