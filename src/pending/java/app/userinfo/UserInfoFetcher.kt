/*
 * Fetches a user's info for an access token and hands the result to callbacks. The client id is
 * read on the caller's context. The device id lookup and the execute() call both run on the
 * dispatcher returned by getDefaultFont. A failure goes to onError, and a success is copied into a
 * UserInfo for onSuccess.
 */
package app.userinfo

import api.Api
import credentials.ServiceCredentials
import device.DeviceIdProvider
import kotlinx.coroutines.withContext
import provider.FontProvider
import user.UserInfo

class UserInfoFetcher(
    private val api: Api,
    private val deviceIdProvider: DeviceIdProvider,
    private val serviceCredentials: ServiceCredentials,
    private val dispatchers: FontProvider,
) {

    suspend fun fetch(
        accessToken: String,
        onSuccess: suspend (UserInfo?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val clientId =  serviceCredentials.getClientId()
        val deviceId = withContext(dispatchers.getDefaultFont()) { deviceIdProvider.getDeviceId() }

        val apiResult = withContext(dispatchers.getDefaultFont()) {
            api.fetchUserInfo(
                userToken = accessToken,
                clientId = clientId,
                deviceId = deviceId,
            ).execute()
        }

        apiResult.onFailure { it ->
            onError(it)
        }

        // onSuccess always receives a non-null UserInfo here, and it is a suspend callback while
        // onError is not.
        apiResult.onSuccess {
            val userInfo = UserInfo(
                userId = it.userId,
                appId = it.appId,
                openId = it.openId,
                clientId = it.clientId,
                clientSecret = it.clientSecret
            )

            onSuccess(userInfo)
        }
    }

}
