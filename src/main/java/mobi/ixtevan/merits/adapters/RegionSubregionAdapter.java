/*
 * Feeds a spinner from a list of AdvancedSearchItem headed by a "select" placeholder that the
 * constructor inserts at index 0 with id "-1". The closed view greys the placeholder's text and
 * shows the arrow only while editable. The drop-down view always hides the arrow and hides the
 * placeholder's label, so the placeholder shows no text in the open list. Both views share one
 * item layout, which is inflated and font-fixed only when no recycled view is supplied.
 */
package mobi.ixtevan.merits.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.AdvancedSearchItem;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;

public class RegionSubregionAdapter extends BaseAdapter implements SpinnerAdapter {


    private ArrayList<AdvancedSearchItem> countries;
    private Activity activity;
    /**
     * Read by getView to show or hide the arrow; setEditable changes it and asks for a redraw.
     */
    private boolean editable=true;

    public RegionSubregionAdapter(Activity activity, ArrayList<AdvancedSearchItem> countries) {

        this.activity=activity;
        this.countries=countries;
        // The placeholder is added to the caller's own list, so that list grows by one entry for
        // each adapter built on it.
        AdvancedSearchItem dummy=new AdvancedSearchItem();
        dummy.setName(this.activity.getResources().getString(R.string.select));
        dummy.setId("-1");
        this.countries.add(0, dummy);

    }

    public void setEditable(boolean flag){
        editable=flag;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }


    @Override
    public View getDropDownView(int position, View child, final ViewGroup parent) {
        TextView label;
        View spinView;
        if (child == null) {
            // A view is inflated and passed through the fonts feature only when none is recycled.
            spinView = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
            Foo.View.onCreate(spinView);
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(spinView);
        } else {
            spinView = child;
        }
        label = (TextView) spinView.findViewById(R.id.field2);
        ((ImageView) spinView.findViewById(R.id.arrowdown)).setVisibility(View.GONE);
        label.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        label.setText(String.valueOf(countries.get(position).getName()));
        // The placeholder's label is hidden in the open list. Every other row sets it visible
        // again, because a recycled view may still be the hidden placeholder row.
        if(position==0){
            label.setVisibility(View.GONE);
        }
        else {
            label.setVisibility(View.VISIBLE);
        }
        return spinView;
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Each id must be a numeric string: "42" gives 42, the placeholder gives -1, and anything
        // else throws NumberFormatException.
        return countries.size()>0?Long.parseLong(countries.get(position).getId()):-1;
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
        // The arrow is set explicitly both ways, because a recycled view may carry the other
        // state.
        if(!editable){
            ((ImageView) spinView.findViewById(R.id.arrowdown)).setVisibility(View.GONE);

        }
        else {
            ((ImageView) spinView.findViewById(R.id.arrowdown)).setVisibility(View.VISIBLE);

        }
        label = (TextView) spinView.findViewById(R.id.field2);

        label.setText(String.valueOf(countries.get(position).getName()));
        // Grey text marks the placeholder as "nothing chosen"; real entries use the regular text
        // grey.
        if(position==0)
        {
            label.setTextColor(activity.getResources().getColor(R.color.meritsgrey));
        }
        else{
            label.setTextColor(activity.getResources().getColor(R.color.meritstextgrey));
        }


        return spinView;


    }

}
