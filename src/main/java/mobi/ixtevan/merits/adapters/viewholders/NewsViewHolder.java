/*
 * Holds the views of one news list row so an adapter can fill them without searching the layout
 * again for each bind. The constructor looks up every child once by resource id and casts it to
 * its widget type. It keeps these as public fields for the adapter to set text, images and
 * visibility, including both a calendar layout and a normal layout.
 */
package mobi.ixtevan.merits.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.ui.FFImageView;

public class NewsViewHolder extends RecyclerView.ViewHolder {


    public TextView title,description,time,calendarText;

    public FFImageView icon;
    public ImageView share, calendarImage;
    public FFImageView newsImage;
    public RelativeLayout calendarLayout,normallayout;

    /**
     * An id missing from the inflated row leaves its field null instead of failing here, while a
     * view of another type fails the cast with ClassCastException.
     */
    public NewsViewHolder(View itemView) {
        super(itemView);
        title         = (TextView)  itemView.findViewById(R.id.title);
        description   = (TextView)  itemView.findViewById(R.id.description);
        time              = (TextView)itemView.findViewById(R.id.time);
        calendarText      = (TextView) itemView.findViewById(R.id.calendarText);
        icon      = (FFImageView) itemView.findViewById(R.id.icon);
        newsImage      = (FFImageView) itemView.findViewById(R.id.newsImage);
        calendarImage      = (ImageView) itemView.findViewById(R.id.calendarImage);
        share             = (ImageView) itemView.findViewById(R.id.share);
        calendarLayout    =(RelativeLayout) itemView.findViewById(R.id.calendarLayout);
        normallayout   = (RelativeLayout) itemView.findViewById(R.id.normallayout);

    }




}
