/*
 * STAND-IN for MPAndroidChart, which no registry here serves: a plain replacement of just the
 * members that StatisticsActivity and CustomXAxisRenderer call, written from those callers.
 * Drawing helpers.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {

    private Utils() {
    }

    /**
     * Draws one line of text at (x, y), placed by the anchor and turned by the angle around that
     * point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = metrics.descent - metrics.ascent;

        c.save();
        c.translate(x, y);
        c.rotate(angleDegrees);
        c.drawText(text, -width * anchor.x, -metrics.ascent - height * anchor.y, paint);
        c.restore();
    }
}
