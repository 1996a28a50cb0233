package mobi.ixtevan.merits.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical, top-to-bottom list layout for the inbox and transaction-detail lists. LinearLayoutManager
 * measures its rows itself, so the RecyclerView may also be wrap_content inside a scrolling parent.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
