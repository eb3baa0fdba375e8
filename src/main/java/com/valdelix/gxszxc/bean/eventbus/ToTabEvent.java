package com.valdelix.gxszxc.bean.eventbus;

/**
 * Asks HomeActivity to switch to a bottom tab.
 */
public class ToTabEvent {
    /**
     * Immutable index of the bottom tab HomeActivity should switch to.
     */
    private final int tabIndex;

    public ToTabEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
