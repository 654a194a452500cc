/*
 * Shrinks text one pixel at a time until it fits the view's inner width, measuring with a copied
 * paint.
 */
package com.hm.soft.mywallet;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size (in px) from maxSize towards minSize until the text fits on one
 * line within the view's width. Does nothing while the view has no width yet.
 */
public class AutoSizeHelper {

    public static void adjustTextSize(TextView view, int maxSize, int minSize) {
        if (view.getWidth() == 0) {
            return;
        }
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        String text = view.getText().toString();
        TextPaint paint = new TextPaint(view.getPaint());
        int size = maxSize;
        paint.setTextSize(size);
        // Stops at minSize even if the text still overflows. For example, max 40 and min 12 tries
        // 40, 39 and so on, and sets 12 at worst.
        while (size > minSize && paint.measureText(text) > width) {
            size--;
            paint.setTextSize(size);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
