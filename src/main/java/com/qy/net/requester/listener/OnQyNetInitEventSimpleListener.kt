/*
 * Default listener that passes the OkHttp builder through untouched, so subclasses override only
 * when needed.
 */
package com.qy.net.requester.listener

import okhttp3.OkHttpClient

abstract class OnQyNetInitEventSimpleListener : OnQyNetInitEventListener {

    override fun onInitOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Returning the same builder keeps client settings exactly as the caller configured them.
        return okHttpClientBuilder
    }

}
