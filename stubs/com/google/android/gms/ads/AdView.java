/*
 * Stand-in for Google Mobile Ads' AdView (ads are not rebuilt): a banner slot usable from layouts.
 * No ad ever fills, so loading leaves it empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
    }
}
