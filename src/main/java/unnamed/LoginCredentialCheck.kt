/*
 * Maps a fetched user entity to a pass/fail result. A non-blank login credential gives true with
 * no message; anything else gives false with the supplied error message.
 */
package unnamed

import com.renvatec.dravotia.bean.QyUserInfoBean

internal class LoginCredentialCheck(
    private val callback: ((Boolean, String?) -> Unit)?
) : Function2<QyUserInfoBean.QyUserInfoEntity?, String?, Unit> {
    override fun invoke(qyUserInfoEntity: QyUserInfoBean.QyUserInfoEntity?, errMsg: String?) {
        // A null entity makes the whole expression null, which counts as blank and takes the
        // failure branch.
        if (!qyUserInfoEntity?.login_credential.isNullOrBlank()) {
            callback?.invoke(true, null)
        } else {
            callback?.invoke(false, errMsg)
        }
    }
}
