/*
 * Runs alongside an HTTP inquiry on behalf of a screen. It shows a loading overlay when the
 * request starts and hides it when a result or error comes back. It then passes the result to the
 * overridable onSuccessfull and onFailed hooks. A server-supplied action is shown as a dialog
 * first, an authorization failure wipes the local session and logs the user out, and other
 * failures show a connection error. The chained setters choose silence, the overlay, its message
 * and whether the screen is finished or backed out of after an error, so they belong before the
 * request starts.
 */
package mobi.ixtevan.merits.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.Action;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.utils.S;

public class PetitionListener implements InquiryListener<String> {

    /**
     * Overlay feature used as the loader unless setLoaderFeatureId picks another; only this one
     * receives the custom loading message.
     */
    public static int DEFAULT_LOADER_FEATURE_ID = R.id.feature_overlay_loader;

    private Activity mActivity;
    private Fragment mFragment;

    /**
     * When both error flags are set, end() finishes the activity and ignores backOnError.
     */
    private boolean finishOnError = false;
    private boolean backOnError = false;
    /**
     * When true the overlay is never shown, though hideLoader still runs.
     */
    private boolean silent;
    private int feature_id = DEFAULT_LOADER_FEATURE_ID;
    private String loadingMessage;

    /**
     * Both handlers are created without an explicit looper, so they post to the constructing
     * thread's looper; the listener must be built on a thread that has one, normally the main
     * thread.
     */
    private Handler mHandler;
    private Handler mDialogHandler;


    /**
     * Hook given the parsed handler after a successful request, run on the handler's thread and
     * only after any action dialog is dismissed; empty by default.
     */
    public void onSuccessfull(Object result) {
    }

    /**
     * Hook for request errors and for server failures that reach the default branch; it is not
     * called for BadRequestException, NotAuthorizedException or failures that carry an action.
     */
    public void onFailed() {
    }

    public PetitionListener(Activity activity) {
        mActivity = activity;
        mHandler = new Handler();
        mDialogHandler = new Handler();
    }

    /**
     * The fragment is used only to drop results once it is no longer added.
     */
    public PetitionListener(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;

        mHandler = new Handler();
        mDialogHandler = new Handler();
    }

    protected Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onRequestStart(Inquiry<String> mInquiry) {
        showLoader();
    }


