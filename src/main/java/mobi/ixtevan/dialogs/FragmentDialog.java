/*
 * Builds an alert-style dialog fragment whose title, message, neutral-button text and icon travel
 * in the fragment's arguments bundle, either as string resource ids or as literal strings. A
 * builder fills the bundle through prepareBundle and creates the fragment through newInstance.
 * Both are overridable, so subclass builders can add keys and return their own fragment type. When
 * shown, onCreateDialog reads the bundle back through getString, adds any view from getCustomView,
 * wires the neutral button to onNeutral and lets chance adjust the builder last. onNeutral reports
 * the dialog id to the hosting activity or parent fragment, which must implement the matching
 * callback.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class FragmentDialog extends DialogFragment {
	/**
	 * Keys are prefixed with the class name, so subclasses can reuse the same one-letter suffixes
	 * under their own prefix without clashing in one bundle.
	 */
	protected static final String EXTRA_ID = FragmentDialog.class.getName() + "id";
	protected static final String EXTRA_TYPE = FragmentDialog.class.getName() + "p";
	protected static final String EXTRA_TITLE = FragmentDialog.class.getName() + "t";
	protected static final String EXTRA_CANCEL = FragmentDialog.class.getName() + "c";
	protected static final String EXTRA_MESSAGE = FragmentDialog.class.getName() + "m";
	protected static final String EXTRA_ICON = FragmentDialog.class.getName() + "i";
	protected static final String EXTRA_CALLER_IS_ACTIVITY = FragmentDialog.class.getName() + "b";
	/**
	 * TYPE_RES and TYPE_STR are stored under EXTRA_TYPE and tell getString whether the text keys
	 * hold resource ids or strings.
	 */
	protected static final int TYPE_RES = 0;
	protected static final int TYPE_STR = 1;

	/**
	 * Implemented by the host that receives the neutral-button press. The id is the value given to
	 * the builder, so one host can tell several dialogs apart.
	 */
	public interface Callback {
		void onCancel(int id);
	}

	@Deprecated
	public static class Builder {
		/**
		 * -1 marks a field as unset, and onCreateDialog leaves out any title, button, message or
		 * icon stored as -1.
		 */
		int title = -1;
		int cancelText = -1;
		int message = -1;
		int icon = -1;
		int id;
		boolean callerIsActivity;

		/**
		 * isActivity decides whether callbacks go to the hosting activity or to the parent
		 * fragment.
		 */
		public Builder(boolean isActivity, int id) {
			this.callerIsActivity = isActivity;
			this.id = id;
		}

		public Builder setTitle(int v) {
			this.title = v;
			return this;
		}

		public Builder setCancel(int v) {
			this.cancelText = v;
			return this;
		}

		public Builder setMessage(int v) {
			this.message = v;
			return this;
		}

		public Builder setIcon(int v) {
			this.icon = v;
			return this;
		}

		/**
		 * newInstance and prepareBundle are separate hooks, so subclass builders can return their
		 * own fragment type and append keys after calling super.prepareBundle.
		 */
		public DialogFragment build() {
			DialogFragment ret = newInstance();
			ret.setArguments(prepareBundle(new Bundle()));
			return ret;
		}

		protected Bundle prepareBundle(Bundle args) {
			args.putInt(EXTRA_TYPE, TYPE_RES);
			args.putInt(EXTRA_ID, id);
			args.putInt(EXTRA_TITLE, title);
			args.putInt(EXTRA_CANCEL, cancelText);
			args.putInt(EXTRA_MESSAGE, message);
			args.putInt(EXTRA_ICON, icon);
			args.putBoolean(EXTRA_CALLER_IS_ACTIVITY, callerIsActivity);
			return args;
		}

		protected DialogFragment newInstance() {
			return new FragmentDialog();
		}

		public DialogFragment buildAndShow(FragmentManager fm) {
			return buildAndShow(fm, null);
		}

		/**
		 * The tag is passed straight to DialogFragment.show, so the one-argument overload shows
		 * the fragment with a null tag.
		 */
		public DialogFragment buildAndShow(FragmentManager fm, String tag) {
			DialogFragment ret = build();
			ret.show(fm, tag);
			return ret;
		}
	}

	public static class BuilderString {
		String title;
		String cancelText;
		String yesText;
		String noText;
		String message;
		/**
		 * Unlike the text fields, the icon is still a resource id here, with -1 meaning none.
		 */
		int icon = -1;
		int id;
		boolean callerIsActivity;

		public BuilderString(boolean isActivity, int id) {
			this.callerIsActivity = isActivity;
			this.id = id;
		}

		public BuilderString setTitle(String v) {
			this.title = v;
			return this;
		}

		public BuilderString setCancel(String v) {
			this.cancelText = v;
			return this;
		}

		public BuilderString setYes(String v) {
			this.yesText = v;
			return this;
		}

		public BuilderString setNo(String v) {
			this.noText = v;
			return this;
		}

		public BuilderString setMessage(String v) {
			this.message = v;
			return this;
		}

		public BuilderString setIcon(int v) {
			this.icon = v;
			return this;
		}

		public DialogFragment build() {
			DialogFragment ret = newInstance();
			ret.setArguments(prepareBundle(new Bundle()));
			return ret;
		}

		protected Bundle prepareBundle(Bundle args) {
			// Text keys hold strings here. putString with a null value still records the key, so
			// containsKey in getString is true for every text field this builder wrote.
			args.putInt(EXTRA_TYPE, TYPE_STR);
			args.putInt(EXTRA_ID, id);
			args.putString(EXTRA_TITLE, title);
			args.putString(EXTRA_CANCEL, cancelText);
			args.putString(EXTRA_MESSAGE, message);
			args.putInt(EXTRA_ICON, icon);
			args.putBoolean(EXTRA_CALLER_IS_ACTIVITY, callerIsActivity);
			return args;
		}

		protected DialogFragment newInstance() {
			return new FragmentDialog();
		}

		public DialogFragment buildAndShow(FragmentManager fm) {
			return buildAndShow(fm, null);
		}

		public DialogFragment buildAndShow(FragmentManager fm, String tag) {
			DialogFragment ret = build();
			ret.show(fm, tag);
			return ret;
		}
	}

	/**
	 * Hook run after all standard parts are set and just before create, so subclasses can add
	 * buttons or replace what was set above.
	 */
	protected void chance(AlertDialog.Builder builder) {
	}

	/**
	 * Subclasses return a view for the dialog body, and null means no custom view.
	 */
	protected View getCustomView() {
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String dialogTitle = null;
		String dialogCancel = null;
		String dialogMessage = null;

		// The icon is read as an int for both builder types, because both store it that way.
		int icon = getArguments().getInt(EXTRA_ICON);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View customView = getCustomView();
		if (icon != -1) {
			builder.setIcon(icon);
		}

		dialogTitle = getString(EXTRA_TITLE);

		dialogCancel = getString(EXTRA_CANCEL);
		dialogMessage = getString(EXTRA_MESSAGE);

		if (customView != null) {
			builder.setView(customView);
		}
		if (dialogTitle != null) {
			builder.setTitle(dialogTitle);
		}
		if (dialogMessage != null) {
			builder.setMessage(dialogMessage);
		}

		if (dialogCancel != null) {
			builder.setNeutralButton(dialogCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onNeutral();
				}
			});
		}
		// chance runs last, so anything it sets on the builder takes precedence over the values
		// set above.
		chance(builder);
		return builder.create();
	}

	/**
	 * The host is cast to FragmentDialog.Callback, so it must implement that interface. The stored
	 * flag picks the activity or the parent fragment.
	 */
	protected void onNeutral() {
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onCancel(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(getArguments().getInt(EXTRA_ID));
		}
	}

	/**
	 * For a string-type bundle that contains the key, returns the stored string. Otherwise the
	 * value is treated as a resource id and resolved unless it is -1. Any exception while reading
	 * or resolving yields null, which onCreateDialog treats as leaving that part out.
	 */
	protected String getString(String key) {
		String ret = null;
		try {
			if (getArguments().getInt(EXTRA_TYPE) == TYPE_STR && getArguments().containsKey(key)) {
				ret = getArguments().getString(key);
			} else if (getArguments().getInt(key) != -1) {
				// The qualified call reaches the inherited Fragment.getString(int) rather than
				// this String overload.
				ret = FragmentDialog.this.getString(getArguments().getInt(key));
			}
		} catch (Exception e) {
		}
		return ret;
	}

	protected boolean isCallerActivity() {
		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}
}
