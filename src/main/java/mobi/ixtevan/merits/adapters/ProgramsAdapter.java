/*
 * Binds a list of loyalty programs into a RecyclerView through the HeaderRecyclerViewAdapterV2
 * callbacks, with an optional points header at the top. Every program row uses the punches card
 * layout. onBindBasicItemView chooses the icon, the description and the extra line by program
 * type: discount, punches, point_to_item or point_to_discount. useHeader shows the header only
 * when points is not -1, the head flag is set and loyaltySetId holds a real value.
 * onCreateHeaderViewHolder repeats the loyaltySetId test, and onBindHeaderView skips the null
 * holder that test yields. setData swaps the list and all header inputs together, then redraws
 * everything.
 */
package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.Program;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.viewholders.PointsHolder;
import mobi.ixtevan.merits.adapters.viewholders.PunchesViewHolder;
import mobi.ixtevan.merits.utils.S;

public class ProgramsAdapter extends HeaderRecyclerViewAdapterV2<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The two punch icons are shared by the ImageSpans of every row, so their bounds are set once
     * in the constructor rather than per bind.
     */
    Drawable unselectedPunch;
    Drawable selectedPunch;
    private ArrayList<Program> programs;
    private Brand brand;
    private RecyclerView mRecyclerView;
    /**
     * -1 marks an unknown balance; useHeader then returns false, so no header row is shown.
     */
    private int points=-1;
    private String expirytime;
    private String loyaltySetId;
    private int isCustomer;
    private boolean hasHeader=true;


    /**
     * Resources are read here, so context must be non-null. Each punch drawable gets square bounds
     * of dipToPixels(24), which an ImageSpan needs in order to draw it at that size.
     */
    public ProgramsAdapter(ArrayList<Program> programList, Context context, RecyclerView rv, Brand brand,int points,String expirytime,boolean head,String loyaltySetId,int isCustomer) {
       this.brand=brand;
        this.programs = programList;
        mContext = context;
        mRecyclerView = rv;
        this.points=points;
        this.expirytime=expirytime;
       this.loyaltySetId=loyaltySetId;
        this.isCustomer=isCustomer;
        unselectedPunch = mContext.getResources().getDrawable(R.drawable.notselected_small);
        selectedPunch = mContext.getResources().getDrawable(R.drawable.just1);
        unselectedPunch.setBounds(0, 0, S.utils.dipToPixels(mContext, 24), S.utils.dipToPixels(mContext, 24));
        selectedPunch.setBounds(0, 0, S.utils.dipToPixels(mContext, 24), S.utils.dipToPixels(mContext, 24));
        hasHeader=head;
    }


    /**
     * Every field that useHeader and the bind methods read is replaced before
     * notifyDataSetChanged. The header can appear or vanish, and each point-based row's "points
     * needed" figure depends on points.
     */
    public void setData(ArrayList<Program> programs, int points,String expirytime,boolean head,String loyaltySetId,int isCustomer) {
        this.programs = programs;
        this.points=points;
        this.expirytime=expirytime;
        this.loyaltySetId=loyaltySetId;
        this.isCustomer=isCustomer;
        hasHeader=head;
        this.notifyDataSetChanged();


    }

    @Override
    public int getBasicItemType(int position) {
        // All program rows share a single view type, so every recycled holder is a
        // PunchesViewHolder, which the cast in onBindBasicItemView relies on.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cardview_punches, parent, false);

        Foo.View.onCreate(v);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(v);
        return new PunchesViewHolder(v);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder in, final int position) {

        PunchesViewHolder holder = (PunchesViewHolder) in;
        final Program program = programs.get(position);
        // For a discount, value is the percentage, so value 15 reads "15% " followed by the
        // discount string. The extra line is hidden because a discount has no progress to show.
        if (program.getType().equals("discount")) {
            holder.icon.setImageResource(R.drawable.percent2);
            holder.description.setText(program.getValue() +"% "+ mContext.getString(R.string.discount));
            holder.punchesLayout.setVisibility(View.GONE);
        } else {
            // The layout's own icon, as a recycled discount row holds the percent icon.
            holder.icon.setImageResource(R.drawable.giftsmall);
            String[] descs = program.getDisplayName().split("\\|");
            if ((descs!=null) && (descs.length>1)) {
            }
            holder.description.setText(program.getDescription());
            if (programs.get(position).getType().equals("punches")) {
                // Builds one image per punch slot, with slots below the customer's count drawn as
                // filled. For value 3 and customervalue 1 the text is "0 1 2": "0" carries the
                // selected icon, and "1" and "2" carry the unselected one, with spaces between
                // them.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for (int i = 0; i < programs.get(position).getValue(); i++) {
                    ImageSpan imageSpan;
                    if (i < programs.get(position).getCustomervalue()) {
                        imageSpan = new ImageSpan(selectedPunch);
                    } else {
                        imageSpan = new ImageSpan(unselectedPunch);
                    }

                    // The first slot gets no leading space, so the images are separated but the
                    // line does not start with a gap.
                    if (i == 0)
                        builder.append("" + (i + 0));
                    else
                        builder.append(" " + (i + 0));
                    // The span covers the character just appended, so the image replaces it on
                    // screen.
                    builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                }
                // Made visible as a recycled row may have hidden the line.
                holder.punchesLayout.setVisibility(View.VISIBLE);
                holder.punchesLayout.setText(builder);
            }else if(programs.get(position).getType().equals("point_to_item"))
            {
                // Shown only to customers who still lack points: value 500 with points 320 reads
                // "180" between the two strings. A zero or negative difference, or a non-customer,
                // hides the line.
                if(((programs.get(position).getValue()) - points)>0 && isCustomer==1) {
                    holder.punchesLayout.setVisibility(View.VISIBLE);
                    holder.punchesLayout.setText(mContext.getResources().getString(R.string.pointsneeded) + " " + (programs.get(position).getValue() - points) + " " + mContext.getResources().getString(R.string.pts));
                    holder.punchesLayout.setTextColor((mContext.getResources().getColor(R.color.meritsgold)));
                }
                else
                    holder.punchesLayout.setVisibility(View.GONE);
            }
            else if(programs.get(position).getType().equals("point_to_discount"))
            {
                // Same rule and text as point_to_item.
                if(((programs.get(position).getValue()) - points)>0 && (isCustomer==1)) {
                    holder.punchesLayout.setVisibility(View.VISIBLE);
                    holder.punchesLayout.setText(mContext.getResources().getString(R.string.pointsneeded) + " " + (programs.get(position).getValue() - points) + " " + mContext.getResources().getString(R.string.pts));
                    holder.punchesLayout.setTextColor((mContext.getResources().getColor(R.color.meritsgold)));
                }
                else
                    holder.punchesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        // The holder is null when onCreateHeaderViewHolder found no usable loyaltySetId, and
        // binding is skipped then.
        if(holder!=null) {
            PointsHolder vh = (PointsHolder) holder;

            // The balance lines follow the brand's own customer flag, not the isCustomer value
            // that the program rows use.
            if ((brand.getIscustomer() == 1)) {
                // %,d groups digits with the default locale's separator, so 12345 becomes "12,345"
                // in an English locale.
                String temp=mContext.getResources().getString(R.string.balance)+" "+String.format("%,d",points)+" "+mContext.getResources().getString(R.string.pts);
                SpannableString balance = new SpannableString(temp);
                // Only the leading balance label is bold; the number and the unit stay regular.
                balance.setSpan(new StyleSpan(Typeface.BOLD), 0, mContext.getResources().getString(R.string.balance).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vh.balancepoints.setText(balance);
                // An expiry of "0" hides the expiry line. Any other string is shown verbatim after
                // the "expires on" label.
                if(!expirytime.equalsIgnoreCase("0")) {
                    temp = mContext.getResources().getString(R.string.expireson) + " " + expirytime;
                    SpannableString expiry = new SpannableString(temp);
                    expiry.setSpan(new StyleSpan(Typeface.BOLD), 0, mContext.getResources().getString(R.string.expireson).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.expirytime.setVisibility(View.VISIBLE);
                    vh.expirytime.setText(expiry);
                }
                else
                    vh.expirytime.setVisibility(View.GONE);
            } else {
                vh.expirytime.setVisibility(View.GONE);
                vh.balancepoints.setVisibility(View.GONE);
            }
                // The earning-rate line needs all three brand values. If any is null, this method
                // leaves the view as the layout or an earlier bind set it.
                if((brand.getPointRate()!=null) && (brand.getDollarRate()!=null) && (brand.getCurrency()!=null)) {

                    String temp = mContext.getResources().getString(R.string.collect) + " " + brand.getPointRate() + " " + mContext.getResources().getString(R.string.pointforevery) + " " + brand.getDollarRate() + " " + brand.getCurrency()+" "+ mContext.getResources().getString(R.string.spent);
                    SpannableString getpoints = new SpannableString(temp);
                    getpoints.setSpan(new StyleSpan(Typeface.BOLD), 0, mContext.getResources().getString(R.string.collect).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.pointsTextView.setVisibility(View.VISIBLE);
                    vh.pointsTextView.setText(getpoints);
                }

        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh=null;

        // Same loyaltySetId test as useHeader: null, the literal text "null" or an empty string
        // yields no header view.
        if((loyaltySetId!=null &&(!loyaltySetId.equalsIgnoreCase("null") && (!loyaltySetId.isEmpty())))) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cardview_points, parent, false);

            Foo.View.onCreate(v);
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(v);
            vh = new PointsHolder(v);
        }


        return vh;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // No footer view is built, matching useFooter returning false.
        return null;
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder view, int position) {
    }

    @Override
    public int getBasicItemCount() {
        // programs must be non-null, since its size is read directly.
        return programs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public boolean useHeader() {
        // points must be known, the caller must have asked for a header, and loyaltySetId must
        // pass the same test as in onCreateHeaderViewHolder.
        return (points!=-1 && hasHeader && (loyaltySetId!=null &&(!loyaltySetId.equalsIgnoreCase("null") && (!loyaltySetId.isEmpty()))));
    }

    @Override
    public boolean useFooter() {
        return false;
    }



}
