/*
 * Shows a dialog with a vertical column of text fields, one per FormItem in the arguments, and
 * hands every field's text back to the host on each button. The builder stores the FormItem list
 * as parcelables next to the string-based keys of its parent builder. getCustomView builds the
 * fields from that list on its first call and keeps them in editTexts. The yes, no and neutral
 * handlers each collect the texts in form order, pass them with the dialog id to the host's
 * FragmentFormDialog.Callback, and then dismiss the dialog.
 */
package mobi.ixtevan.dialogs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class FragmentFormDialog extends FragmentYesNoDialog {
	/**
	 * Describes one field: its input type, optional length limit and optional hint. The defaults
	 * are plain text, no limit (-1) and no hint.
	 */
	public static class FormItem implements Parcelable {
		private int inputType;
		private String hint;
		private int maxLength;

		public FormItem() {
			this.inputType = InputType.TYPE_CLASS_TEXT;
			this.maxLength = -1;
			this.hint = null;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them: inputType, maxLength, then
		 * hint. Changing one order without the other scrambles restored items.
		 */
		FormItem(Parcel in) {
			inputType = in.readInt();
			maxLength = in.readInt();
			hint = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(inputType);
			out.writeInt(maxLength);
			out.writeString(hint);
		}

		/**
		 * CREATOR lets getParcelableArrayList rebuild FormItem objects from the arguments bundle.
		 */
		public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
			public FormItem createFromParcel(Parcel in) {
				return new FormItem(in);
			}

			public FormItem[] newArray(int size) {
				return new FormItem[size];
			}
		};

		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}

		public void setHint(String hint) {
			this.hint = hint;
		}

		public void setInputType(int inputType) {
			this.inputType = inputType;
		}
	}

	/**
	 * Prefixed with this class's name, so the "i" suffix cannot collide with the base class's icon
	 * key.
	 */
	private static final String EXTRA_FORM_ITEMS = FragmentFormDialog.class.getName() + "i";

	/**
	 * Separate from FragmentDialog.Callback. Hosts of this dialog implement this one, because
	 * every button handler here is overridden to call it.
	 */
	public interface Callback {
		void onYes(ArrayList<String> texts, int id);

		void onNo(ArrayList<String> texts, int id);

		void onCancel(ArrayList<String> texts, int id);
	}

	public static class Builder extends FragmentYesNoDialog.BuilderString {
		ArrayList<FormItem> formItems;

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
		}

		public Builder setFormItems(ArrayList<FormItem> formItems) {
			this.formItems = formItems;
			return this;
		}

		/**
		 * The list is created on the first add. After setFormItems, this appends to the very list
		 * the caller passed in.
		 */
		public Builder addFormItem(FormItem item) {
			if (formItems == null) {
				formItems = new ArrayList<FormItem>();
			}
			formItems.add(item);
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentFormDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle bundle) {
			bundle = super.prepareBundle(bundle);
			// formItems must be non-null by build time, because getCustomView reads its size
			// without a null check.
			bundle.putParcelableArrayList(EXTRA_FORM_ITEMS, formItems);
			return bundle;
		}
	}

	ArrayList<EditText> editTexts;
	LinearLayout layout;

	/**
	 * Returns the fields' texts in the order the form items were given. editTexts is filled only
	 * by getCustomView, so this must run after the dialog was created.
	 */
	private ArrayList<String> collectValues() {
		ArrayList<String> values = new ArrayList<String>(editTexts.size());
		for (int i = 0; i < editTexts.size(); ++i) {
			values.add(editTexts.get(i).getText().toString());
		}
		return values;
	}

	@Override
	protected View getCustomView() {
		// Returns the cached layout on later calls, so the fields stay the same objects that
		// collectValues reads.
		if (layout != null) {
			return layout;
		}
		ArrayList<FormItem> formItems = getArguments().getParcelableArrayList(EXTRA_FORM_ITEMS);
		editTexts = new ArrayList<EditText>(formItems.size());
		layout = new LinearLayout(getActivity());
		// Fixed ids give Android a key for saving and restoring each view's state. The layout
		// takes 1 and field i takes i + 2, so three items get 2, 3 and 4 with no overlap.
		layout.setId(1);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < formItems.size(); ++i) {
			EditText input = new EditText(getActivity());
			input.setId(i + 2);
			input.setInputType(formItems.get(i).inputType);
			// A maxLength of -1 means no filter. A value of 10, for example, installs a
			// LengthFilter that caps input at 10 characters.
			if (formItems.get(i).maxLength != -1) {
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(formItems.get(i).maxLength);
				input.setFilters(filterArray);
			}
			if (formItems.get(i).hint != null) {
				input.setHint(formItems.get(i).hint);
			}
			layout.addView(input,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			editTexts.add(input);
		}
		return layout;
	}

	@Override
	protected void onNeutral() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onCancel(collectValues(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(collectValues(), getArguments().getInt(EXTRA_ID));
		}
		// Dismissed after the host callback runs, allowing state loss so the dismissal still goes
		// through if the host's state was already saved.
		dismissAllowingStateLoss();
	}

	@Override
	protected void onNo() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onNo(collectValues(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(collectValues(), getArguments().getInt(EXTRA_ID));
		}
		dismissAllowingStateLoss();
	}

	@Override
	protected void onYes() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onYes(collectValues(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onYes(collectValues(), getArguments().getInt(EXTRA_ID));
		}
		dismissAllowingStateLoss();
	}

}
