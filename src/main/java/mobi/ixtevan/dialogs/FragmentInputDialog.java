/*
 * Shows a dialog with one text field and passes its text to the host on the yes, no and neutral
 * buttons. Two builders, one for resource-id text and one for literal strings, add the field's
 * input type, length limit and hint to the keys their parents store. getCustomView builds the
 * field once from those keys and caches it in editText. Each button handler reads that text, calls
 * the host's FragmentInputDialog.Callback with it and the dialog id, and then dismisses.
 */
package mobi.ixtevan.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class FragmentInputDialog extends FragmentYesNoDialog {
	@Deprecated
	public static class Builder extends FragmentYesNoDialog.Builder {
		/**
		 * Defaults are plain text input, -1 for no length limit, and null for no hint.
		 */
		int inputType = InputType.TYPE_CLASS_TEXT;
		int maxLength = -1;
		String hint;

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
		}

		public Builder setInputType(int inputType) {
			this.inputType = inputType;
			return this;
		}

		public Builder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentInputDialog();
		}

		/**
		 * Length and hint are stored only when set, so a missing key tells getCustomView to keep
		 * the EditText default. The input type is always stored.
		 */
		@Override
		protected Bundle prepareBundle(Bundle args) {
			args = super.prepareBundle(args);
			args.putInt(EXTRA_INPUT_TYPE, inputType);
			if (maxLength != -1) {
				args.putInt(EXTRA_MAX_LENGTH, maxLength);
			}
			if (hint != null) {
				args.putString(EXTRA_HINT, hint);
			}
			return args;
		}
	}

	/**
	 * Same fields as Builder, but built on the string parent, so the title and button text are
	 * literal strings.
	 */
	public static class BuilderString extends FragmentYesNoDialog.BuilderString {
		int inputType = InputType.TYPE_CLASS_TEXT;
		int maxLength = -1;
		String hint;

		public BuilderString(boolean isActivity, int id) {
			super(isActivity, id);
		}

		public BuilderString setInputType(int inputType) {
			this.inputType = inputType;
			return this;
		}

		public BuilderString setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public BuilderString setHint(String hint) {
			this.hint = hint;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentInputDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			args = super.prepareBundle(args);
			args.putInt(EXTRA_INPUT_TYPE, inputType);
			if (maxLength != -1) {
				args.putInt(EXTRA_MAX_LENGTH, maxLength);
			}
			if (hint != null) {
				args.putString(EXTRA_HINT, hint);
			}
			return args;
		}
	}

	/**
	 * Prefixed with this class's name, so these suffixes do not clash with FragmentDialog keys
	 * that use the same letters, such as its icon and message keys.
	 */
	private static final String EXTRA_INPUT_TYPE = FragmentInputDialog.class.getName() + "i";
	private static final String EXTRA_MAX_LENGTH = FragmentInputDialog.class.getName() + "m";
	private static final String EXTRA_HINT = FragmentInputDialog.class.getName() + "h";

	/**
	 * Hosts implement this rather than FragmentDialog.Callback, since all three button handlers
	 * below are overridden to call it with the field's text.
	 */
	public interface Callback {
		void onYes(String text, int id);

		void onNo(String text, int id);

		void onCancel(String text, int id);
	}

	EditText editText;

	@Override
	protected View getCustomView() {
		// Cached so that repeated calls return the same field whose text the button handlers read.
		if (editText != null) {
			return editText;
		}
		editText = new EditText(LayoutInflater.from(getActivity()).getContext());
		// A fixed id lets Android save and restore the typed text as part of the view state.
		editText.setId(android.R.id.text1);
		// Each setting is applied only when its key is present. Otherwise the EditText keeps its
		// own default.
		if (getArguments().containsKey(EXTRA_INPUT_TYPE)) {
			editText.setInputType(getArguments().getInt(EXTRA_INPUT_TYPE));
		}
		if (getArguments().containsKey(EXTRA_MAX_LENGTH)) {
			InputFilter[] filterArray = new InputFilter[1];
			// A stored 20, for example, caps the field at 20 characters.
			filterArray[0] = new InputFilter.LengthFilter(getArguments().getInt(EXTRA_MAX_LENGTH));
			editText.setFilters(filterArray);
		}
		if (getArguments().containsKey(EXTRA_HINT)) {
			editText.setHint(getArguments().getString(EXTRA_HINT));
		}
		return editText;
	}

	@Override
	protected void onNeutral() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onCancel(editText.getText().toString(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(editText.getText().toString(), getArguments().getInt(EXTRA_ID));
		}
		// Dismissed after the callback, allowing state loss in case the host's state has already
		// been saved.
		dismissAllowingStateLoss();
	}

	@Override
	protected void onNo() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onNo(editText.getText().toString(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(editText.getText().toString(), getArguments().getInt(EXTRA_ID));
		}
		dismissAllowingStateLoss();
	}

	@Override
	protected void onYes() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onYes(editText.getText().toString(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onYes(editText.getText().toString(), getArguments().getInt(EXTRA_ID));
		}
		dismissAllowingStateLoss();
	}
}
