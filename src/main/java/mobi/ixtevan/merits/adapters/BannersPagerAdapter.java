/*
 * A ViewPager adapter that shows one page per banner in mMedia, each page an image loaded from the
 * banner's image URL. Tapping the image opens the banner's link and then sends a "banner"
 * analytics event with the banner id. instantiateItem inflates a page, attaches it to the
 * container and returns the view itself as the page key; isViewFromObject matches by identity and
 * destroyItem detaches that same view. setBanners swaps the list and, because getItemPosition
 * answers POSITION_NONE, every page is rebuilt from the new list.
 */
package mobi.ixtevan.merits.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Banner;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseActivity;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class BannersPagerAdapter extends PagerAdapter {

    private String thumbnailLink;
    /**
     * getCount reads this list's size, so it must not be null; the click listener also reads it
     * when tapped, not when the page is built.
     */
    private ArrayList<Banner> mMedia;
    private Context mContext;
    private LayoutInflater mInflator;
    private BaseActivity mActivity;

    public BannersPagerAdapter(BaseActivity activity, Context context, ArrayList<Banner> media) {
        mContext = context;
        mMedia = media;
        mActivity = activity;
        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setBanners(ArrayList<Banner> media) {
        this.mMedia = media;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMedia.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pos) {

        // Inflated with no parent; the page is attached by container.addView below, not here.
        View v = mInflator.inflate(R.layout.item_banner_pager, null);

        Foo.View.onCreate(v);
        FeatureFonts fonts = (FeatureFonts) Foo.get(R.id.feature_fonts);
        fonts.fix(v);


        final FFImageView imageView = (FFImageView) v.findViewById(R.id.pagerimage);
        imageView.setImageUrl(mMedia.get(pos).getImage());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up by position at tap time, so the link comes from whatever list is
                // current then.
                String url =  mMedia.get(pos).getUrl();
                try {
                    // ACTION_VIEW with the parsed URI lets the system choose an app for the link;
                    // the analytics call runs only if startActivity returns without throwing,
                    // since an exception skips the rest of the try.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(browserIntent);
                    S.utils.sendAnalytics(mActivity,mContext, "banner", null, ""+mMedia.get(pos).getId());
                } catch (Exception e) {
                }
            }
        });



        // The view must be in the container before it is returned: the pager then finds the page
        // by comparing this returned object against its children in isViewFromObject.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    /**
     * Every page is made again after setBanners, so no page keeps an earlier list's banner.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
