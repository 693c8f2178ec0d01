/*
 * STAND-IN for MPAndroidChart, which no registry here serves: a plain replacement of just the
 * members that StatisticsActivity and CustomXAxisRenderer call, written from those callers.
 * A y axis; the stand-in draws no y labels.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT
    }
}
