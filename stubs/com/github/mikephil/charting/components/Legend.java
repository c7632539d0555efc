/*
 * Stand-in for MPAndroidChart's Legend (2.x API): the text style, position and form size of a
 * chart's legend.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {
    public enum LegendPosition {
        PIECHART_CENTER
    }

    private Typeface typeface;
    private float textSize;
    private int textColor;
    private LegendPosition position;
    private float formSize;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }
}
