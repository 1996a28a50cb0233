package mobi.ixtevan.merits.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose hint floats up as a small label once it shows a value.
 * <p>
 * Until showText() is called it behaves as a plain TextView: with no text, the hint
 * (android:hint) is shown in place of the value. After showText(), a non-empty value is shown with
 * the hint drawn above it as a label at LABEL_SCALE of the text size, in the hint colour; the top
 * padding grows by the label's height while the label is shown. With an empty value the hint stays
 * in place. getText() is the value, "" when none is set.
 */
public class FloatingHintTextView extends TextView {

    /**
     * Label size relative to the text size.
     */
    private static final float LABEL_SCALE = 0.75f;

    private TextPaint labelPaint;
    private boolean textShown = false;
    /**
     * Top padding currently added for the label, 0 while the label is not shown.
     */
    private int labelPadding = 0;

    public FloatingHintTextView(Context context) {
        super(context);
        init();
    }

    public FloatingHintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingHintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        updateLabel();
    }

    /**
     * Switches from the in-place hint to showing the value, with the hint floated above it.
     */
    public void showText() {
        textShown = true;
        updateLabel();
    }

    private boolean isLabelShown() {
        CharSequence hint = getHint();
        return textShown && hint != null && hint.length() > 0 && getText().length() > 0;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor sets the text before init has run.
        if (labelPaint != null) {
            updateLabel();
        }
    }

    /**
     * Sizes the label paint from the current text size, and adds or removes the label's room in
     * the top padding.
     */
    private void updateLabel() {
        labelPaint.setTextSize(getTextSize() * LABEL_SCALE);
        int wanted = 0;
        if (isLabelShown()) {
            Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
            wanted = fm.descent - fm.ascent;
        }
        if (wanted != labelPadding) {
            int top = getPaddingTop() - labelPadding + wanted;
            labelPadding = wanted;
            super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Callers give the padding without the label; the label's room is kept on top of it.
        super.setPadding(left, top + labelPadding, right, bottom);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (labelPaint != null) {
            updateLabel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isLabelShown()) {
            labelPaint.setTextSize(getTextSize() * LABEL_SCALE);
            labelPaint.setTypeface(getTypeface());
            labelPaint.setColor(getCurrentHintTextColor());
            Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
            // The label sits in the room added above the original top padding, at the start edge.
            float x;
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getCompoundPaddingRight() + getScrollX();
            } else {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                x = getCompoundPaddingLeft() + getScrollX();
            }
            float y = getPaddingTop() - labelPadding - fm.ascent + getScrollY();
            canvas.drawText(getHint().toString(), x, y, labelPaint);
        }
    }
}
