/*
 * Keeps the views of a transaction details row, looked up once by id, so an adapter can set the
 * program names, title, value circle, icon and arrow without further lookups.
 */
package mobi.ixtevan.merits.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixtevan.merits.R;

public class TransactionDetailsHolder extends RecyclerView.ViewHolder {


    public TextView programName,programName2,title, valueCircle;
    public ImageView icon,newArrow;


    public TransactionDetailsHolder(View itemView) {
        super(itemView);
        programName         = (TextView)  itemView.findViewById(R.id.programname);
        programName2         = (TextView)  itemView.findViewById(R.id.programname2);
        newArrow         = (ImageView)  itemView.findViewById(R.id.newarrow);
        // title is bound to the id item, not to an id called title.
        title               = (TextView)  itemView.findViewById(R.id.item);
        icon              = (ImageView)itemView.findViewById(R.id.icon);
        valueCircle        = (TextView) itemView.findViewById(R.id.valueCircle);

    }




}
