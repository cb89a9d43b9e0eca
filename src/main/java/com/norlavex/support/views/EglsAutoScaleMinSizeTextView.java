/*
 * Keeps a one-line TextView's text within its inner width by stepping the size down one pixel at a
 * time. It starts from the size the view had when built and stops at an 8sp floor. fit runs on
 * each width change and each text change.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label (a "get code" button and its countdown) whose text shrinks to fit its width,
 * down to a smallest size, and grows back to the size it was given.
 */
public class EglsAutoScaleMinSizeTextView extends TextView {

    /**
     * init turns this into pixels with the display's scale, so 8sp at scale 2 is 16px.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;
    private float mMinTextSize;

    public EglsAutoScaleMinSizeTextView(Context context) {
        super(context);
        init();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        // In pixels and read once; since fit always starts here, a shrunk label grows back when
        // its text gets shorter.
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a change of width can change what fits, so a change of height alone does not refit.
        if (w != oldw) fit(getText(), w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout getWidth() is 0, so fit returns at once; the first real fit then comes
        // from onSizeChanged.
        fit(text, getWidth());
    }

    private void fit(CharSequence text, int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) return;
        // A copy, so trying sizes leaves the view's own paint alone until the final setTextSize.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // Example: from 30px with a 10.5px floor, the size drops 30, 29, … until the text fits. If
        // it never fits, the loop stops at 10px, the first size not above the floor.
        while (size > mMinTextSize && paint.measureText(text.toString()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // The sizes are pixels, hence COMPLEX_UNIT_PX. Math.max lifts an overshoot such as 10px
        // back to the 10.5px floor.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, mMinTextSize));
    }
}
