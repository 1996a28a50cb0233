/*
 * Keeps the three text views of a points row, looked up once by id, so an adapter can write
 * balance, expiry and points text straight into them.
 */
package mobi.ixtevan.merits.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.merits.R;

public class PointsHolder extends RecyclerView.ViewHolder {



    public TextView balancepoints,expirytime,pointsTextView;

    public PointsHolder(View itemView) {
        super(itemView);

        balancepoints         = (TextView)  itemView.findViewById(R.id.balancepoints);
        expirytime         = (TextView)  itemView.findViewById(R.id.expirytime);
        // The field is bound to the id pointtxt, whose name differs from the field's.
        pointsTextView   = (TextView)  itemView.findViewById(R.id.pointtxt);


    }




}
