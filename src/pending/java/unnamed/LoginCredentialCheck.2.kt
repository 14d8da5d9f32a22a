package unnamed

import com.renvatec.dravotia.bean.QyUserInfoBean

/**
 * Reports success only when the entity has a non-blank login_credential, and otherwise passes on
 * the login message as the failure reason.
 */
class LoginCredentialCheck(
    private val callback: ((Boolean, String?) -> Unit)?
) : (QyUserInfoBean.QyUserInfoEntity?, String?) -> Unit {

    override fun invoke(userInfoEntity: QyUserInfoBean.QyUserInfoEntity?, uswLoginRet: String?) {
        if (null == userInfoEntity?.login_credential ||
            userInfoEntity.login_credential.isNullOrBlank()) {
            callback?.invoke(
                false,
                uswLoginRet
            )
            return
        }
        callback?.invoke(true, null)
    } // end of invoke
}
