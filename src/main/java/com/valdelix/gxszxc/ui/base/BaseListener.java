package com.valdelix.gxszxc.ui.base;

/**
 * Marker for the callbacks a view model sends to its screen.
 */
public interface BaseListener {
}
