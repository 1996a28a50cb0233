/*
 * A filterable list adapter for branches, one row per branch showing the brand's name, note, image
 * and a status icon, plus address, offer text and distance. It holds two lists: branches, the full
 * set, and filteredData, the rows shown; getCount, getItem and getView all index into
 * filteredData. ItemFilter builds a subset of branches whose brand name contains the typed text,
 * and publishResults swaps it in as filteredData. Rows are recycled through a ViewHolder stored in
 * the view's tag, so getView sets or clears every field on each call, leaving no value from an
 * earlier row.
 */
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

import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class BranchesListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * The full list; filtering always starts from here, so typing fewer letters widens the result
     * again.
     */
    private ArrayList<Branch> branches;
    /**
     * Starts as the same list object as branches; positions passed to getItem and getView are
     * positions in this list.
     */
    private ArrayList<Branch> filteredData;
    /**
     * Built once with the placeholder drawable and reused for every row.
     */
    private DisplayImageOptions dio;

    public BranchesListAdapter(Context context, ArrayList<Branch> branchesO) {
        this.branches = branchesO;
        this.filteredData = branchesO;
        mContext = context;
        dio = S.utils.getDisplayImageOptions(R.drawable.merits_placeholder);
    }

    public void setBranches(ArrayList<Branch> brs) {
        this.branches = brs;
        // Setting both lists drops any active filter until the filter is run again.
        this.filteredData = brs;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.filteredData.size();
    }

    @Override
    public Branch getItem(int position) {
        return this.filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever filtering changes the list.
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
        // Only new rows are inflated, get their children looked up and are font-fixed; recycled
        // rows reuse the holder from their tag.
        if (v == null) {
            LayoutInflater mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false applies its layout params without attaching the row.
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

        Branch branch =  getItem(pos);

        Brand brand = branch.getBrand();

        // getDistance must hold a number when not empty, or parseDouble throws
        // NumberFormatException out of getView.
        if (branch.getDistance()!=null && !branch.getDistance().isEmpty())   {
            // distance is given in meters, shown in kilometers
            double amountD = Double.parseDouble(branch.getDistance())/1000;
            // Example: "1530" gives 1.53 and "1.53 km"; %.2f uses the default locale, so the
            // decimal separator can be a comma.
            String amount = String.format("%.2f", amountD ) + " " + mContext.getString(R.string.km);

            holder.distanceText.setText(  amount   );
        }   else    {
            holder.distanceText.setText("");
        }


        // The literal text "null" is treated like a missing address.
        if (branch.getAddress() != null && !branch.getAddress().equalsIgnoreCase("null") && !branch.getAddress().isEmpty()) {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(branch.getAddress());
        } else {
            holder.address.setVisibility(View.GONE);
        }

        if (branch.getOffer() == 1) {
            holder.offer.setVisibility(View.VISIBLE);
            holder.offer.setText(branch.getOfferdescription());
        } else {
            holder.offer.setVisibility(View.GONE);
        }

        // Made visible first, because a recycled row may still be INVISIBLE and the chain below
        // only hides it in its last case.
        holder.icon.setVisibility(View.VISIBLE);

        if (brand != null) {

            // The first matching rule picks the icon: points soon to expire (flag 1 with a nonzero
            // expiry date), then special group, then customer or any offer of 1 or more, then a
            // non-empty loyalty set id; otherwise the icon is hidden but keeps its space.
            if (brand.getWillexpiresoon() == 1 && brand.getPointsexpirydate()!=0) {
                holder.icon.setImageResource(R.drawable.exclamation);
            } else if (brand.getSpecialgroup() == 1) {
                holder.icon.setImageResource(R.drawable.percent);
            } else if(brand.getIscustomer() == 1 || branch.getOffer() >= 1 ) {
                holder.icon.setImageResource(R.drawable.giftsmall);
            } else if(brand.getLoyaltysetid() != null && !brand.getLoyaltysetid().isEmpty()) {
                holder.icon.setImageResource(R.drawable.giftsmall);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);

            }


            holder.name.setText(brand.getName());

            if (brand.getNote() != null && !brand.getNote().equalsIgnoreCase("null") && !brand.getNote().isEmpty()) {
                holder.details.setVisibility(View.VISIBLE);
                holder.details.setText(brand.getNote());
            } else {
                holder.details.setVisibility(View.GONE);
            }



            // The options are set on the view itself as well as passed with each URL below.
            holder.image.setDisplayImageOptions(dio);
            if (brand.getImage() != null && brand.getImage().length() > 0) {
                holder.image.setImageUrl(brand.getImage(),dio);
            } else {
                // A recycled row must not keep the previous brand's picture: no URL shows the
                // placeholder and drops a load still running for this view.
                holder.image.setImageUrl(null, dio);
            }

        } else {
            // A recycled row must not keep the previous branch's brand.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.name.setText("");
            holder.details.setVisibility(View.GONE);
            holder.image.setImageUrl(null, dio);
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

    private class ItemFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // The constraint must not be null; an empty constraint matches every branch, because
            // any string contains "". Matching ignores case, using the default locale.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Reads the full list, not filteredData, so each search starts over from all branches.
            final ArrayList<Branch> list = BranchesListAdapter.this.branches;
            int count = list.size();
            final ArrayList<Branch> nlist = new ArrayList<Branch>(count);
            String filterableString ;
            for (int i = 0; i < count; i++) {
                // A branch without a brand only matches the empty constraint.
                filterableString = list.get(i).getBrand() == null ? "" : list.get(i).getBrand().getName();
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
            // Only the shown list is replaced; branches is untouched, so clearing the text brings
            // every branch back.
            BranchesListAdapter.this.filteredData = ((ArrayList<Branch>) results.values);
            notifyDataSetChanged();
        }

    }
}
