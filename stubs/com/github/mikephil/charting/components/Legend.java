/*
 * STAND-IN for MPAndroidChart, which no registry here serves: a plain replacement of just the
 * members that StatisticsActivity and CustomXAxisRenderer call, written from those callers.
 * The chart's legend; the stand-in draws none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
