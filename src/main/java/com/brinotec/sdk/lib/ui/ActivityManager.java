/*
 * Keeps the SDK screens that are open, so that finishAllActivity can close them all before a
 * result reaches the host or another SDK screen opens.
 */
package com.brinotec.sdk.lib.ui;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<BaseActivity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    private ActivityManager() {
    }

    public synchronized void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        List<BaseActivity> open;
        synchronized (this) {
            open = new ArrayList<>(activities);
        }
        for (BaseActivity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
