/*
 * Binds a list of TransactionDetail records into card rows of a RecyclerView. It uses a
 * header-and-footer adapter base, with both header and footer turned off here, so every position
 * is a basic item. onCreateBasicItemViewHolder creates the rows, and onBindBasicItemView fills
 * them by switching on the record's type string. For each type it sets the icon, the title, the
 * value circle, the main text and an optional from-to pair. The list is held by reference and
 * swapped through setTransactionDetails, which asks for a full rebind.
 */
package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.TransactionDetail;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.viewholders.TransactionDetailsHolder;

public class TransactionDetailsAdapter extends HeaderRecyclerViewAdapterV2<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. It must not be null, because the count and the binding read
     * it directly. Outside changes to it show only after a notify call.
     */
    private ArrayList<TransactionDetail> transactions;
    private Context mContext;
    private RecyclerView mRecyclerView;
    Drawable fromToDrawable;

    public TransactionDetailsAdapter(ArrayList<TransactionDetail> transactions, Context context, RecyclerView recyclerView) {
        this.transactions = transactions;
        mContext = context;
        mRecyclerView = recyclerView;
        fromToDrawable = mContext.getResources().getDrawable(R.drawable.from_to);
        // Drawable bounds start empty, so they are set once here to the drawable's intrinsic width
        // and height.
        fromToDrawable.setBounds(0,0,fromToDrawable.getIntrinsicWidth(), fromToDrawable.getIntrinsicHeight());
    }


    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row is rebound from the
     * new list; no per-item change is reported.
     */
    public void setTransactionDetails(ArrayList<TransactionDetail> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public int getBasicItemCount() {
        return transactions.size();
    }

    @Override
    public int getBasicItemType(int position) {
        // Every row has the same item type, and onCreateBasicItemViewHolder ignores the viewType
        // it receives.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because onCreateBasicItemViewHolder returns a TransactionDetailsHolder
        // for every basic row.
        TransactionDetailsHolder holder = (TransactionDetailsHolder) vh;
        TransactionDetail trans = transactions.get(position);
        // programName shows on every row but a points row without a display name, which hides it,
        // so a reused holder must show it again.
        holder.programName.setVisibility(View.VISIBLE);
        // getType() must not be null, since equals is called on it. A type that matches no branch
        // leaves the reused holder's views as the previous bind set them, apart from programName.
        if (trans.getType().equals("punches")) {
            holder.valueCircle.setVisibility(View.GONE);

            // A display name counts only if it is non-null, non-empty and not the text null in any
            // letter case; every branch that shows a name uses this same test.
            if (trans.getDisplayName() != null && !trans.getDisplayName().equalsIgnoreCase("null") && !trans.getDisplayName().isEmpty()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(trans.getDisplayName());
            }
            else
                holder.title.setVisibility(View.GONE);

            holder.icon.setImageResource(R.drawable.yes);
            // Example: a value of 1 gives "1 ", then the punch string, a space and the earned
            // string. Any other value, including 0, takes the plural.
            String txt = trans.getValue() + " ";
            if (trans.getValue() == 1)
                txt+=mContext.getResources().getString(R.string.punch);
            else
                txt+=mContext.getResources().getString(R.string.punches);
            txt+=" "+mContext.getResources().getString(R.string.earned);
            holder.programName.setText(txt);
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);
        } else if (trans.getType().equals("admin_punches")) {
            holder.valueCircle.setVisibility(View.GONE);

            if (trans.getDisplayName() != null && !trans.getDisplayName().equalsIgnoreCase("null") && !trans.getDisplayName().isEmpty()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(trans.getDisplayName());
            }
            else
                holder.title.setVisibility(View.GONE);

            holder.icon.setImageResource(R.drawable.extra_pts);
            // The plus sign is added only for positive values, and negatives carry their own
            // minus: 3 gives "+3 ", -1 gives "-1 " and 0 gives "0 ".
            String txt = ""+(trans.getValue()>0?"+":"")+trans.getValue()+" ";
            // Both 1 and -1 take the singular string.
            if (trans.getValue()==1 || trans.getValue()==-1)
                txt+=mContext.getResources().getString(R.string.punch);
            else
                txt+=mContext.getResources().getString(R.string.punches);
            holder.programName.setText(txt);
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);
        } else if (trans.getType().equals("point_to_item")) {
            holder.title.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.gift_open);
            // The value circle is shown only for the two point_to_ types; every other branch hides
            // it.
            holder.valueCircle.setVisibility(View.VISIBLE);
            holder.valueCircle.setText("+" + trans.getValue());
            if (trans.getDisplayName() != null && !trans.getDisplayName().equalsIgnoreCase("null") && !trans.getDisplayName().isEmpty()) {
                holder.programName.setVisibility(View.VISIBLE);
                // display name may hold a "from|to" pair
                String[] parts = trans.getDisplayName().split("\\|");
                // split drops trailing empty strings, so "A|" gives one part and falls to the else
                // branch, which shows "A|" whole. "A|B|C" shows A and B and leaves C out.
                if (parts != null && parts.length>1) {
                    holder.programName.setText(parts[0]);
                    holder.newArrow.setVisibility(View.VISIBLE);
                    holder.programName2.setVisibility(View.VISIBLE);
                    holder.programName2.setText(parts[1]);
                    // One ellipsized line keeps a long second name from wrapping the row. These
                    // settings are not undone in the other branches, which hide this view instead.
                    holder.programName2.setLines(1);
                    holder.programName2.setSingleLine();
                    holder.programName2.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    holder.newArrow.setVisibility(View.GONE);
                    holder.programName2.setVisibility(View.GONE);
                    holder.programName.setText(trans.getDisplayName());
                }
            } else {
                // With no usable name, the whole from-to area is hidden.
                holder.programName.setVisibility(View.GONE);
                holder.newArrow.setVisibility(View.GONE);
                holder.programName2.setVisibility(View.GONE);
            }

        } else if (trans.getType().equals("point_to_discount")) {
            holder.title.setVisibility(View.GONE);
            holder.valueCircle.setVisibility(View.VISIBLE);
            holder.valueCircle.setText("+" + trans.getValue());
            holder.icon.setImageResource(R.drawable.dollar);
            if (trans.getDisplayName() != null && !trans.getDisplayName().equalsIgnoreCase("null") && !trans.getDisplayName().isEmpty()) {
                holder.programName.setVisibility(View.VISIBLE);
                // display name may hold a "from|to" pair
                String[] parts = trans.getDisplayName().split("\\|");
                if (parts != null && parts.length>1) {
                    holder.programName.setText(parts[0]);
                    holder.newArrow.setVisibility(View.VISIBLE);
                    holder.programName2.setVisibility(View.VISIBLE);
                    holder.programName2.setText(parts[1]);
                    holder.programName2.setLines(1);
                    holder.programName2.setSingleLine();
                    holder.programName2.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    holder.newArrow.setVisibility(View.GONE);
                    holder.programName2.setVisibility(View.GONE);
                    holder.programName.setText(trans.getDisplayName());
                }

            } else {
                holder.programName.setVisibility(View.GONE);
                holder.newArrow.setVisibility(View.GONE);
                holder.programName2.setVisibility(View.GONE);
            }

        } else if (trans.getType().equals("earn")) {
            holder.valueCircle.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.dollar);
            // This line ignores any display name. For example, a value of 10 gives "10 ", the pts
            // string, a space and the earned string.
            holder.programName.setText("" + trans.getValue() + " " + mContext.getResources().getString(R.string.pts)+" "+ mContext.getResources().getString(R.string.earned));
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);
        } else if (trans.getType().equals("redeem")) {
            holder.valueCircle.setVisibility(View.GONE);

            if (trans.getDisplayName() != null && !trans.getDisplayName().equalsIgnoreCase("null") && !trans.getDisplayName().isEmpty()) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(trans.getDisplayName());
            }
            else
                holder.title.setVisibility(View.GONE);

            holder.icon.setImageResource(R.drawable.gift_open);
            // The item is joined in as its string form, between the count and the redeemed string.
            holder.programName.setText("" + trans.getValue() + " " + trans.getItem() +" "+ mContext.getResources().getString(R.string.redeemed));
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);
        } else if (trans.getType().equals("discount")) {
            holder.valueCircle.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.percent2);
            // The double is cast to int, which cuts off the fraction toward zero, so 12.7 shows as
            // "12% " followed by the discount string.
            holder.programName.setText(((int) trans.getValueDouble()) + "% " + mContext.getResources().getString(R.string.discount));
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);

        } else if (trans.getType().equals("admin_points")) {

            holder.valueCircle.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            // The title shows the app name string, not a field of the record.
            holder.title.setText(mContext.getResources().getString(R.string.app_name));
            holder.icon.setImageResource(R.drawable.extra_pts);
			String txt = ""+(trans.getValue()>0?"+":"")+trans.getValue()+" ";
			if (trans.getValue()==1 || trans.getValue()==-1)
				txt+=mContext.getResources().getString(R.string.point);
			else
				txt+=mContext.getResources().getString(R.string.points);
            holder.programName.setText(txt);
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);
        } else if (trans.getType().equals("point_expiry")) {
            holder.valueCircle.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(mContext.getResources().getString(R.string.expired));
            holder.icon.setImageResource(R.drawable.expired_pts);
			// The minus is fixed in the text, so a stored value of 5 shows "-5 " and the points
			// string; only exactly 1 takes the singular.
			String txt = "-"+trans.getValue()+" ";
			if (trans.getValue()==1)
				txt+=mContext.getResources().getString(R.string.point);
			else
				txt+=mContext.getResources().getString(R.string.points);
			holder.programName.setText(txt);
            holder.newArrow.setVisibility(View.GONE);
            holder.programName2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder vh, int position) {

    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder vh, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * useHeader and useFooter both return false, so the base class is told there is no header or
     * footer row to build.
     */
    @Override
    public boolean useHeader() {
        return false;
    }

    @Override
    public boolean useFooter() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the root the right layout params
        // and leaves attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardview_transactiondetails, parent, false);
        // The new view goes through Foo.View.onCreate and then the fonts feature's fix before it
        // is wrapped. This happens once per created row, not on each bind.
        Foo.View.onCreate(v);
        FeatureFonts f = (FeatureFonts) Foo.get(R.id.feature_fonts);
        f.fix(v);
        return new TransactionDetailsHolder(v);
    }

}
