// Stand-in for the VK ID SDK's result types (VK ID sign-in, a service not rebuilt).
package com.vk.id

class VKIDUser(
    val firstName: String = "",
    val lastName: String = "",
    val phone: String? = null,
    val email: String? = null
)

class AccessToken(val token: String, val userID: Long, val idToken: String?, val userData: VKIDUser)

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)
    class FailedApiCall(description: String) : VKIDAuthFail(description)
}
