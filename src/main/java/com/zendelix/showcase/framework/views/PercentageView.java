/*
 * Draws a bar split at the percentage. The whole width is filled with colour two, then colour one
 * is painted over the percentage's share, from the left edge, or from the right edge in
 * right-to-left layout. Both colours are stored as resource ids and resolved on every draw, and a
 * 0 id skips that part. Each setter invalidates the view, so the bar redraws after any change.
 */
package com.zendelix.showcase.framework.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A horizontal bar: the percentage's part from the start in colour one, the rest in colour two.
 */
public class PercentageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @ColorRes
    private int colorOne;
    @ColorRes
    private int colorTwo;
    private int percentage;

    public PercentageView(Context context) {
        this(context, null);
    }

    public PercentageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColorOne() {
        return colorOne;
    }

    public void setColorOne(@ColorRes int colorOne) {
        this.colorOne = colorOne;
        invalidate();
    }

    public int getColorTwo() {
        return colorTwo;
    }

    public void setColorTwo(@ColorRes int colorTwo) {
        this.colorTwo = colorTwo;
        invalidate();
    }

    public int getPercentage() {
        return percentage;
    }

    /** Clamped to 0..100. */
    public void setPercentage(int percentage) {
        // For example, 150 is stored as 100 and -5 as 0.
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, with a width of 200 and 30 percent, split is 60. In right-to-left layout it
        // becomes 140, and colour one covers 140 to 200.
        float split = getWidth() * percentage / 100f;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            split = getWidth() - split;
        }
        // Colour two covers the full width first, and colour one is painted over it.
        drawPart(canvas, colorTwo, 0, getWidth());
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            drawPart(canvas, colorOne, split, getWidth());
        } else {
            drawPart(canvas, colorOne, 0, split);
        }
    }

    private void drawPart(Canvas canvas, @ColorRes int color, float from, float to) {
        // A 0 id counts as no colour. An empty range, such as 0 percent, draws nothing.
        if (color == 0 || to <= from) {
            return;
        }
        paint.setColor(ContextCompat.getColor(getContext(), color));
        canvas.drawRect(from, 0, to, getHeight(), paint);
    }
}
