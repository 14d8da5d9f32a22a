// Stand-in for com.vk.id.VKID (VK ID sign-in, a service not rebuilt): init only records the app; nobody is signed in.
package com.vk.id

import android.content.Context

class VKID private constructor() {
    companion object {
        @Volatile
        private var appContext: Context? = null

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }
    }
}
