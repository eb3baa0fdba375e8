/*
 * Contract of three hooks: a layout id, view setup, logic.
 */
package com.valdelix.gxszxc.ui.dialog.base;

public interface IBaseDialog {
    int getLayoutId();

    void initView();

    void handleLogic();
}
