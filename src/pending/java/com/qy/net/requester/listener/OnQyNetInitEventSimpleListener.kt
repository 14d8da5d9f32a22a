package com.qy.net.requester.listener

import ru.z_2

/**
 * Default implementation that leaves the client builder unchanged, so subclasses override only
 * what they need.
 */
abstract class OnQyNetInitEventSimpleListener : OnQyNetInitEventListener {

    override fun onInitOkHttpClientBuilder(okHttpClientBuilder: z_2.a_2): z_2.a_2 {
        return okHttpClientBuilder
    }

}
