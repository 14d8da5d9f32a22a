// Stand-in for com.vk.id.onetap.common.OneTapOAuth (VK ID sign-in, a service not rebuilt): the other OAuth providers of the sheet.
package com.vk.id.onetap.common

enum class OneTapOAuth { MAIL, OK }
