/*
 * Stand-in for the drawer library's DragLayout (dragging is not rebuilt): a layout that opens a
 * drawer by showing it and closes it by hiding it.
 */
package com.kedzie.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {
    public DragLayout(Context context) {
        super(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no slide, so animate changes nothing. */
    public void openDrawer(DraggedDrawer drawer, boolean animate) {
        drawer.setVisibility(VISIBLE);
    }

    public void closeDrawer(DraggedDrawer drawer, boolean animate) {
        drawer.setVisibility(GONE);
    }
}
