package mobi.ixtevan.merits.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixtevan.merits.R;

public class TransactionDetailsHolder extends RecyclerView.ViewHolder {


    public TextView countryName,countryName2,title, valueCircle;
    public ImageView icon,newArrow;


    public TransactionDetailsHolder(View itemView) {
        super(itemView);
        countryName         = (TextView)  itemView.findViewById(R.id.programname);
        countryName2         = (TextView)  itemView.findViewById(R.id.programname2);
        newArrow         = (ImageView)  itemView.findViewById(R.id.newarrow);
        title               = (TextView)  itemView.findViewById(R.id.item);
        icon              = (ImageView)itemView.findViewById(R.id.icon);
        valueCircle        = (TextView) itemView.findViewById(R.id.valueCircle);

    }




}
