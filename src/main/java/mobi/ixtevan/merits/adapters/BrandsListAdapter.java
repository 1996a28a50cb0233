package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;

/**
 * Brand rows for the loyalty list and the point-sharing list, on the same item_brands_list layout
 * as BranchesListAdapter. brands holds the full set and filteredData the rows shown. Both start as
 * the same list reference until a filter result replaces filteredData.
 */
public class BrandsListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private ItemFilter mFilter = new ItemFilter();
    private ArrayList<Brand> brands;
    private ArrayList<Brand> filteredData;
    private DisplayImageOptions dio;

    public BrandsListAdapter(Context context, ArrayList<Brand> brandsO) {
        this.brands = brandsO;
        this.filteredData = brandsO;
        mContext = context;
        dio = S.utils.getDisplayImageOptions(R.drawable.merits_placeholder);
    }

    /**
     * Clears any earlier filter result: both fields point at the new list again.
     */
    public void setBrands(ArrayList<Brand> brs) {
        this.brands = brs;
        this.filteredData = brs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.filteredData.size();
    }

    @Override
    public Brand getItem(int position) {
        return this.filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View v, final ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            LayoutInflater mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflator.inflate(R.layout.item_brands_list, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.address = (TextView) v.findViewById(R.id.address);
            holder.details = (TextView) v.findViewById(R.id.details);
            holder.offer = (TextView) v.findViewById(R.id.offer);
            holder.distanceText = (TextView) v.findViewById(R.id.distanceText);
            holder.image = (FFImageView) v.findViewById(R.id.image);
            holder.icon = (ImageView) v.findViewById(R.id.icon);

            v.setTag(holder);

            Foo.View.onCreate(v);
            FeatureFonts fonts = (FeatureFonts) Foo.get(R.id.feature_fonts);
            fonts.fix(v);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Positions index filteredData, not the full brands list.
        Brand brand = getItem(pos);

        // A brand has no address, offer or distance of its own; those lines belong to branch rows.
        holder.address.setVisibility(View.GONE);
        holder.offer.setVisibility(View.GONE);
        holder.distanceText.setText("");

        // Made visible first because a recycled row may have been set INVISIBLE by the last branch
        // of the chain below.
        holder.icon.setVisibility(View.VISIBLE);

        // Only the first matching rule sets the icon: expiring points (with a nonzero expiry
        // date), then special group, then customer, then a non-empty loyalty set id. With none of
        // these the icon is hidden.
        if (brand.getWillexpiresoon() == 1 && brand.getPointsexpirydate() != 0) {
            holder.icon.setImageResource(R.drawable.exclamation);
        } else if (brand.getSpecialgroup() == 1) {
            holder.icon.setImageResource(R.drawable.percent);
        } else if (brand.getIscustomer() == 1) {
            holder.icon.setImageResource(R.drawable.giftsmall);
        } else if (brand.getLoyaltysetid() != null && !brand.getLoyaltysetid().isEmpty()) {
            holder.icon.setImageResource(R.drawable.giftsmall);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }

        holder.name.setText(brand.getName());

        // The literal text "null", in any letter case, counts as missing, the same as null or
        // empty.
        if (brand.getNote() != null && !brand.getNote().equalsIgnoreCase("null") && !brand.getNote().isEmpty()) {
            holder.details.setVisibility(View.VISIBLE);
            holder.details.setText(brand.getNote());
        } else {
            holder.details.setVisibility(View.GONE);
        }

        holder.image.setDisplayImageOptions(dio);
        if (brand.getImage() != null && brand.getImage().length() > 0) {
            holder.image.setImageUrl(brand.getImage(), dio);
        } else {
            // A recycled row must not keep the previous brand's picture.
            holder.image.setImageResource(R.drawable.merits_placeholder);
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    static class ViewHolder {

        TextView name;
        TextView address;
        TextView details;
        TextView offer;
        TextView distanceText;
        FFImageView image;
        ImageView icon;

    }

    /**
     * Matches the brand name case-insensitively as a substring. It always searches the full brands
     * list, so narrowing a query never depends on the previous result. An empty constraint keeps
     * every brand; a brand without a name only matches the empty constraint.
     */
    private class ItemFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final ArrayList<Brand> list = BrandsListAdapter.this.brands;
            int count = list.size();
            final ArrayList<Brand> nlist = new ArrayList<Brand>(count);
            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString == null) {
                    filterableString = "";
                }
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs performFiltering on a worker thread and this method on the UI thread,
            // so filteredData is only swapped there.
            BrandsListAdapter.this.filteredData = ((ArrayList<Brand>) results.values);
            notifyDataSetChanged();
        }

    }
}
