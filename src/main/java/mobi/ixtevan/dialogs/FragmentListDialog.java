/*
 * Shows a dialog that lists items as text in single-choice mode, reports the tapped position to
 * the host and then closes. The builders turn each item into its toString text and store that list
 * with an optional preselected position next to the parent builder's keys. getCustomView builds
 * the ListView once from the arguments, schedules the preselection and sends taps to the host's
 * Callback. The neutral button still goes through the inherited onNeutral, which is why Callback
 * extends FragmentDialog.Callback.
 */
package mobi.ixtevan.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FragmentListDialog<T> extends FragmentDialog {
	@Deprecated
	public static class Builder<T> extends FragmentDialog.Builder {
		ArrayList<String> items;
		int selection = -1;

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
		}

		/**
		 * Only each item's toString result is kept, so T affects only the display text, and the
		 * host gets back positions rather than objects.
		 */
		public Builder<T> setItems(ArrayList<T> items) {
			this.items = new ArrayList<String>();
			for (int i = 0; i < items.size(); ++i) {
				this.items.add(items.get(i).toString());
			}
			return this;
		}

		/**
		 * Position to check and scroll to when the dialog is shown; -1 means none.
		 */
		public Builder<T> setSelection(int selection) {
			this.selection = selection;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentListDialog<T>();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			args = super.prepareBundle(args);
			args.putInt(EXTRA_SELECTED, selection);
			// Stored as Serializable, and getCustomView casts it back to ArrayList<String>.
			args.putSerializable(EXTRA_ITEMS, items);
			return args;
		}
	}

	public static class BuilderString<T> extends FragmentDialog.BuilderString {
		ArrayList<String> items;
		int selection = -1;

		public BuilderString(boolean isActivity, int id) {
			super(isActivity, id);
		}

		public BuilderString<T> setItems(ArrayList<T> items) {
			this.items = new ArrayList<String>();
			for (int i = 0; i < items.size(); ++i) {
				this.items.add(items.get(i).toString());
			}
			return this;
		}

		public BuilderString<T> setSelection(int selection) {
			this.selection = selection;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentListDialog<T>();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			args = super.prepareBundle(args);
			args.putInt(EXTRA_SELECTED, selection);
			args.putSerializable(EXTRA_ITEMS, items);
			return args;
		}
	}

	protected static final String EXTRA_ITEMS = FragmentListDialog.class.getName() + "i";

	protected static final String EXTRA_SELECTED = FragmentListDialog.class.getName() + "s";
	ListView listView;

	public interface Callback extends FragmentDialog.Callback {
		void onSelectedItem(int pos, int id);
	}

	@Override
	protected View getCustomView() {
		if (listView != null) {
			return listView;
		}
		listView = new ListView(LayoutInflater.from(getActivity()).getContext());
		listView.setId(android.R.id.list);
		listView.setItemsCanFocus(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A fully transparent cache colour hint, so the list does not paint an opaque background
		// over the dialog while scrolling.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				(ArrayList<String>) getArguments().getSerializable(EXTRA_ITEMS));
		listView.setAdapter(adapter);
		listView.requestFocusFromTouch();
		// The selection is posted to run later on the UI thread, after this method has handed the
		// list to the dialog. A stored 3, for example, selects, checks and scrolls to the fourth
		// row.
		if (getArguments().getInt(EXTRA_SELECTED) != -1) {
			listView.post(new Runnable() {
				public void run() {
					listView.setSelection(getArguments().getInt(EXTRA_SELECTED));
					listView.setItemChecked(getArguments().getInt(EXTRA_SELECTED), true);
					listView.smoothScrollToPosition(getArguments().getInt(EXTRA_SELECTED));
				}
			});
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reports the checked position. In single-choice mode a tap checks the tapped row,
				// so this equals position.
				if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
					((Callback) getActivity()).onSelectedItem(listView.getCheckedItemPosition(), getArguments().getInt(EXTRA_ID));
				} else {
					((Callback) getParentFragment()).onSelectedItem(listView.getCheckedItemPosition(), getArguments().getInt(EXTRA_ID));
				}
				// Closes the dialog after every tap, so one selection ends it.
				FragmentListDialog.this.dismiss();
			}
		});
		return listView;
	}
}
