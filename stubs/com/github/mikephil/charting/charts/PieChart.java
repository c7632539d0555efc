/*
 * Stand-in for MPAndroidChart's PieChart (2.x API; the chart renderer is not rebuilt): a plain
 * view usable from layouts that keeps the data, legend and settings it is given and draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Each setter only stores its value and nothing reads it again, so the settings change nothing on
 * screen, unlike MPAndroidChart, which applies them when drawing.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private PieData data;
    private Highlight[] highlighted;
    private String description;
    private boolean usePercentValues;
    private boolean drawSliceText;
    private boolean drawCenterText;
    private boolean drawHoleEnabled;
    private float holeRadius;
    private float rotationAngle;
    private boolean rotationEnabled;
    private String centerText;
    private int centerTextColor;
    private float centerTextSize;
    private Typeface centerTextTypeface;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Nothing is drawn, so there is nothing to animate. */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /**
     * The angle is stored as given, while MPAndroidChart also keeps it normalized to 0 through
     * 360.
     */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setCenterText(String text) {
        this.centerText = text;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    /**
     * The size is stored in dp as given, whereas MPAndroidChart converts it to pixels.
     */
    public void setCenterTextSize(float sizeDp) {
        this.centerTextSize = sizeDp;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }
}
