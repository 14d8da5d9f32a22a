/*
 * Receives the user entity from authentication and reports success only if it carries a non-blank
 * login credential. In that case it stores the entity on the owner; otherwise it passes the error
 * message on as a failure.
 */
package unnamed

import com.renvatec.dravotia.bean.QyUserInfoBean

/**
 * 加速认证回调
 */
class AccountEntityHandler(
    val owner: UnifiedProcessStrategyImpl,
    val onResult: Function3<Boolean, String?, String?, Unit>?,
    val successText: String,
) : (QyUserInfoBean.QyUserInfoEntity?, String?) -> Unit {
    override fun invoke(entity: QyUserInfoBean.QyUserInfoEntity?, errMsg: String?) {
        val loginCredential = entity?.login_credential
        if (loginCredential.isNullOrBlank()) {
            onResult?.invoke(false, errMsg, null)
            return
        }
        // The entity is stored before onResult runs, so the callback already sees the new user
        // info. accMode is copied only when getAccTime() is non-null.
        owner.constantVariableBean.userInfo = entity
        owner.getAccTime()?.accMode = owner.constantVariableBean.accMode
        onResult?.invoke(true, null, successText)
    }
}
