package com.melbezo.mobile.acclerater

import com.arialyy.aria.core.Aria
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.melbezo.mobile.acclerater.model.AppGlobalModel
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.FloatTranslateManager
import com.melbezo.mobile.acclerater.tool.NetRequesterInitializer
import com.melbezo.mobile.acclerater.tool.ThirdPartyLoginUtils
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.gametools.GameManager
import com.blankj.utilcode.util.Utils
import com.qy.log.recorder.QyLogConfigs
import com.qy.log.recorder.QyLogRecorder
import com.qy.net.requester.QyNetRequester
import com.renvatec.dravotia.QyAccelerator
import com.tencent.mmkv.MMKV

class App : Application() {

    //App全局变量
    val globalModel = AppGlobalModel()

    val lifecycleCallbacks = ActivityCallbacks()

    init {
        app = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        VirtualSpaceTool.getInstance().attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // utilcode's own provider is not merged into this manifest, so it is set up here, on the main thread
        Utils.init(this)
        MMKV.initialize(this)
        Aria.init(this)
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        NetRequesterInitializer.initialize(this) {
            // the requester sends the kept session's token with each request
            AppServiceManager.initNetRequester(this) { QyNetRequester.getInstance().updateQyUserToken(UserManager.token) }
        }
        AppServiceManager.initAccelerator(this)
        // the app's own log, which Settings uploads, to the SDK's log address
        QyLogRecorder.getInstance().init(this, QyLogConfigs(isDebug = false, isShowUploadFloatBall = false, isPreRecordLog = true,
            commitServerHost = QyAccelerator.getInstance().qyAccConfig?.serverAddressBase,
            commitServerAddr = "/api/common_bll/v1/external/all_log/action/upload"))
        AppServiceManager.initGarrimex(this)
        FloatTranslateManager.initTranslator(this)
        VirtualSpaceTool.getInstance().initWithApplication(this)
        ThirdPartyLoginUtils.getInstance().initialize(this)
        GameManager.registerPackageReceiver(this)
    }

    /**
     * Keeps the activity in front (also in globalModel) and the count of started activities.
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
            if (globalModel.mMainActivity === activity) globalModel.mMainActivity = null
        }

        private fun setCurrent(activity: Activity?) {
            mCurrentActivity = activity
            globalModel.mCurrentActivity = activity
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
