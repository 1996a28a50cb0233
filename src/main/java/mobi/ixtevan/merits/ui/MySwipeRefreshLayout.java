/*
 * A SwipeRefreshLayout that reacts to gestures only while its list reports, through onInChange,
 * that it is at the top, and then ignores mostly horizontal drags. When the flag is false, neither
 * onInterceptTouchEvent nor onTouchEvent claims the event, so pull-to-refresh stays off while the
 * list is scrolled.
 */
package mobi.ixtevan.merits.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySwipeRefreshLayout extends SwipeRefreshLayout implements IgnorantListView.InListener {

    private boolean interceptTouch;

    private float xDistance, yDistance, lastX, lastY;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInChange(boolean in) {
        interceptTouch = in;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if(interceptTouch) {
            // Actions other than DOWN, MOVE and UP, such as CANCEL, return false without reaching
            // super.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture resets the summed distances and the last position.
                    xDistance = yDistance = 0f;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    result = super.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float curX = ev.getX();
                    final float curY = ev.getY();
                    xDistance += Math.abs(curX - lastX);
                    yDistance += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;
                    // The decision uses totals since the down event. Moves of (10, 4) and then (2,
                    // 12) give x 12 and y 16, so the event goes to super. A tie also goes to
                    // super.
                    if(xDistance > yDistance)
                        result = false;
                    else
                        result = super.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    result = super.onTouchEvent(ev);
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch ? super.onInterceptTouchEvent(ev) : false;
    }
}
