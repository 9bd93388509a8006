/*
 * Tracks the number of currently started activities by adding one in onActivityStarted and
 * subtracting one in onActivityStopped. A single lazily created instance is shared, and register
 * attaches it to an Application.
 */
package monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's started activities.
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {

    private static AppMonitor instance;
    private int startedActivities;

    public static synchronized AppMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppMonitor();
        }
        return instance;
    }

    public void register(Application app) {
        // Unregistering first means repeated calls leave one registration, so each start is not
        // counted twice.
        app.unregisterActivityLifecycleCallbacks(this);
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityStarted(Activity activity) { startedActivities++; }
    @Override public void onActivityStopped(Activity activity) { startedActivities--; }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
