/*
 * Shows a two-button alert dialog and routes each click back to whoever opened it. A builder
 * writes the button labels into the fragment's argument bundle. chance reads them back and wires
 * the positive and negative buttons. onYes or onNo then uses the stored caller flag to pick the
 * hosting activity or the parent fragment, and passes it the dialog's id so one listener can tell
 * several dialogs apart.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FragmentYesNoDialog extends FragmentDialog {
	/**
	 * Must be implemented by the activity or parent fragment that opens the dialog, because onYes
	 * and onNo cast that object to this type and the cast fails otherwise.
	 */
	public interface Callback extends FragmentDialog.Callback {
		public void onYes(int id);

		public void onNo(int id);
	}
	public static class BuilderString extends FragmentDialog.BuilderString{
		String yesText;
		String noText;
		public BuilderString(boolean caller, int id) {
			super(caller, id);
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			super.prepareBundle(args);
			args.putString(EXTRA_YES, yesText);
			args.putString(EXTRA_NO, noText);
			return args;
		}

		@Override
		public BuilderString setNo(String noText){
			this.noText = noText;
			return this;
		}

		@Override
		public BuilderString setYes(String yesText){
			this.yesText = yesText;
			return this;
		}
	}
	/**
	 * Older builder that stores string resource ids under the same keys as BuilderString; -1
	 * stands for a button that was not set.
	 */
	@Deprecated
	public static class Builder extends FragmentDialog.Builder {
		int yesId = -1;
		int noId = -1;

		public Builder(boolean caller, int id) {
			super(caller, id);
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			super.prepareBundle(args);
			args.putInt(EXTRA_YES, yesId);
			args.putInt(EXTRA_NO, noId);
			return args;
		}

		public Builder setNo(int noId) {
			this.noId = noId;
			return this;
		}

		public Builder setYes(int yesId) {
			this.yesId = yesId;
			return this;
		}
	}

	/**
	 * Keys are prefixed with this class's full name so they stay distinct from other entries in
	 * the same argument bundle.
	 */
	protected static final String EXTRA_YES = FragmentYesNoDialog.class.getName() + "y";
	protected static final String EXTRA_NO = FragmentYesNoDialog.class.getName() + "n";

	@Override
	protected void chance(AlertDialog.Builder builder) {
		super.chance(builder);
		String yes = getString(EXTRA_YES);
		String no = getString(EXTRA_NO);
		// A button is added only when its label is present, so a builder that never set one yields
		// a dialog without that button.
		if (yes != null)
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog,
						int which) {
					onYes();
				}
			});
		if (no != null)
			builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog,
						int which) {
					onNo();
				}
			});
	}

	@Override
	protected boolean isCallerActivity() {
		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}

	protected void onNo() {
		// True sends the answer to the activity and false to the parent fragment; either way the
		// id passed is the one read from EXTRA_ID.
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY))
			((Callback) getActivity()).onNo(getArguments().getInt(EXTRA_ID));
		else
			((Callback) getParentFragment()).onNo(getArguments().getInt(
					EXTRA_ID));
	}

	protected void onYes() {
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY))
			((Callback) getActivity()).onYes(getArguments().getInt(EXTRA_ID));
		else
			((Callback) getParentFragment()).onYes(getArguments().getInt(
					EXTRA_ID));
	}
}
