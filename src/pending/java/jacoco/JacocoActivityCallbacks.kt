/*
 * Forwards activity lifecycle events to JacocoFloatBallTools, so the coverage float ball appears
 * on whichever activity is resumed and is dismissed when that activity pauses. Every other
 * lifecycle callback does nothing.
 */
package jacoco

import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.logDebug

class JacocoActivityCallbacks(private val mJacocoFloatBallTools: JacocoFloatBallTools) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    /**
     * Each resume builds a fresh float view for this activity, reusing the saved position and the
     * owner text typed earlier.
     */
    override fun onActivityResumed(activity: Activity) {
        "JacocoFloatBallTools-->onActivityResumed: $activity".logDebug()
        mJacocoFloatBallTools.startShowFloatBall(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        "JacocoFloatBallTools-->onActivityPaused: $activity".logDebug()
        mJacocoFloatBallTools.dismissFloatBall()
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
