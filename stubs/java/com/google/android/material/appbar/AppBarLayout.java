// Stand-in for Material's app bar (com.google.android.material.appbar.AppBarLayout), which does not
// go through aapt v1. SmartRefreshLayout looks for it to enable refresh only while the bar is fully
// expanded; it calls addOnOffsetChangedListener and getTotalScrollRange.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical LinearLayout that never collapses: its offset is always 0 and it has nothing to
 * scroll away, which listeners hear after each layout.
 */
public class AppBarLayout extends LinearLayout {

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.remove(listener);
    }

    /** How far the bar can scroll up; none of its children scrolls away here. */
    public int getTotalScrollRange() {
        // Material sums the heights of children that have scroll flags. Here the range is always
        // 0.
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) {
            listener.onOffsetChanged(this, 0);
        }
    }

    public interface OnOffsetChangedListener {

        /** @param verticalOffset 0 when fully expanded, negative while scrolled up */
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
