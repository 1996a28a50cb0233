/*
 * Base for the app's activities, setting up each screen in a fixed order in onCreate: preGUI
 * (which registers the push token), the subclass layout, the framework create hook, optional
 * header wrapping, then GUI and postGUI. Lifecycle events are forwarded to the Foo.Activity hooks,
 * and the class offers loader show and hide, message dialogs posted to the main thread, and logout
 * to the login screen. While resumed it registers a receiver for the "mobi.ixtevan.merits"
 * broadcast. That receiver shows the pushed message in a dialog, consumes the ordered broadcast
 * and notifies local listeners.
 */
package mobi.ixtevan.merits.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.merits.Manifest;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.activity.LoginActivity;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public abstract class BaseActivity extends FragmentActivity{

    /**
     * The activity itself serves as context, so dialogs built from it attach to this activity's
     * window.
     */
    protected Context mContext = this;
    /**
     * Both handlers are created in onCreate on the main thread, so showMessageDialog called before
     * onCreate would hit a null mDialogHandler.
     */
    private Handler mHandler, mDialogHandler;
    // Wraps the header layout, if the activity has one
    private CustomHeader header;

    /**
     * Called after the layout is set and the header is wrapped, so implementations can find views
     * and use getHeader.
     */
    public abstract void GUI(Bundle savedInstanceState);
    /**
     * Returns the layout resource id that onCreate passes to setContentView.
     */
    public abstract int getContentView(Bundle savedInstanceState);

    /**
     * Null when the layout has no R.id.header view, and BaseFragment dereferences it when
     * changeHeader is true.
     */
    public CustomHeader getHeader() {
        return header;
    }


    /**
     * Posting to a handler made on the main thread lets any thread call this, because the dialog
     * is always built and shown on the main thread's queue.
     */
    public void showMessageDialog(final String title, final String message, final DialogInterface.OnDismissListener listener) {
        mDialogHandler.post(new Runnable() {

            @Override
            public void run() {
                AlertDialog alertDialog;
                alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                // A given listener fires on every dismissal, including the one from the OK button.
                if (listener != null) {
                    alertDialog.setOnDismissListener(listener);

                }
                // The neutral OK button only dismisses, so any follow-up work belongs in the
                // dismiss listener.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();


                            }
                        });
                alertDialog.show();

            }
        });

    }

    //register the Firebase push token with the push server
    protected void getPushAndDeviceID(){

        // Any exception from getting the token or registering it is logged and swallowed, so
        // activity creation goes on without push, and a null or empty token skips registration.
        try {
            String token= FirebaseInstanceId.getInstance().getToken();
            if(token!=null&&!token.equals("")) {
                PushService.register(mContext, token);
            }
        }catch (Exception e){
            Log.w("Marta","Register push failed",e);
        }
        // 24*60*60*1000 = 86,400,000 ms, one day; only when more time than that has passed since
        // the stored last push update is a verbose line logged.
        long lastTime=S.prefs.getLastPushUpdate(mContext);
        if (System.currentTimeMillis()-lastTime >24*60*60*1000){
            Log.v("Marta","Register push");

        }
    }

    /**
     * The loader overlay is looked up in the framework registry by its resource id and hidden for
     * this activity.
     */
    public void hideLoader(){

        FeatureActivityOverlay overlay= (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
        overlay.hideOverlay(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so a loader still showing is cleared when the user
        // goes back.
        hideLoader();
    }

    public void showLoader(){
        FeatureActivityOverlay overlay= (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
        overlay.showOverlay(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mDialogHandler = new Handler();
        // preGUI runs before the layout exists, so it must not look up views.
        preGUI(savedInstanceState);
        setContentView(getContentView(savedInstanceState));
        Foo.Activity.onCreate(this, savedInstanceState);

        // The header wraps only layouts that contain R.id.header; otherwise it stays null.
        if (findViewById(R.id.header) != null) {
            header = new CustomHeader((RelativeLayout) findViewById(R.id.header), mContext);
        }

        GUI(savedInstanceState);
        postGUI(savedInstanceState);

    }

    public void postGUI(Bundle savedInstanceState) {
    }

    public void preGUI(Bundle savedInstanceState) {
        getPushAndDeviceID();

    }

    public void logout(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so the login screen becomes its only
        // activity and back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        Foo.Activity.onPause(this);
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(notificationsReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("mobi.ixtevan.merits");
        // Priority 2 makes this receiver run before lower-priority receivers of the ordered
        // broadcast, which lets abortBroadcast withhold it from them.
        filter.setPriority(2);
        // Only the app's own PushService sends this: other apps can't reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 the not-exported flag is unavailable, so delivery is limited to
            // senders holding the app's C2D_MESSAGE permission.
            registerReceiver(notificationsReceiver, filter, Manifest.permission.C2D_MESSAGE, null);
        }

        Foo.Activity.onResume(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Foo.Activity.onStart(this);
    }

    @Override
    protected void onStop() {
        // Framework hooks are told before super, mirroring onStart, which tells them after super.
        Foo.Activity.onStop(this);
        super.onStop();
    }

    /**
     * Turns a pushed message into a dialog titled with the app name, using the message extra as
     * its text.
     */
    final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle( getString(R.string.app_name));
            builder.setMessage(intent.getStringExtra("message"));
            builder.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Tapping OK asks local listeners to reload configuration through a
                    // "refresh-config" broadcast.
                    Intent intent = new Intent("refresh-config");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            builder.show();
            // Marks the ordered broadcast as consumed, so lower-priority receivers don't also show
            // it while this activity is resumed.
            abortBroadcast();

            // Sent as soon as the message arrives, before the user taps OK.
            Intent intentnotification = new Intent("notification-got");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentnotification);
        }
    };

}
