/*
 * Stand-in for the drawer library's DraggedDrawer: the drawer's content in a DragLayout, shown
 * when the DragLayout opens it and hidden when it closes it. It starts as the layout sets it
 * (android:visibility="gone" for a drawer that starts closed); a handle that must stay clickable
 * belongs outside it.
 */
package com.kedzie.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DraggedDrawer extends FrameLayout {
    public DraggedDrawer(Context context) {
        super(context);
    }

    public DraggedDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
