/*
 * Lays out a list inside a vertical LinearLayout with no view recycling. Every data change removes
 * all children and asks the adapter for a fresh view for each item.
 */
package com.zalvito.fenrevo.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows one child per adapter item, for short lists placed inside a
 * scrolling screen. The children are rebuilt whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter adapter;

    /**
     * Both callbacks rebuild every child, whether the data changed or was invalidated.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter newAdapter) {
        // Unregisters from the old adapter so its changes no longer rebuild this view, then fills
        // the view at once from the new adapter.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillChildren();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fillChildren() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each child anew, so the cost grows with
            // the item count.
            addView(adapter.getView(i, null, this));
        }
    }
}
