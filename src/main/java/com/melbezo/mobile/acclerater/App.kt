package com.melbezo.mobile.acclerater

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.tencent.mmkv.MMKV

class App : Application() {

    val lifecycleCallbacks = ActivityCallbacks()

    init {
        app = this
    }

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Keeps the activity in front and the count of started activities.
     */
    inner class ActivityCallbacks : ActivityLifecycleCallbacks {
        var mCurrentActivity: Activity? = null
            private set
        var activityCount = 0
            private set

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            setCurrent(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            activityCount++
        }

        override fun onActivityResumed(activity: Activity) {
            setCurrent(activity)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) {
            activityCount--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            if (mCurrentActivity === activity) setCurrent(null)
        }

        private fun setCurrent(activity: Activity?) {
            mCurrentActivity = activity
        }
    }

    companion object {
        private lateinit var app: App

        val instance: App
            @JvmName("instance") get() = app

        val context: Context
            @JvmName("context") get() = app

        val appContext: Context
            @JvmName("appContext") get() = app.applicationContext

        @JvmStatic
        fun getInstance(): App = app

        @JvmStatic
        fun getContext(): Context = app

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext
    }
}
