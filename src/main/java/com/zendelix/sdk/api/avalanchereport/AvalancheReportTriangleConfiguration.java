package com.zendelix.sdk.api.avalanchereport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws the avalanche danger triangle: one colour with its level, or split at the altitude line
 * into the level below (main, lower part) and above (secondary, upper part), optionally with the
 * altitude text to the right of the line.
 */
public class AvalancheReportTriangleConfiguration {

    public enum Mode { SINGLE, SPLIT, SPLIT_TEXT_RIGHT }

    private final int mWidth;
    private final int mHeight;
    private Mode mMode = Mode.SINGLE;
    private int mTextColor;
    private int mMainColor;
    private String mMainText;
    private int mSecondaryColor;
    private String mSecondaryText;
    private int mAdditionalTextColor;
    private String mAdditionalText;

    public AvalancheReportTriangleConfiguration(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setMainColor(int color) {
        mMainColor = color;
    }

    public void setMainText(String text) {
        mMainText = text;
    }

    public void setSecondaryColor(int color) {
        mSecondaryColor = color;
    }

    public void setSecondaryText(String text) {
        mSecondaryText = text;
    }

    public void setAdditionalTextColor(int color) {
        mAdditionalTextColor = color;
    }

    public void setAdditionalText(String text) {
        mAdditionalText = text;
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With text to the right, the triangle keeps the left part, as wide as it is high.
        float triangleWidth = mMode == Mode.SPLIT_TEXT_RIGHT ? Math.min(mWidth, mHeight) : mWidth;
        float splitY = mMode == Mode.SINGLE ? 0 : mHeight / 2f;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(mMainColor);
        canvas.drawPath(part(triangleWidth, splitY, mHeight), fill);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(mHeight / 3f);
        text.setColor(mTextColor);
        float lowerTextY = mMode == Mode.SINGLE ? mHeight * 0.8f : mHeight * 0.9f;
        canvas.drawText(mMainText, triangleWidth / 2, lowerTextY, text);

        if (mMode != Mode.SINGLE) {
            fill.setColor(mSecondaryColor);
            canvas.drawPath(part(triangleWidth, 0, splitY), fill);
            canvas.drawText(mSecondaryText, triangleWidth / 2, splitY * 0.9f, text);
        }
        if (mMode == Mode.SPLIT_TEXT_RIGHT) {
            text.setTextAlign(Paint.Align.LEFT);
            text.setColor(mAdditionalTextColor);
            text.setTextSize(mHeight / 4f);
            canvas.drawText(mAdditionalText, triangleWidth + mHeight / 10f, splitY + text.getTextSize() / 3, text);
        }
        return bitmap;
    }

    /** The band of the upward triangle between the heights [top] and [bottom]. */
    private Path part(float width, float top, float bottom) {
        float halfAt = width / 2 / mHeight;
        Path path = new Path();
        path.moveTo(width / 2 - halfAt * top, top);
        path.lineTo(width / 2 + halfAt * top, top);
        path.lineTo(width / 2 + halfAt * bottom, bottom);
        path.lineTo(width / 2 - halfAt * bottom, bottom);
        path.close();
        return path;
    }
}
