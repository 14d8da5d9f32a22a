// Stand-in for com.vk.id.AccessToken and com.vk.id.VKIDUser (VK ID sign-in, a service not rebuilt): the signed-in user's token and data.
package com.vk.id

class AccessToken(
    val token: String,
    val userID: Long,
    val expireTime: Long,
    val userData: VKIDUser
)

class VKIDUser(
    val firstName: String,
    val lastName: String,
    val phone: String? = null,
    val email: String? = null
)
