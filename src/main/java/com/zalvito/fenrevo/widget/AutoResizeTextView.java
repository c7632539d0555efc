/*
 * Shrinks the text one pixel at a time until its widest newline-separated line fits between the
 * compound paddings. It starts from maxTextSize and stops at MIN_TEXT_SIZE. Text changes, width
 * changes and outside setTextSize calls all rerun fitText. While fitText applies its own size, the
 * resizing flag keeps setTextSize from recording that size as the new maximum.
 */
package com.zalvito.fenrevo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until the widest line fits the view's width. The size set from
 * the layout or by setTextSize is the largest it uses; it never goes below MIN_TEXT_SIZE pixels.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8f;

    private float maxTextSize;
    private boolean resizing = false;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getTextSize returns pixels, which matches the COMPLEX_UNIT_PX that fitText applies, so
        // layout sizes in sp or dp become a pixel upper bound.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
            // Before layout getWidth is 0, so fitText returns at once and onSizeChanged does the
            // fit later.
            fitText(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This can run inside the superclass constructor before maxTextSize is assigned. The zero
        // checks in fitText make that early call do nothing.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only the width affects the fit, so a change in height alone skips the work.
        if (width != oldWidth) {
            fitText(width);
        }
    }

    private void fitText(int viewWidth) {
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize == 0) {
            return;
        }
        // Trial sizes are set on a copy, so the drawn paint only changes once, with the final
        // size.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && widestLine(paint) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        resizing = true;
        // A fractional start can step past the minimum: from 20.5 the trials run 20.5, 19.5 … 8.5,
        // 7.5. The clamp then applies 8.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, MIN_TEXT_SIZE));
        resizing = false;
    }

    private float widestLine(Paint paint) {
        float widest = 0;
        // Only explicit newlines split the text, so the widest of those lines decides the size.
        for (String line : getText().toString().split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