    @Override
    public void onRequestDone(Inquiry<String> mInquiry, TalabParser<String> result) {
        // Results arriving after the activity starts finishing or the fragment detaches are
        // dropped, loader hide included, so no dialog is built on a dead window.
        if (mActivity == null || mActivity.isFinishing() || (mFragment != null && !mFragment.isAdded())) {
            return;
        }

        hideLoader();

        // The parser is expected to be a BaseHandler; any other type fails this cast.
        final BaseHandler handler = (BaseHandler) result;
        if (handler.isSuccess()) {
            // Success handling is posted rather than run inline, so the hooks run after this
            // callback returns.
            post(new Runnable() {
                public void run() {
                    // With a server action, its title and message are shown and onSuccessfull
                    // waits for that dialog to be dismissed.
                    if (handler.doAction()) {
                        Action action = handler.getAction();
                        showMessageDialog(action.title, action.message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onSuccessfull(result);
                            }
                        });
                    } else {
                        onSuccessfull(result);
                    }
                }
            });
        } else {
            // A failed request with an action only shows the action dialog; onFailed is not
            // called.
            if (handler.doAction()) {
                Action action = handler.getAction();
                showMessageDialog(action.title, action.message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            } else {
                String error = handler.getException();
                // The branch is chosen by the exception name the server reported.
                switch (error) {
                    // Bad requests end here silently, with no dialog and no hook.
                    case "BadRequestException":
                        break;
                    case "NotAuthorizedException":
                        // The Facebook SDK session is closed only when a current access token
                        // exists; any exception is swallowed so the local logout still proceeds.
                        try {
                            if (S.prefs.isFacebookLogin(mActivity)) {
                                if (AccessToken.getCurrentAccessToken() != null)
                                    LoginManager.getInstance().logOut();
                            }
                        } catch (Exception e) {
                        }
                        // Preferences, the static session and user id, the cached user and the
                        // whole cache are reset before the activity logs out.
                        S.prefs.setTutorial(mActivity, false);
                        S.prefs.setFacebookLogin(mActivity, false);
                        MainActivity.isMap = false;
                        FooSession.setSession(null);
                        FooSession.setUserid(null);
                        Cacher.get().delete("user");
                        Cacher.get().empty();
                        Session.get().setTempUser(null);
                        // The push token is registered again after the reset; a null or empty
                        // token skips this, and failures are swallowed.
                        try {
                            String token = FirebaseInstanceId.getInstance().getToken();
                            if (token != null && !token.equals("")) {
                                PushService.register(mActivity, token);
                            }
                        } catch (Exception e) {
                        }
                        // Only activities extending BaseActivity get the logout call.
                        if (mActivity instanceof BaseActivity) {
                            ((BaseActivity) mActivity).logout();
                        }
                        break;
                    default:
                        onFailed();
                        // Any other exception calls onFailed, then shows the connection dialog;
                        // end() is attached to its dismissal only when an error flag is set.
                        showMessageDialog(mActivity.getString(R.string.error_connection), mActivity.getString(R.string.no_connection_alert), finishOnError || backOnError ? new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                end();
                            }
                        } : null);

                }
            }
        }
    }

    @Override
    public void onRequestError(Inquiry<String> mInquiry) {
        // Transport errors show no dialog: the loader is hidden, onFailed runs and end() may
        // finish or back out of the screen.
        if (mActivity != null && mActivity.isFinishing()) {
            return;
        }

        hideLoader();

        onFailed();
        end();
    }


    private void showLoader() {
        if (!silent) {
            FeatureActivityOverlay feature = (FeatureActivityOverlay) Foo.get(feature_id);
            if (feature != null && mActivity != null) {
                // The custom message is written only into the default overlay's text view, and it
                // stays for later requests until resetLoadingMessage.
                if (feature_id == DEFAULT_LOADER_FEATURE_ID && loadingMessage != null) {
                    TextView textView = (TextView) feature.getOverlay(mActivity).findViewById(R.id.textView1);
                    if (textView != null) {
                        textView.setText(loadingMessage);
                    }
                }
                feature.showOverlay(mActivity);
            }
        }
    }

    private void hideLoader() {
        // Hiding does not check silent, so it also runs for silent listeners.
        FeatureActivityOverlay feature = ((FeatureActivityOverlay) Foo.get(feature_id));
        if (feature != null && mActivity != null) {
            feature.hideOverlay(mActivity);

        }
    }

    /**
     * Finishing or going back is posted, so it waits for work already queued on the handler.
     */
    private void end() {
        if (finishOnError) {
            post(new Runnable() {
                public void run() {
                    mActivity.finish();
                }
            });
        } else if (backOnError) {
            post(new Runnable() {
                public void run() {
                    mActivity.onBackPressed();
                }
            });
        }
    }

    /**
     * The dialog is built later on the dialog handler's thread, from the activity. Its single OK
     * button just dismisses it, which fires the given listener when one is passed.
     */
    public void showMessageDialog(final String title, final String message, final DialogInterface.OnDismissListener listener) {

        mDialogHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                if (listener != null) {
                    alertDialog.setOnDismissListener(listener);
                }
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }


    /**
     * Each setter returns this for chaining and affects only callbacks that come later.
     */
    public PetitionListener setFinishOnError(boolean finish) {
        finishOnError = finish;
        return this;
    }

    public PetitionListener setBackOnError(boolean finish) {
        backOnError = finish;
        return this;
    }

    public PetitionListener setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public PetitionListener setLoaderFeatureId(int featureId) {
        this.feature_id = featureId;
        return this;
    }

    public PetitionListener setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
        return this;
    }

    public PetitionListener resetLoadingMessage() {
        this.loadingMessage = null;
        return this;
    }


}
