/*
 * Shows the page at a URL passed in the arguments inside a WebView, with a loading overlay while
 * each page loads and a header with a title and a back view. preGUI reads the URL, and GUI
 * installs the WebView client and starts the load.
 */
package mobi.ixtevan.merits.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.utils.CustomHeader;

public class FeedbackFragment extends BaseFragment {
	
	private static final String PARAM_URL = "url";
	
	private WebView pagesWebView;
	private String url;

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		if(getArguments() != null){
			url = getArguments().getString(PARAM_URL);
		}
	}
	
	@Override
	public void GUI(Bundle savedInstanceState) {
		pagesWebView = (WebView) findViewById(R.id.pagesWebView);
		
		pagesWebView.setWebViewClient(new WebViewClient() {
			// Left empty, so load errors don't close the screen or show a message.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				// WebView callbacks can arrive after the fragment has left its activity, so the
				// overlay is touched only while getActivity() is non-null.
				if (getActivity() != null) ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).showOverlay(getActivity());
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (getActivity() != null) ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).hideOverlay(getActivity());
			}
		});
		pagesWebView.loadUrl(url);
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}
	
	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_settings_details;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbutton:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	public static BaseFragment newInstance(String url) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(PARAM_URL, url);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Returning false from shouldOverrideUrlLoading lets the WebView load followed links itself,
	 * and the overlay is toggled the same way as in the client set up in GUI.
	 */
	private class CallBack extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (getActivity() != null) ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).showOverlay(getActivity());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (getActivity() != null) ((FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader)).hideOverlay(getActivity());
		}
	}

	@Override
	protected void prepareHeader(CustomHeader mHeader) {
		//Set header title
		mHeader.setTitle(getString(R.string.feedback));
		//Left custom view
		LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View main = infl.inflate(R.layout.header_back_left, null);
		mHeader.setCustomLeftView(main);
		// The inflated back view sends clicks to onClick, where the back button id calls the
		// activity's onBackPressed.
		setViewListener(main);
		mHeader.show();
	}
}
