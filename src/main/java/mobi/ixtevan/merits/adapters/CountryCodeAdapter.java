/*
 * A spinner adapter over countries where the closed view shows only the selected country's dialing
 * code and the open list shows each name followed by its code. Positions map straight onto the
 * given list, with no empty entry. The dropdown arrow in the closed view follows the editable
 * flag, and open-list rows never show it. getItemId parses each country's id as a number.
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

public class CountryCodeAdapter extends BaseAdapter implements SpinnerAdapter {

    private Activity activity;
    private ArrayList<Country> countries;
    /**
     * Affects only the arrow in the closed view.
     */
    private boolean editable = true;

    public CountryCodeAdapter(Activity activity, ArrayList<Country> countryList) {
        this.activity = activity;
        // The list is kept as given, so position 0 is a real country.
        this.countries = countryList;
    }

    public void setEditable(boolean mod) {
        this.editable = mod;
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
        ImageView img = (ImageView) view.findViewById(R.id.arrowdown);
        // Hidden on every call because a recycled row may come from the closed view with the arrow
        // shown.
        img.setVisibility(View.GONE);
        sub.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        // Example: name "France" and code "+33" give "France(+33)", with no space; a null part
        // shows as the text "null".
        sub.setText(String.valueOf(countries.get(position).getCountry()+"("+countries.get(position).getCode()+")"));

        return view;
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id must parse as a long, else NumberFormatException.
        return countries.size() > 0 ? Long.parseLong( countries.get(position).getId()) : -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
            Foo.View.onCreate(view);
            FeatureFonts fonts = (FeatureFonts) Foo.get(R.id.feature_fonts);
            fonts.fix(view);
        }
        // Both states are set because a recycled view may hold the other one.
        if (!editable) {
            ImageView img = (ImageView) view.findViewById(R.id.arrowdown);
            img.setVisibility(View.GONE);
        } else   {
            ImageView img = (ImageView) view.findViewById(R.id.arrowdown);
            img.setVisibility(View.VISIBLE);
        }
        TextView sub = (TextView) view.findViewById(R.id.field2);
        // Only the code is shown, so the closed spinner reads, for example, "+33".
        sub.setText(String.valueOf(countries.get(position).getCode()));
        return view;
    }

}
