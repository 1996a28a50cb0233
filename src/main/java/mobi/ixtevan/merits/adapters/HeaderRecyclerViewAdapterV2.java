package mobi.ixtevan.merits.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter with an optional header row above and an optional footer row below the
 * basic items. Subclasses say whether each is in use and create and bind the three kinds of rows;
 * this class does the counting and the dispatch.
 * <p>
 * Adapter positions: the header, when used, is position 0, and the footer, when used, is the last
 * position. Basic items are handed to getBasicItemType and onBindBasicItemView with their own
 * index, already shifted past the header, so subclasses can use it directly on their lists.
 * <p>
 * The header and footer have their own view types. The types returned by getBasicItemType must
 * differ from TYPE_HEADER and TYPE_FOOTER; any ordinary small value (the subclasses use 1) does.
 */
public abstract class HeaderRecyclerViewAdapterV2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int TYPE_HEADER = Integer.MIN_VALUE;
    public static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    public abstract boolean useHeader();

    public abstract boolean useFooter();

    /**
     * Only called while useHeader() is true. RecyclerView does not accept a null holder, so it may
     * return null only when useHeader() is false.
     */
    public abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * Only called while useFooter() is true. The same null rule as for the header applies.
     */
    public abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    /**
     * position is the adapter position of the header, which is always 0.
     */
    public abstract void onBindHeaderView(VH holder, int position);

    /**
     * position is the adapter position of the footer, which is the last one.
     */
    public abstract void onBindFooterView(VH holder, int position);

    /**
     * position is the index among the basic items, not the adapter position.
     */
    public abstract void onBindBasicItemView(VH holder, int position);

    public abstract int getBasicItemCount();

    /**
     * position is the index among the basic items. Must not return TYPE_HEADER or TYPE_FOOTER.
     */
    public abstract int getBasicItemType(int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateBasicItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderView(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterView(holder, position);
        } else {
            onBindBasicItemView(holder, position - getHeaderCount());
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getBasicItemCount() + (useFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return getBasicItemType(position - getHeaderCount());
    }

    private int getHeaderCount() {
        return useHeader() ? 1 : 0;
    }

    private boolean isHeaderPosition(int position) {
        return useHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        return useFooter() && position == getItemCount() - 1;
    }
}
