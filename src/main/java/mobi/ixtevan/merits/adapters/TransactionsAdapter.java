/*
 * Feeds a ListView with one row per Transaction, showing the brand name, the branch address when
 * known, the date and the brand image. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag, and builds and font-fixes a new row only when none is offered. It then sets every
 * field on each call, so no value from a previous row stays.
 */
package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.ui.RoundedImageView;
import mobi.ixtevan.merits.utils.S;

public class TransactionsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. setTransactions swaps it and refreshes the list, and getCount
     * reads it directly, so it must not be null.
     */
    private ArrayList<Transaction> transactions;
    private Context mContext;



    public TransactionsAdapter(Context context, ArrayList<Transaction> transactions) {
        this.transactions = transactions;
        mContext = context;
    }

    public void setTransactions(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Transaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list is replaced or reordered.
        return position;
    }

    @Override
    public int getViewTypeCount(){
        // With a single view type, any recycled row can be reused for any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position){
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row has its child views looked up once and stored in its tag; recycled rows skip
        // these lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =  inflater.inflate(R.layout.item_transactions_list, parent, false);
            holder = new ViewHolder();
            holder.brandname = (TextView) convertView.findViewById(R.id.brandname);
            holder.transactionaddress = (TextView) convertView.findViewById(R.id.transactionaddress);
            holder.transactiontime = (TextView) convertView.findViewById(R.id.transactiontime);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
            Foo.View.onCreate(convertView);
            FeatureFonts f = (FeatureFonts) Foo.get(R.id.feature_fonts);
            f.fix(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Transaction transaction = getItem(pos);

        // getBrand() must be non-null, as it is read here without a check.
        holder.brandname.setText(transaction.getBrand().getName());

        // The address is hidden when either the branch or its address is null, and a reused row
        // shows it again when one is present.
        if (transaction.getBranch()!=null && transaction.getBranch().getAddress()!=null) {
            holder.transactionaddress.setVisibility(View.VISIBLE);
            holder.transactionaddress.setText(transaction.getBranch().getAddress());
        }
        else
            holder.transactionaddress.setVisibility(View.GONE);

        // date is in seconds
        holder.transactiontime.setText(S.utils.getDate(transaction.getDate()*1000L));

        // An image URL is loaded only when it is non-null and non-empty.
        if (transaction.getBrand().getImage()!=null && transaction.getBrand().getImage().length()>0)
            holder.image.setImageUrl(transaction.getBrand().getImage());
        else
            // No URL shows the placeholder, so a reused row drops the previous brand's logo.
            holder.image.setImageUrl(null, S.utils.getDisplayImageOptions(R.drawable.merits_placeholder));

        return convertView;
    }






    static class ViewHolder {
        TextView brandname, transactionaddress, transactiontime;
        RoundedImageView image;
    }
}
