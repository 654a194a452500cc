/*
 * Text view that, on every text change and every resize, calls AutoSizeHelper.adjustTextSize with
 * the text size captured at construction and a fixed floor of 15.
 */
package com.hm.soft.mywallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ResizeTextView extends TextView {

    private final int initialTextSize;
    private final int minTextSize;
    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once from the XML attributes, in pixels and truncated to an int, so later size
        // changes never alter this starting value.
        initialTextSize = (int)getTextSize();
        minTextSize = 15;
    }
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        AutoSizeHelper.adjustTextSize(this, initialTextSize,  minTextSize);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AutoSizeHelper.adjustTextSize(this, initialTextSize,  minTextSize);
    }
}
