/*
 * STAND-IN for MPAndroidChart, which no registry here serves: a plain replacement of just the
 * members that StatisticsActivity and CustomXAxisRenderer call, written from those callers.
 * Shared by the chart's parts: whether a part is shown, and its text colour.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
