/*
 * STAND-IN for MPAndroidChart, which no registry here serves: a plain replacement of just the
 * members that StatisticsActivity and CustomXAxisRenderer call, written from those callers.
 * Easing curves for the chart's animations.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    /**
     * Starts by dipping below zero, then rises to one.
     */
    public static final EasingFunction EaseInBack = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            final float s = 1.70158f;
            return input * input * ((s + 1f) * input - s);
        }
    };
}
