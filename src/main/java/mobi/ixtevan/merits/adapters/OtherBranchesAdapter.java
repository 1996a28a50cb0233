/*
 * Lists the branches of a single brand. Every row shows the same brand name and image beside the
 * branch's own address, plus its offer text when it has one. getView inflates a row once and
 * stores a ViewHolder of its views as the tag. When the row is reused, it is refilled from the
 * Branch at that position.
 */
package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.ui.FFImageView;

public class OtherBranchesAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Branch> branches;
	/**
	 * Shared by every row, unlike the per-branch address and offer.
	 */
	private String brandimage;
	private String brandname;

	public OtherBranchesAdapter(Context context, ArrayList<Branch> branches, String brandimage, String brandname) {
		this.branches = branches;
		mContext = context;
		this.brandimage = brandimage;
		this.brandname = brandname;
	}

	/**
	 * Swaps in a new branch list by reference and redraws.
	 */
	public void setBraches(ArrayList<Branch> branches) {
		this.branches = branches;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return branches.size();
	}

	public Branch getItem(int position) {
		return branches.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row, not the branch, when the list
		// changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One layout serves all rows, so any recycled view fits any position.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View cv, ViewGroup parent) {
		View rowView = cv;
		final ViewHolder viewHolder;

		if (rowView == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.item_otherbranches_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.brandname = (TextView) rowView.findViewById(R.id.brandname);
			viewHolder.brandlocation = (TextView) rowView.findViewById(R.id.brandlocation);
			viewHolder.offer = (TextView) rowView.findViewById(R.id.offer);
			viewHolder.image = (FFImageView) rowView.findViewById(R.id.image);

			rowView.setTag(viewHolder);

			// Runs only on inflation, so fonts are fixed once per row view.
			Foo.View.onCreate(rowView);
			((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(rowView);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final Branch branch = getItem(pos);

		viewHolder.brandname.setText(brandname);
		viewHolder.brandlocation.setText(branch.getAddress());
		// Only an offer flag of exactly 1 shows the description; any other value hides the view.
		if (branch.getOffer() == 1) {
			viewHolder.offer.setVisibility(View.VISIBLE);
			viewHolder.offer.setText(branch.getOfferdescription());
		} else {
			viewHolder.offer.setVisibility(View.GONE);
		}

		// With no brand image, no URL is set and the image view keeps whatever it already shows.
		if (brandimage != null && brandimage.length() > 0) {
			viewHolder.image.setImageUrl(brandimage);
		}

		return rowView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView brandname;
		TextView brandlocation;
		TextView offer;
		FFImageView image;
	}
}
