/*
 * Shows a server-hosted page in a WebView under a header that has the given title and a back
 * button. newInstance stores the page name and title, preGUI reads them back, and GUI loads a URL
 * built from the server base and the name. The inner WebViewClient shows a loading overlay while a
 * page loads and hides it when loading ends.
 */
package mobi.ixtevan.merits.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.utils.CustomHeader;

public class SettingsDetailsFragment extends BaseFragment {

    private static final String PARAM_TITLE = "title";
    private static final String PARAM_NAME = "name";

    private WebView pagesWebView;
    private String title;
    private String name;

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
        title = getArguments().getString(PARAM_TITLE);
        name = getArguments().getString(PARAM_NAME);
    }


    @Override
    public void GUI(Bundle bundle) {
        pagesWebView= (WebView) findViewById(R.id.pagesWebView);
        pagesWebView.setWebViewClient(new CallBack());
        // The name is appended to the query as given: a name of "terms" loads the server base
        // followed by "pages/get?name=terms".
        pagesWebView.loadUrl(FooPetition.getServer()+"pages/get?name="+name);

    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.fragment_settings_details;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {
        // The title comes from the arguments read in preGUI.
        header.setTitle(title);

        View left = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_back_left, null);
        header.setCustomLeftView(left);
        setViewListener(left);
        header.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                getActivity().onBackPressed();
                break;
        }
    }

    public static BaseFragment newInstance(String name,String title) {
        SettingsDetailsFragment fragment = new SettingsDetailsFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_NAME, name);
        args.putString(PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    // Shows the loading overlay while a page is loading
    private class CallBack extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link navigation inside this WebView instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // getActivity() returns null once the fragment is detached, so a late page event skips
            // the overlay.
            if (getActivity()!=null)
                ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).showOverlay(getActivity());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the overlay that onPageStarted showed, under the same check for a detached
            // fragment.
            if (getActivity()!=null)
                ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).hideOverlay(getActivity());
        }
    }

}
