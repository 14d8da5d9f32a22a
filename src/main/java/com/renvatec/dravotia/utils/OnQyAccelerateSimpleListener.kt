/*
 * A no-op base for OnQyAccelerateListener, so a subclass can listen to just status, progress, raw
 * events or extra-info events and inherit empty bodies for the rest.
 */
package com.renvatec.dravotia.utils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean

/**
 * [OnQyAccelerateListener]设置空的默认实现类
 */
abstract class OnQyAccelerateSimpleListener : OnQyAccelerateListener {
    /**
     * Returns null synchronously and never invokes asyncCallback, so a caller waiting only on that
     * callback receives nothing from this default.
     */
    override fun onAccExtraInfoEvent(
        eventFlag: QyAccelerator.QyExtra,
        extraInfo: Any?,
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        asyncCallback: ((AccPreFrontFailureBean?) -> Unit)?
    ): AccPreFrontFailureBean? { return null }

    /**
     * Status changes, with their code, message and extra parameter, are dropped unless overridden.
     */
    override fun onAccCurrentStatus(status: QyAccelerator.QyStatus, curGamePkgName: String?, curGameZoneFlag: String?, eventCode: Int, eventMsg: String?, extraParam: Any?) {}

    override fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?) {}

    override fun onAccEventCallBack(eventCode: Int, eventMsg: String?, extraInfo: Any?, curGamePkgName: String?, curGameZoneFlag: String?) {}

}
