/*
 * Tests that each dialog kind calls its caller back once per button, passing the dialog id and any
 * text typed into it. Callbacks from a host activity and from a parent fragment are recorded into
 * one shared list as short strings such as "yes abcd 3". Each test reads the newest entry after a
 * click. Every show and every click is followed by idling the main looper, so queued fragment
 * transactions and callbacks have run before anything is checked.
 */
package mobi.ixtevan.dialogs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.merits.Host;
import mobi.ixtevan.merits.R;

/** Each dialog kind calls its caller (activity or parent fragment) back on each button, with the id and the typed values. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Static because the Recorder default methods have no instance to hold state. It is cleared in
     * setUp, so each test sees only its own callbacks.
     */
    static final List<String> got = new ArrayList<>();

    /** Records every callback of every dialog kind; the activity and the fragment callers share it. */
    public interface Recorder extends FragmentYesNoDialog.Callback, FragmentListDialog.Callback,
            FragmentInputDialog.Callback, FragmentFormDialog.Callback {
        /**
         * Each entry is the callback kind, then any text or list (ArrayList.toString), then the
         * id, all joined by single spaces; an empty text therefore leaves two spaces in a row.
         */
        default void onCancel(int id) { got.add("cancel " + id); }
        default void onYes(int id) { got.add("yes " + id); }
        default void onNo(int id) { got.add("no " + id); }
        default void onSelectedItem(int pos, int id) { got.add("item " + pos + " " + id); }
        default void onYes(String text, int id) { got.add("yes " + text + " " + id); }
        default void onNo(String text, int id) { got.add("no " + text + " " + id); }
        default void onCancel(String text, int id) { got.add("cancel " + text + " " + id); }
        default void onYes(ArrayList<String> texts, int id) { got.add("yes " + texts + " " + id); }
        default void onNo(ArrayList<String> texts, int id) { got.add("no " + texts + " " + id); }
        default void onCancel(ArrayList<String> texts, int id) { got.add("cancel " + texts + " " + id); }
    }

    /**
     * Host for dialogs built with true as the first builder argument; as a Recorder it adds every
     * callback it receives to got.
     */
    public static class CallerActivity extends FragmentActivity implements Recorder {
    }

    /**
     * Parent used by the last test, where dialogs are built with false and shown through its child
     * fragment manager.
     */
    public static class CallerFragment extends Fragment implements Recorder {
    }

    private CallerActivity activity;

    @Before
    public void setUp() {
        got.clear();
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs at once.
        activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static AlertDialog shown() {
        // buildAndShow only queues a fragment transaction; idling runs it, so the latest alert
        // dialog is the one just built rather than an earlier one or null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String press(AlertDialog d, int button) {
        // Idling after the click lets any callback posted by the button run. The method then
        // returns the newest entry, so it throws when nothing has been recorded yet.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(got.size() - 1);
    }

    private static String typeAndPress(AlertDialog d, int button, String... texts) {
        // A single text typed into a dialog that has android.R.id.text1 goes to that input field;
        // otherwise text i goes to view id i + 2, so "a", "b" fill ids 2 and 3.
        for (int i = 0; i < texts.length; i++) {
            // The input dialog's field is android:id/text1, the form's fields are 2, 3, ...
            ((EditText) d.findViewById(texts.length == 1 && d.findViewById(android.R.id.text1) != null ? android.R.id.text1 : i + 2)).setText(texts[i]);
        }
        return press(d, button);
    }

    @Test
    public void plainAndYesNoDialogsCallBackEachButton() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Builder(true, 1) with a title and only a cancel label; the check below shows that cancel
        // is the neutral button and that R.string.cancel reads "Cancel".
        new FragmentDialog.Builder(true, 1).setTitle(R.string.errorreporting_title).setCancel(R.string.cancel).buildAndShow(fm);
        AlertDialog d = shown();
        assertEquals("Cancel", d.getButton(BUTTON_NEUTRAL).getText().toString());
        assertEquals("cancel 1", press(d, BUTTON_NEUTRAL));

        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        String[] expected = {"yes 2", "no 2", "cancel 2"};
        // A fresh dialog is built for every press. i chooses the button and its expected record,
        // for example i = 1 presses negative and expects "no 2". The resource and string builders
        // must call back the same way.
        for (int i = 0; i < 3; i++) {
            new FragmentYesNoDialog.Builder(true, 2).setYes(R.string.yes).setNo(R.string.no).setCancel(R.string.cancel).buildAndShow(fm);
            assertEquals(expected[i], press(shown(), buttons[i]));
            new FragmentYesNoDialog.BuilderString(true, 2).setYes("Y").setNo("N").setCancel("C").buildAndShow(fm);
            d = shown();
            assertEquals("Y", d.getButton(BUTTON_POSITIVE).getText().toString());
            assertEquals(expected[i], press(d, buttons[i]));
        }
    }

    @Test
    public void inputAndFormDialogsHandBackTheTypedTexts() {
        FragmentManager fm = activity.getSupportFragmentManager();
        new FragmentInputDialog.BuilderString(true, 3).setMaxLength(4).setYes("OK").setNo("No").setCancel("Cancel").buildAndShow(fm);
        // setMaxLength(4) cuts the typed "abcdef" to "abcd" before it is passed to onYes.
        assertEquals("yes abcd 3", typeAndPress(shown(), BUTTON_POSITIVE, "abcdef"));
        new FragmentInputDialog.Builder(true, 3).setYes(R.string.yes).setNo(R.string.no).setCancel(R.string.cancel).buildAndShow(fm);
        assertEquals("no x 3", typeAndPress(shown(), BUTTON_NEGATIVE, "x"));
        new FragmentInputDialog.BuilderString(true, 3).setYes("OK").setCancel("Cancel").buildAndShow(fm);
        // Nothing is typed, so onCancel receives an empty text and the record reads "cancel  3".
        assertEquals("cancel  3", press(shown(), BUTTON_NEUTRAL));

        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        String[] expected = {"yes [a, b] 4", "no [a, b] 4", "cancel [a, b] 4"};
        for (int i = 0; i < 3; i++) {
            // Two form items give two fields, ids 2 and 3, returned in order as [a, b] whichever
            // button is pressed.
            new FragmentFormDialog.Builder(true, 4).addFormItem(new FragmentFormDialog.FormItem())
                    .addFormItem(new FragmentFormDialog.FormItem()).setYes("OK").setNo("No").setCancel("Cancel").buildAndShow(fm);
            assertEquals(expected[i], typeAndPress(shown(), buttons[i], "a", "b"));
        }
    }

    @Test
    public void listDialogReportsTheTappedRowOrCancel() {
        FragmentManager fm = activity.getSupportFragmentManager();
        new FragmentListDialog.BuilderString<String>(true, 5).setItems(new ArrayList<>(Arrays.asList("a", "b", "c")))
                .setSelection(2).setCancel("Cancel").buildAndShow(fm);
        AlertDialog d = shown();
        ListView list = (ListView) d.findViewById(android.R.id.list);
        // setSelection(2) checks the third row when the list is shown.
        assertEquals(2, list.getCheckedItemPosition());
        // A tap on row 1 calls onSelectedItem with position 1 and the dialog id 5.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("item 1 5", got.get(got.size() - 1));

        new FragmentListDialog.Builder<String>(true, 5).setItems(new ArrayList<>(Arrays.asList("a"))).setCancel(R.string.cancel).buildAndShow(fm);
        assertEquals("cancel 5", press(shown(), BUTTON_NEUTRAL));
    }

    @Test
    public void dialogsShownByAFragmentCallTheFragmentBack() {
        CallerFragment fragment = new CallerFragment();
        // commitNow attaches the fragment at once, so its child fragment manager is usable on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "caller").commitNow();
        FragmentManager fm = fragment.getChildFragmentManager();
        new FragmentYesNoDialog.BuilderString(false, 6).setYes("Y").buildAndShow(fm);
        assertEquals("yes 6", press(shown(), BUTTON_POSITIVE));
        new FragmentInputDialog.BuilderString(false, 7).setNo("N").buildAndShow(fm);
        assertEquals("no t 7", typeAndPress(shown(), BUTTON_NEGATIVE, "t"));
        new FragmentFormDialog.Builder(false, 8).addFormItem(new FragmentFormDialog.FormItem()).setCancel("C").buildAndShow(fm);
        assertEquals("cancel [f] 8", typeAndPress(shown(), BUTTON_NEUTRAL, "f"));
        new FragmentListDialog.BuilderString<String>(false, 9).setItems(new ArrayList<>(Arrays.asList("a", "b"))).buildAndShow(fm);
        ListView list = (ListView) shown().findViewById(android.R.id.list);
        // The list is read without idling the looper, so this check expects the tap's callback to
        // be recorded during the click itself.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("item 0 9", got.get(got.size() - 1));
        new FragmentDialog.BuilderString(false, 10).setCancel("C").buildAndShow(fm);
        assertEquals("cancel 10", press(shown(), BUTTON_NEUTRAL));
    }
}
