/*
 * Renders multi-line text onto an ARGB bitmap sized to fit it. Each line is measured and the
 * widest sets the content width. Margins and shadow padding surround the block, and each line is
 * drawn at its alignment.
 */
package com.vc.utils.graphics.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Draws text into bitmaps for the engine's renderer (ConferenceCallback.GetTextBitmap).
 */
public class BitmapGenerator {
    private static final String TAG = "BitmapGenerator";

    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    private final Resources mResources;

    public BitmapGenerator(Resources resources) {
        mResources = resources;
    }

    /**
     * textSize is in sp; margins and the shadow's radius and offsets in pixels.
     * alignment: 0 left, 1 center, 2 right (the order of Paint.Align).
     */
    public Bitmap textToBitmap(String text, float textSize, int textColor, int bgColor,
                               int marginLeft, int marginRight, int marginTop, int marginBottom,
                               float shadowRadius, float shadowDx, float shadowDy, int shadowColor, int alignment) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Converts sp to pixels using the display's density and font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, mResources.getDisplayMetrics()));
        paint.setColor(textColor);
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        // A limit of -1 keeps trailing empty lines, so "a\n" gives two lines and the bitmap is one
        // line taller; null text gives one empty line.
        final String[] lines = (text == null ? "" : text).split("\n", -1);
        final float[] lineWidths = new float[lines.length];
        float contentWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            lineWidths[i] = paint.measureText(lines[i]);
            contentWidth = Math.max(contentWidth, lineWidths[i]);
        }
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so this is the full glyph height plus the gap between lines.
        final float lineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
        final float contentHeight = lineHeight * lines.length - fontMetrics.leading;

        // room for the shadow on each side, so that it is not cut off
        final float shadowLeft = shadowRadius > 0 ? Math.max(0, shadowRadius - shadowDx) : 0;
        // E.g. radius 4 and dx 2 give 2 pixels of room on the left and 6 on the right.
        final float shadowRight = shadowRadius > 0 ? Math.max(0, shadowRadius + shadowDx) : 0;
        final float shadowTop = shadowRadius > 0 ? Math.max(0, shadowRadius - shadowDy) : 0;
        final float shadowBottom = shadowRadius > 0 ? Math.max(0, shadowRadius + shadowDy) : 0;

        final float left = marginLeft + shadowLeft;
        final float top = marginTop + shadowTop;
        // At least 1 pixel each way, since createBitmap rejects a zero size, as happens with empty
        // text and no margins.
        final int width = Math.max(1, (int) Math.ceil(left + contentWidth + shadowRight + marginRight));
        final int height = Math.max(1, (int) Math.ceil(top + contentHeight + shadowBottom + marginBottom));

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        for (int i = 0; i < lines.length; i++) {
            float x = left;
            // Any other value, 0 included, aligns left; e.g. a 60-pixel line in a 100-pixel block
            // is shifted 20 when centered and 40 when right-aligned.
            if (alignment == ALIGN_CENTER) {
                x += (contentWidth - lineWidths[i]) / 2;
            } else if (alignment == ALIGN_RIGHT) {
                x += contentWidth - lineWidths[i];
            }
            // drawText takes the baseline, which lies -ascent below each line's top.
            final float baseline = top + i * lineHeight - fontMetrics.ascent;
            canvas.drawText(lines[i], x, baseline, paint);
        }
        return bitmap;
    }
}
