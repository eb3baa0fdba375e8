/*
 * Shows one text tab per page of a ViewPager in a horizontally scrolling row and keeps the
 * highlight and the page in step both ways. setupWithViewPager attaches a page-change listener and
 * an adapter data-set observer. A page change restyles the tabs; an adapter change rebuilds them
 * from getCount and getPageTitle. Tapping a tab turns the pager and restyles at once. The pager
 * must already have an adapter when setupWithViewPager is called.
 */
package com.valdelix.gxszxc.widget.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable strip of tabs bound to a ViewPager: one tab per page with the adapter's page title,
 * the current page's tab highlighted.
 */
public class YwTabLayout extends HorizontalScrollView {

    /**
     * Unselected tabs get the lighter grey; the selected tab also turns bold and larger, 18 sp
     * against 15 sp.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#333333");

    /**
     * The scroll view's only child; tabs are added in page order, so a tab's child index equals
     * its position.
     */
    private final LinearLayout strip;
    /**
     * Kept parallel to the strip's children and rebuilt with them; index i holds the tab for page
     * i.
     */
    private final List<Tab> tabs = new ArrayList<>();

    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // notifyDataSetChanged on the adapter arrives here and rebuilds every tab, so Tab
            // objects handed out earlier no longer belong to the strip.
            populateTabs();
        }
    };

    public YwTabLayout(Context context) {
        this(context, null);
    }

    public YwTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter and keeps them in step with the pager. Calling it
     * again (e.g. with a new adapter) rebinds.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        // Detaching from the previous pager and adapter first stops their changes from restyling
        // or rebuilding this strip after a rebind.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        // The adapter is registered below and read in populateTabs, so the pager must already have
        // one.
        adapter = viewPager.getAdapter();
        viewPager.addOnPageChangeListener(pageChangeListener);
        adapter.registerDataSetObserver(dataSetObserver);
        populateTabs();
    }

    @Nullable
    public Tab getTabAt(int index) {
        // An out-of-range index such as -1 or tabs.size() gives null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void populateTabs() {
        strip.removeAllViews();
        tabs.clear();
        // 12 dp of side padding, truncated to pixels: 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, 0, padding, 0);
            // The click lambda captures this Tab, so a tap selects the page this tab was built
            // for.
            Tab tab = new Tab(this, i, view);
            view.setOnClickListener(v -> tab.select());
            strip.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
        // Newly built tabs start unstyled, so they are styled here for the pager's current page.
        setSelectedTab(viewPager.getCurrentItem());
    }

    private void setSelectedTab(int position) {
        for (Tab tab : tabs) {
            // Every tab is restyled on each call, which clears the old selection without keeping
            // track of it.
            boolean selected = tab.position == position;
            tab.view.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 15);
            tab.view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (selected) {
                // keeps the selected tab in the middle of the strip where possible
                TextView view = tab.view;
                // Posted so that the tab has been laid out first. Example: tab left 500, tab width
                // 100, scroll view width 400 gives 500 - 150 = 350, which puts the tab's centre at
                // the middle; smoothScrollTo clamps targets past either end.
                view.post(() -> smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0));
            }
        }
    }

    /**
     * A handle to one tab: its page index, its text view and the layout it belongs to, which
     * select uses to reach the pager.
     */
    public static class Tab {
        private final YwTabLayout parent;
        private final int position;
        private final TextView view;

        private Tab(YwTabLayout parent, int position, TextView view) {
            this.parent = parent;
            this.position = position;
            this.view = view;
        }

        /**
         * Turns the pager to this tab's page; the tab is highlighted when the page is selected.
         */
        public void select() {
            parent.viewPager.setCurrentItem(position);
            // Restyled here as well, because setCurrentItem does not fire onPageSelected when the
            // page is already current.
            parent.setSelectedTab(position);
        }
    }
}
