/*
 * Keeps a list of live activities that the framework's lifecycle callbacks update: create and
 * resume move an activity to the end of the list, and destroy removes it. currentActivity() reads
 * the end of the list, and finishAllActivity() finishes every listed activity and empties the
 * list.
 */
package com.zalrabex.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Tracks the app's live activities; the application registers it as its lifecycle callbacks.
 * The last one resumed (or, before any resume, created) is the current activity.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    /**
     * Each activity appears at most once, ordered by its last create or resume, with the oldest
     * first.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.getLast();
    }

    public void finishAllActivity() {
        // Iterating over a copy means a removal from the list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is cleared here rather than after each destroy callback, so currentActivity()
        // returns null right away.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing and then adding moves an activity that is already listed to the end instead of
        // listing it twice; for example, with [A, B], resuming A gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume takes the same path as a create; the null Bundle is never read.
        onActivityCreated(activity, null);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
