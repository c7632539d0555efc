/*
 * Stand-in for MPAndroidChart's ValueFormatter: turns a chart value into its text.
 */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
