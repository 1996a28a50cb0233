/*
 * Runs as a Robolectric test that shows a program using the framework library and prints what each
 * part returns. It shows five dialog kinds on a BaseActivity, clicks or types in each, and prints
 * the callbacks. It fills a ListView through a FooAdapter subclass and prints the rows. It then
 * runs a push registration petition against the Host server, waits in rounds for its listener, and
 * prints the result along with the registrations the server holds. The show-then-idle and
 * click-then-idle pattern keeps each callback line under the heading printed for its dialog.
 */
package mobi.ixtevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.dialogs.FragmentDialog;
import mobi.ixtevan.dialogs.FragmentFormDialog;
import mobi.ixtevan.dialogs.FragmentInputDialog;
import mobi.ixtevan.dialogs.FragmentListDialog;
import mobi.ixtevan.dialogs.FragmentYesNoDialog;
import mobi.ixtevan.framework.base.BaseActivity;
import mobi.ixtevan.framework.feature.push.FeaturePush;
import mobi.ixtevan.framework.feature.push.comm.PushPetition;
import mobi.ixtevan.framework.feature.push.comm.PushRegistrationHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.merits.Host;
import mobi.ixtevan.server.LoyaltyServer;
import mobi.ixtevan.ui.adapter.FooAdapter;

/**
 * How a program uses the framework library: the dialogs, FooAdapter and push registration.
 * Run it with {@code mvn -q test -Dtest=LibraryExample}; it prints what each part hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /** An activity of the calling program: it receives the callbacks of every dialog kind. */
    public static class ExampleActivity extends BaseActivity implements FragmentYesNoDialog.Callback,
            FragmentListDialog.Callback, FragmentInputDialog.Callback, FragmentFormDialog.Callback {

        /**
         * BaseActivity takes its layout from getContentView; android.R.layout.list_content
         * supplies the ListView with id android.R.id.list that part 2 looks up. GUI adds nothing.
         */
        @Override public int getContentView(Bundle savedInstanceState) { return android.R.layout.list_content; }
        @Override public void GUI(Bundle savedInstanceState) { }

        /**
         * Each callback prints one indented line, which appears under the heading printed by
         * showing for the dialog that triggered it.
         */
        @Override public void onCancel(int id) { System.out.println("  onCancel(" + id + ")"); }
        @Override public void onYes(int id) { System.out.println("  onYes(" + id + ")"); }
        @Override public void onNo(int id) { System.out.println("  onNo(" + id + ")"); }
        @Override public void onSelectedItem(int pos, int id) { System.out.println("  onSelectedItem(" + pos + ", " + id + ")"); }
        @Override public void onYes(String text, int id) { System.out.println("  onYes(\"" + text + "\", " + id + ")"); }
        @Override public void onNo(String text, int id) { System.out.println("  onNo(\"" + text + "\", " + id + ")"); }
        @Override public void onCancel(String text, int id) { System.out.println("  onCancel(\"" + text + "\", " + id + ")"); }
        @Override public void onYes(ArrayList<String> texts, int id) { System.out.println("  onYes(" + texts + ", " + id + ")"); }
        @Override public void onNo(ArrayList<String> texts, int id) { System.out.println("  onNo(" + texts + ", " + id + ")"); }
        @Override public void onCancel(ArrayList<String> texts, int id) { System.out.println("  onCancel(" + texts + ", " + id + ")"); }
    }

    /** A list adapter: one TextView holder per row. */
    static class FruitAdapter extends FooAdapter<String, TextView> {
        /**
         * Every row type uses the platform's single-line layout. Its android.R.id.text1 TextView
         * is the holder, and prepareHolder copies the item string into it.
         */
        FruitAdapter(ExampleActivity activity) { super(activity); }
        @Override protected int getLayout(int type) { return android.R.layout.simple_list_item_1; }
        @Override protected TextView createHolder(int type, View v) { return (TextView) v.findViewById(android.R.id.text1); }
        @Override protected void prepareHolder(TextView holder, String item, int type) { holder.setText(item); }
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    /** The dialog on screen, as the user sees it. */
    private static AlertDialog showing(String what) {
        // Runs the queued show transaction first, then prints the heading, so the heading precedes
        // the callback printed by the next click.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(what);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the dialog's callback run and print before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // The server is fetched before anything is shown; its url() becomes the push address in
        // part 3, and pushRegistrations() is printed at the end.
        LoyaltyServer server = Host.server();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        // 1. Dialogs: each is built from a builder (true: call the activity back) and an id.
        new FragmentDialog.BuilderString(true, 1).setTitle("Notice").setMessage("Saved.").setCancel("Close")
                .buildAndShow(activity.getSupportFragmentManager());
        // setCancel fills the neutral button, so pressing it prints onCancel(1).
        press(showing("FragmentDialog, Close pressed:"), DialogInterface.BUTTON_NEUTRAL);

        new FragmentYesNoDialog.BuilderString(true, 2).setYes("Yes").setNo("No").setTitle("Delete it?")
                .buildAndShow(activity.getSupportFragmentManager());
        // Prints onYes(2).
        press(showing("FragmentYesNoDialog, Yes pressed:"), DialogInterface.BUTTON_POSITIVE);

        new FragmentInputDialog.BuilderString(true, 3).setHint("Name").setYes("OK").setNo("Skip")
                .buildAndShow(activity.getSupportFragmentManager());
        AlertDialog input = showing("FragmentInputDialog, \"Ada\" typed, OK pressed:");
        ((EditText) input.findViewById(android.R.id.text1)).setText("Ada");
        // The input dialog's field is android.R.id.text1, so this prints onYes("Ada", 3).
        press(input, DialogInterface.BUTTON_POSITIVE);

        new FragmentListDialog.BuilderString<String>(true, 4).setItems(new ArrayList<>(Arrays.asList("Small", "Medium", "Large")))
                .setTitle("Size").buildAndShow(activity.getSupportFragmentManager());
        ListView sizes = (ListView) showing("FragmentListDialog, Medium tapped:").findViewById(android.R.id.list);
        // Tapping row 1, "Medium", prints onSelectedItem(1, 4) with no idle needed.
        sizes.performItemClick(sizes.getChildAt(1), 1, sizes.getItemIdAtPosition(1));

        // The second form item gets a hint; the first keeps its defaults.
        FragmentFormDialog.FormItem email = new FragmentFormDialog.FormItem();
        email.setHint("E-mail");
        new FragmentFormDialog.Builder(true, 5).addFormItem(new FragmentFormDialog.FormItem()).addFormItem(email)
                .setYes("Send").setCancel("Cancel").buildAndShow(activity.getSupportFragmentManager());
        AlertDialog form = showing("FragmentFormDialog, two fields filled, Send pressed:");
        ((EditText) form.findViewById(2)).setText("Ada");
        ((EditText) form.findViewById(3)).setText("ada@example.com");
        press(form, DialogInterface.BUTTON_POSITIVE);

        // 2. A list filled through FooAdapter.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        FruitAdapter adapter = new FruitAdapter(activity);
        list.setAdapter(adapter);
        // Items are added after the adapter is set, so the list gets them through the adapter
        // itself.
        adapter.addItems(new String[]{"apple", "banana", "cherry"});
        // An exact 480 by 800 measure and layout makes the ListView create its row views; without
        // this pass getChildCount could be 0 and no rows would print.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins the row texts with ", ", so this prints "apple, banana, cherry".
            rows.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
        System.out.println("FooAdapter rows: " + rows);

        // 3. Push: the FeaturePush settings say where to register and with which token.
        Cacher.of(FeaturePush.class).edit().putString("pushurl", server.url()).putString("token", "example-token").commit();
        // A one-element array lets the anonymous listener store the result while the local
        // reference stays final. It stays null until onRequestDone runs, which also ends the wait
        // loop.
        final PushRegistrationHandler[] done = new PushRegistrationHandler[1];
        // The push URL and token are committed before the petition is built and run.
        FooPetition petition = PushPetition.registerPush(activity);
        petition.setListener(new InquiryListener<String>() {
            @Override public void onRequestStart(Inquiry<String> inquiry) { }
            @Override public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> result) {
                // The result parser is cast to PushRegistrationHandler, which supplies the success
                // flag and device id.
                done[0] = (PushRegistrationHandler) result;
                // Later registrations send the device id the server gave.
                Cacher.of(FeaturePush.class).edit().putString("deviceid", done[0].getDeviceId()).commit();
            }
            // On an error done stays null, so the wait loop runs all of its rounds and the success
            // line is skipped.
            @Override public void onRequestError(Inquiry<String> inquiry) {
                System.out.println("PushPetition failed: " + inquiry.getTalab().getException());
            }
        });
        petition.run(); // FooPetition.run() adds the headers and sends; call it on the petition, not on setListener's Inquiry
        // Waits for at most 50 calls of Host.settle(100) and stops as soon as the listener has
        // stored a result.
        for (int i = 0; i < 50 && done[0] == null; i++) {
            Host.settle(100);
        }
        // Printed only when the request completed; either way, the server's stored registrations
        // are printed next.
        if (done[0] != null) {
            System.out.println("PushPetition: successful=" + done[0].isSuccessfull() + ", deviceid=" + done[0].getDeviceId());
        }
        System.out.println("server keeps: " + server.pushRegistrations());
    }
}
