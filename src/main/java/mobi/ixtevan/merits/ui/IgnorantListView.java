/*
 * A ListView that lets touches in the empty band above its first row pass on to its parent, and
 * reports to a listener whether the list is scrolled fully to the top. Each scroll change updates
 * the listener and the top of a background rectangle, which onMeasure sizes and onDraw paints
 * behind the rows.
 */
package mobi.ixtevan.merits.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class IgnorantListView extends ListView {
    private Paint bgPaint;
    private Rect bgRect;

    private boolean intercepted = false;
    private InListener listener;

    public IgnorantListView(Context context) {
        super(context);
        init();
    }

    public IgnorantListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        bgPaint = new Paint();
        // The alpha byte of #00F6F6F6 is 00, so the rectangle is drawn fully transparent.
        bgPaint.setColor(Color.parseColor("#00F6F6F6"));


        // Width and height are still 0 during construction; onMeasure fills in right and bottom.
        bgRect = new Rect(0, getPaddingTop(), getWidth(), getHeight());
    }

    public void setInListener(InListener listener){
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(getChildAt(0) != null){
            bgRect.top = Math.max(0, getChildAt(0).getTop());
            // The list counts as at the top when the first adapter item is shown and its view sits
            // exactly at the top padding. The listener is called on every scroll change, even when
            // the state has not changed.
            if((getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == getPaddingTop())) {
                if(listener != null)
                    listener.onInChange(true);
            }
            else{
                if(listener != null)
                    listener.onInChange(false);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(getChildAt(0) != null) {
            // A touch above the first child, while that child sits below 0, lands in the empty
            // band. The list does not intercept it, and the flag makes onTouchEvent decline it
            // too, so the gesture goes to the parent.
            if(getChildAt(0).getTop() > 0 && ev.getY() < getChildAt(0).getTop()){
                intercepted = true;
                return false;
            }
            intercepted = false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(intercepted)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }

    @Override
    public Drawable getOverscrollHeader() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bgRect.bottom = getMeasuredHeight();
        bgRect.right = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted before super.onDraw so the rows draw over the rectangle.
        canvas.drawRect(bgRect, bgPaint);
        super.onDraw(canvas);
    }


    public interface InListener{
        void onInChange(boolean in);
    }
}
