package com.valdelix.gxszxc.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the created, not yet destroyed activities; BaseActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
public class AppManager {
    /**
     * This list is not synchronized. Activities add and remove themselves from their lifecycle
     * callbacks.
     */
    private final List<Activity> activities = new ArrayList<>();

    private static class SingleHolder {
        private final static AppManager instance = new AppManager();
    }

    public static AppManager getInstance() {
        return SingleHolder.instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activities.remove(activity);
    }

    /**
     * The living activity of exactly this class, or null when there is none.
     */
    public Activity getActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // The class must match exactly, so a subclass of cls never matches. With two instances
            // of the class, the one added first is returned.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
