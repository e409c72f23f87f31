// Stand-in for MPAndroidChart's Utils (library not served): density conversion, rotated-box size
// and the plain x-axis label drawing that XAxisRenderer uses.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class Utils {

    private static final Rect TEXT_BOUNDS = new Rect();
    private static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system display density; MPAndroidChart uses the metrics set by Utils.init and
        // returns dp unchanged before that call.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        paint.getTextBounds(text, 0, text.length(), TEXT_BOUNDS);
        return TEXT_BOUNDS.height();
    }

    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /** Size of the box that holds a w x h rectangle turned by the given degrees. */
    public static FSize getSizeOfRotatedRectangleByDegrees(float rectangleWidth, float rectangleHeight, float degrees) {
        double radians = Math.toRadians(degrees);
        float width = (float) Math.abs(rectangleWidth * Math.cos(radians)) + (float) Math.abs(rectangleHeight * Math.sin(radians));
        float height = (float) Math.abs(rectangleWidth * Math.sin(radians)) + (float) Math.abs(rectangleHeight * Math.cos(radians));
        return FSize.getInstance(width, height);
    }

    /**
     * Draws text so that the anchor (fractions of the text box) sits on (x, y), turned by angleDegrees
     * around that point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        float lineHeight = paint.getFontMetrics(FONT_METRICS);
        paint.getTextBounds(text, 0, text.length(), TEXT_BOUNDS);
        float drawOffsetX = -TEXT_BOUNDS.left;
        float drawOffsetY = -FONT_METRICS.ascent;
        Paint.Align originalAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        drawOffsetX -= TEXT_BOUNDS.width() * anchor.x;
        drawOffsetY -= lineHeight * anchor.y;
        // Rotated text turns about its anchor here; MPAndroidChart centres it, then shifts it by
        // the rotated box size times the anchor's offset from 0.5.
        if (angleDegrees != 0f) {
            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);
            c.drawText(text, drawOffsetX, drawOffsetY, paint);
            c.restore();
        } else {
            c.drawText(text, drawOffsetX + x, drawOffsetY + y, paint);
        }
        paint.setTextAlign(originalAlign);
    }
}
