/*
 * Reads the user-info response, finds the MOBILE_USER account's expiry time and reports it, with
 * the time left, to the optional listener. A request failure, a missing account list and a blank
 * expiry each end with a false result and their own code. A usable expiry is parsed as GMT+08 and
 * measured against the accelerator's synced clock.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.qy.req.requester.listener.QyReqRequesterAllCallback

/**
 * 获取用户加速到期时间信息的回调
 */
class AccExpiredDateCallback(val back: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack?) :
    QyReqRequesterAllCallback {
    override fun onFailure(
        errCode: Int,
        errMsg: String?,
        httpCode: Int,
        reqFlagParam: Any?
    ): Boolean {
        // The listener gets code 2500 and the request's message; the HTTP code goes only to the
        // log.
        QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date====err=>(${httpCode})${errMsg}")
        back?.loadQyUserAccExpiredDate(false, 2500, errMsg)
        return false
    }

    override fun onSuccess(
        data: String?,
        reqFlagParam: Any?,
        resExtendData: Any?
    ) {
        val userInfoBean = JsonUtils.fromJson(data, QyUserInfoBean::class.java)
        // The safe calls send an unparsable body, a missing member and a missing list all into the
        // null branch below.
        val acctInfoList = userInfoBean?.member?.acct_info
        if (acctInfoList == null || acctInfoList.isEmpty()) {
            back?.loadQyUserAccExpiredDate(false, 2400, "The user has no accelerated expiration time information!")
            return
        }
        // Only the first account whose role is MOBILE_USER counts; if there is none, the value is
        // null and the 2300 branch runs.
        val acc_exc_time =
            acctInfoList.firstOrNull { it?.acct_role == "MOBILE_USER" }?.role_expire_time
        if (acc_exc_time.isNullOrBlank()) {
            back?.loadQyUserAccExpiredDate(false, 2300, "The user’s accelerated expiration time information is empty!")
            return
        }
        //毫秒
        val times = QyAccSdkHelper.getInstance().parseDateToMillis(
            acc_exc_time,
            "yyyy-MM-dd HH:mm:ss",
            "GMT+08"
        ) ?: -1L
        // Without an accelerator instance this is 0, so the time left equals the expiry itself. An
        // expiry 3,600,000 ms after this value leaves 3,600,000 ms. An expiry that has already
        // passed gives a negative value, and an unparsable one starts from -1; both are still sent
        // as success.
        val curTimes = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L;
        //毫秒
        val check_times = times - curTimes
        val times_str = QyAccSdkHelper.getInstance().formatTime(times, "yyyy-MM-dd HH:mm:ss")
        QyAccSdkHelper.getInstance().logMessage("=====load====user acc expired date====role_expire_time=>${acctInfoList.firstOrNull { it?.acct_role == "MOBILE_USER" }?.role_expire_time}==>$times==>$curTimes==>$check_times==>$times_str")
        // 错误码与错误信息取默认值
        back?.loadQyUserAccExpiredDate(
            true,
            userCanAccMills = check_times,
            userAccExpiredMills = times,
            userAccExpiredDate = times_str
        )
    }
}
