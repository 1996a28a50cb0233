/*
 * Keeps the views of a punches row, looked up once by id in the constructor, for an adapter to
 * fill directly.
 */
package mobi.ixtevan.merits.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixtevan.merits.R;

public class PunchesViewHolder extends RecyclerView.ViewHolder {


    public TextView punchesLayout,description;

    public ImageView icon;
    public ViewGroup mRootView;

    public PunchesViewHolder(View itemView) {
        super(itemView);
        // The card_view child is looked up inside itemView and cast to ViewGroup, so it fails with
        // ClassCastException if that id names a plain view.
        mRootView= (ViewGroup) itemView.findViewById(R.id.card_view);
        // punchesLayout is bound as a TextView, so the puncheslayout id must name a text view.
        punchesLayout         = (TextView)  itemView.findViewById(R.id.puncheslayout);
        description   = (TextView)  itemView.findViewById(R.id.description);
        icon              = (ImageView)itemView.findViewById(R.id.icon);
    }


}
