// Stand-in for com.vk.id.onetap.common.OneTapOAuth (VK ID sign-in, a service not rebuilt).
package com.vk.id.onetap.common

enum class OneTapOAuth { OK, MAIL }
