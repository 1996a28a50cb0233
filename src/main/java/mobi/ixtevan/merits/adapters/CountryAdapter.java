/*
 * A spinner adapter over countries that puts a "select" entry at position 0 as the spinner's empty
 * choice. The closed view shows the country name, grey for that entry, with a dropdown arrow only
 * while editable. In the open list the entry's text is hidden and no row shows the arrow.
 * getItemId parses each country's id as a number, giving -1 for the entry.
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

import mobi.ixtevan.fooloyalty.comm.json.objects.Country;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;

public class CountryAdapter extends BaseAdapter implements SpinnerAdapter {

    private Activity activity;
    private ArrayList<Country> countries;
    /**
     * Controls the arrow in the closed view only; the open list always hides it.
     */
    private boolean editable = true;

    public CountryAdapter(Activity activity, ArrayList<Country> countryList) {
        this.activity = activity;
        this.countries = countryList;
        // The entry is inserted into the list passed in, so the caller's list grows by one, and
        // each adapter built on the same list adds another.
        Country emptyValue = new Country();
        emptyValue.setCountry(this.activity.getResources().getString(R.string.select));
        emptyValue.setId("-1");
        emptyValue.setCode("");
        emptyValue.setIso("");
        countries.add(0,emptyValue);
    }

    public void setEditable(boolean mod) {
        this.editable = mod;
        // Notifying makes the spinner redraw its closed view with the new arrow state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
            Foo.View.onCreate(view);
            FeatureFonts fonts = (FeatureFonts) Foo.get(R.id.feature_fonts);
            fonts.fix(view);
        }
        TextView sub = (TextView) view.findViewById(R.id.field2);

        // Recycled rows may come from the closed view with the arrow shown, so it is hidden on
        // every call.
        view.findViewById(R.id.arrowdown).setVisibility(View.GONE);
        sub.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        sub.setText(String.valueOf(countries.get(position).getCountry()));

        // First item needs to be hidden
        if (position == 0) {
            sub.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled row may be the one hidden for position 0.
            sub.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id must parse as a long, else NumberFormatException; the entry's "-1" gives -1,
        // the same value as the empty-list fallback.
        return countries.size() > 0 ? Long.parseLong(countries.get(position).getId()) : -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
            Foo.View.onCreate(view);
            FeatureFonts fonts = (FeatureFonts) Foo.get(R.id.feature_fonts);
            fonts.fix(view);
        }
        if (!editable) {
            ImageView img = (ImageView) view.findViewById(R.id.arrowdown);
            img.setVisibility(View.GONE);
        } else   {
            ImageView img = (ImageView) view.findViewById(R.id.arrowdown);
            img.setVisibility(View.VISIBLE);
        }
        TextView sub = (TextView) view.findViewById(R.id.field2);
        sub.setText(String.valueOf(countries.get(position).getCountry()));

        // First item needs to be grey
        if (position == 0) {
            // Set on every call because recycled views may carry the other color.
            sub.setTextColor(activity.getResources().getColor(R.color.meritsgrey));
        } else {
            sub.setTextColor(activity.getResources().getColor(R.color.meritstextgrey));
        }

        return view;
    }

}
