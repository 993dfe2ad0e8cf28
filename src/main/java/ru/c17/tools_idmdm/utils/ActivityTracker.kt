/*
 * Registered as application lifecycle callbacks, it changes currentActivity only on resume and
 * pause; the other callbacks do nothing.
 */
package ru.c17.tools_idmdm.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activity that is currently resumed, or null when none is.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Identity check: if a new activity resumed before the old one's pause arrives, that late
        // pause leaves the new one in place.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
