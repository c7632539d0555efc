/*
 * Stand-in for MPAndroidChart's Highlight (2.x API; the chart renderer is not rebuilt): the type
 * of a highlighted value; the app only clears highlights, passing null.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
