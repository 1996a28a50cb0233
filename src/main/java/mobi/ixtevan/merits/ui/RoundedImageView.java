package mobi.ixtevan.merits.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import mobi.ixtevan.ui.FFImageView;

/**
 * FFImageView drawn inside a rounded outline: the content box (inside the padding) is clipped to
 * a rectangle whose corner radius is half its shorter side. A square view is therefore a circle,
 * and a wider or taller one a pill. URL loading is FFImageView's.
 */
public class RoundedImageView extends FFImageView {

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            super.onDraw(canvas);
            return;
        }
        float radius = Math.min(right - left, bottom - top) / 2f;
        clipRect.set(left, top, right, bottom);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);

        int save = canvas.save();
        // The scroll offset is part of the canvas transform, so the outline follows the view.
        canvas.translate(getScrollX(), getScrollY());
        canvas.clipPath(clipPath);
        canvas.translate(-getScrollX(), -getScrollY());
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
