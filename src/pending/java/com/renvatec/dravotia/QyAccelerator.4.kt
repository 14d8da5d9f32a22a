package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyPureAccelerateProcess
import com.renvatec.dravotia.utils.QyAccConfig
import unnamed.NetworkUtils
import unnamed.QyAccSdkHelper
import unnamed.ReportStatisticsReporter
import unnamed.VpnEventStore

object QyAccelerator {

    private var callback: ((String, String, String) -> Unit)? = null
    private var  application: Application ?= null
    private var  accConfig: QyAccConfig?= null
    private var processStrategy: QyAccProcessStrategy? = null
    private var accErrorCode: Int = 0

    val qySoCoverageFlushListener: ((String, String, String) -> Unit)?
        get() = callback

    val qyStrategyInfo: QyAccProcessStrategy?
        get() = processStrategy

    val qyStrategyBean: QyAccProcessStrategy.ConstantVariableBean?
        get() = qyStrategyInfo?.constantVariableBean

    val qyAccConfig: QyAccConfig?
        get() = accConfig

    val qyApplication: Application?
        get() = application

    val qyExtraGuid: String?
        get() {
            // These getters return null until the application is set, so callers must handle null
            // before init.
            if (!checkApplicationContextIsInit()) return null
            return VpnEventStore.getStringValue(application, "QyExtraGuid")
        }

    val qyExtraSalt: String?
        get() {
            if (!checkApplicationContextIsInit()) return null
            return VpnEventStore.getStringValue(application, "QyExtraSalt")
        }

    val qyUserToken: String?
        get() {
            if (!checkApplicationContextIsInit()) return null
            return VpnEventStore.getStringValue(application, "QyUserToken")
        }


    // Created lazily; a statistics reporter is only attached when any submission option is enabled
    var pureAccProcessor: QyPureAccelerateProcess? = null
        get() {
            // The processor is built once and cached; later changes to accConfig or the strategy
            // bean do not reach an instance that already exists.
            if (field == null) {
                val bean = QyAccProcessStrategy.ConstantVariableBean()
                // The user info is deep-copied so the processor keeps its own snapshot, separate
                // from the bean held by the current strategy.
                bean.qyUserInfoBean = NetworkUtils.getInstance().deepCopy(qyStrategyBean?.qyUserInfoBean)
                var dataReporter: ReportStatisticsReporter? = null
                // A null accConfig counts as every option disabled, so no reporter is created.
                if (accConfig?.isSubmitAttempt == true || accConfig?.isSubmitQuality == true || accConfig?.isSubmitVpnLog == true) {
                    dataReporter = ReportStatisticsReporter()
                }
                field = QyPureAccelerateProcess(bean, dataReporter,
                    { code, msg -> checkHttpErrorCode(code, msg, true) },
                    { startGameAcc(it) }
                )
            }
            return field
        }

    val sdkVerCode: String
        get() = "20260129_185228"

    val sdkAccApiEnvironment: String
        get() {
            val envValue = "release"
            return envValue
        }

    val sdkAccProcessStrategy: QyAccStrategy?
        get() {
            // Picks the entry whose value matches the fixed strategy name; null is returned when
            // no entry matches.
            QyAccStrategy.values().forEach {
                if (it.value == "QyAccLagoMobileStrategy") {
                    return it
                }
            }
            return null
        }

    fun getSyncDateTimeStr(format: String): String {
        val dateStr = QyAccSdkHelper.getInstance().formatDateTime(curSyncDateTimeMill(), format)
        // A null from formatting becomes an empty string, so callers never receive null.
        return dateStr ?: ""
    }

    fun handleNotifyOnAccAdditionalInfo(tag: String?, param: Any?) {
        when (tag) {
             "QyAccModuleServiceImplCallProgressTag" -> {
                // A param that is not an Int ends handling without any error check.
                val progress = param as? Int ?: return
                 checkHttpErrorCode(progress, qyStrategyBean?.curFocusAccGamePkgName,
                     qyStrategyBean?.curFocusAccGameZoneFlag)
            }
        }
    }
}
