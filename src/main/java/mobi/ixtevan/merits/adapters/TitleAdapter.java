/*
 * Presents a fixed array of strings in a spinner, drawing both the closed view and the drop-down
 * rows with the shared country-code item layout. getCount and getItem read the array given to the
 * constructor directly. The drop-down rows get extra padding, a white background and no arrow. The
 * closed view shows the arrow only while editable is set. Observer registration, emptiness, view
 * types and item ids are all overridden with constant behaviour.
 */
package mobi.ixtevan.merits.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.utils.S;

public class TitleAdapter extends ArrayAdapter<String> {

    /**
     * The same array passed to the superclass is kept here, and getCount and getItem read it
     * directly.
     */
    private String[] objects;
    private Activity activity;
    private boolean editable = true;

    public TitleAdapter(Context context, int resource, String items[], Activity activity) {
        super(context, resource, items);
        this.activity = activity;
        objects = items;
    }


    @Override
    public int getCount() {

        return objects.length;
    }

    /**
     * Stores the flag that getView reads to show or hide the arrow, then calls
     * notifyDataSetChanged.
     */
    public void setEditable(boolean flag) {
        editable = flag;
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View child, final ViewGroup parent) {
        TextView label;
        View spinView;
        if (child == null) {
            spinView = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
            Foo.View.onCreate(spinView);
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(spinView);
        } else {
            spinView = child;
        }
        label = (TextView) spinView.findViewById(R.id.field2);
        // Drop-down labels are padded dipToPixels(5) from the left and dipToPixels(4) from the
        // top, with no right or bottom padding.
        label.setPadding(S.utils.dipToPixels(getContext(), 5.0F), S.utils.dipToPixels(getContext(), 4.0F), 0, 0);
        ((ImageView) spinView.findViewById(R.id.arrowdown)).setVisibility(View.GONE);
        label.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        label.setText(String.valueOf(getItem(position)));
        return spinView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View spinView;
        TextView label;
        if (convertView == null) {
            spinView = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
            Foo.View.onCreate(spinView);
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(spinView);
        } else {
            spinView = convertView;
        }
        // Set in both branches, since a recycled view may keep the other arrow state.
        if (!editable) {
            ((ImageView) spinView.findViewById(R.id.arrowdown)).setVisibility(View.GONE);
        } else {
            ((ImageView) spinView.findViewById(R.id.arrowdown)).setVisibility(View.VISIBLE);
        }
        label = (TextView) spinView.findViewById(R.id.field2);
        label.setText(String.valueOf(getItem(position)));
        return spinView;
    }

    @Override
    public String getItem(int position) {
        return objects[position];
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean isEmpty() {
        // Always reports data, even for an empty array.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Every position uses one layout, so any recycled view can be reused for any row.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, in line with hasStableIds returning false.
        return 0;
    }

}
