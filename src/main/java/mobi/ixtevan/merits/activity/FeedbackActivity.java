/*
 * Hosts FeedbackFragment, built from the url extra, in the middle frame. The fragment is made only
 * on a fresh start, and a missing extra reaches newInstance as null.
 */
package mobi.ixtevan.merits.activity;

import android.content.Intent;
import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.FeedbackFragment;

public class FeedbackActivity extends BaseFragmentActivity {

	public static final String EXTRA_URL = "url";

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);

		Intent intent = FeedbackActivity.this.getIntent();

		if (savedInstanceState == null)
			super.replaceMiddleFragment(
					FeedbackFragment.newInstance(intent.getStringExtra(EXTRA_URL)),
					false);
	}

	@Override
	public void GUI(Bundle savedInstanceState) {

	}
}
