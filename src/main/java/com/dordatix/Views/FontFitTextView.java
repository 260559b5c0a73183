package com.dordatix.Views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits the view's width. The size given in
 * the layout is the largest it uses; the text never gets smaller than MIN_TEXT_SIZE_SP.
 */
public class FontFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private final Paint testPaint = new Paint();
    private final float maxTextSize;
    private final float minTextSize;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets the largest text size (between minTextSize and maxTextSize, in pixels) at which the
     * widest line of text fits in viewWidth less the padding.
     */
    private void refitText(String text, int viewWidth) {
        int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }
        testPaint.set(getPaint());
        float size = maxTextSize;
        testPaint.setTextSize(size);
        if (widestLine(text) > targetWidth) {
            // Binary search to within half a pixel.
            float lo = minTextSize;
            float hi = maxTextSize;
            while (hi - lo > 0.5f) {
                float mid = (hi + lo) / 2;
                testPaint.setTextSize(mid);
                if (widestLine(text) > targetWidth) {
                    hi = mid;
                } else {
                    lo = mid;
                }
            }
            size = lo;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float widestLine(String text) {
        float widest = 0;
        for (String line : text.split("\n")) {
            widest = Math.max(widest, testPaint.measureText(line));
        }
        return widest;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
