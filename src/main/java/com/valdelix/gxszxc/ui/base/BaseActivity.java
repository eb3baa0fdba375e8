package com.valdelix.gxszxc.ui.base;

import android.os.Bundle;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.valdelix.gxszxc.manager.AppManager;

/**
 * Base of every screen: keeps AppManager's list of live activities up to date.
 */
public class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate adds the activity and each onDestroy removes it, so the list holds only
        // activities that have not been destroyed.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
