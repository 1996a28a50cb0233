/*
 * Shows the about page text and a contact menu. The text is read from the cache first and fetched
 * from the server again each time the data is loaded. Without cached text the request shows the
 * loading overlay; with it the request runs silently while the cached text is displayed. Fetched
 * text is written back to the cache, and whichever of the request callback or GUI runs last fills
 * the text view. The header gets a title and a back view, and the contact button opens a menu to
 * email or open the website.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.GetPageHandler;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class AboutFragment extends BaseFragment {


    private TextView textview;
    private RelativeLayout contactusbutton;
    /**
     * Used both as the requested page and inside the cache key, giving settings-about.
     */
    private String name = "about";
    private String text;

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
        getData();
    }

    private void getData() {
        // AlwaysUseCache returns whatever is stored; null means nothing was cached yet.
        text = (String) Cacher.get().getSerializable("settings-" + name, Policy.Factory.AlwaysUseCache());
        p = Petition.getPage(mContext, name, "application/json");

        // The listener choice only decides whether the loader is visible; both update and re-cache
        // the text the same way.
        if (text == null) {
            p.setListener(new PetitionListener(getBaseActivity(), this) {

                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    GetPageHandler handle = (GetPageHandler) result;
                    setText(handle);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK),
                            null);
                    alert.show();


                }
            });
        } else {
            p.setListener(new PetitionSilentListener(getBaseActivity(), this) {

                @Override
                public void onSuccessfull(Object result) {
                    super.onSuccessfull(result);
                    GetPageHandler handle = (GetPageHandler) result;
                    setText(handle);
                }

                @Override
                public void onFailed() {
                    super.onFailed();
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
                    alert.setPositiveButton(getResources().getString(R.string.OK),
                            null);
                    alert.show();


                }
            });
        }
        // The request runs even when cached text exists, so the cache is refreshed on every load.
        p.run();
    }

    /**
     * The cache is overwritten with the new content first; the view is updated only if GUI has
     * already bound it.
     */
    private void setText(GetPageHandler handle) {
        text = handle.content;
        Cacher.get().setSerializable("settings-" + name, text);
        if (textview != null && text != null) {
            textview.setText(text);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // Text obtained before the views exist is applied here; later results go through setText.
        textview = (TextView) findViewById(R.id.text);
        contactusbutton = (RelativeLayout) findViewById(R.id.contactbutton);
        setViewListener(contactusbutton);
        if (textview != null && text != null) {
            textview.setText(text);
        }
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_about;
    }

    @Override
    protected void prepareHeader(CustomHeader mHeaderCustom) {
        mHeaderCustom.setTitle(getResources().getString(R.string.about));

        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The left view is wired to this fragment's click handling.
        View leftView = layoutInflater.inflate(R.layout.header_back_left, null);
        mHeaderCustom.setCustomLeftView(leftView);
        setViewListener(leftView);

        mHeaderCustom.show();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.contactbutton:
                openContactDialog();
                break;
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;
        }
    }

    private void openContactDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);


        // The item order fixes the indices used below: 0 sends an email, 1 opens the website.
        builder.setItems(new CharSequence[]{getResources().getString(R.string.emailus), getResources().getString(R.string.visitourwebsite)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item

                switch (which) {
                    case 0:
                        sendMail();
                        break;
                    case 1:
                        openWebsite();
                        break;
                    default:
                        break;
                }
            }
        });

        builder.create().show();

    }

    private void sendMail() {

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, "contact@loyalty-app.example");
        intent.setData(Uri.parse("mailto:contact@loyalty-app.example"));

        startActivity(Intent.createChooser(intent, getResources().getString(R.string.sendemail)));
    }

    private void openWebsite() {
        String url = "https://www.loyalty-app.example";
        // ACTION_VIEW on the web address lets the system pick an app, normally a browser.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
