package com.qy.net.requester.listener

import okhttp3.OkHttpClient

/**
 * 初始化事件回调
 * Ereignisrückruf initialisieren
 */
interface OnQyNetInitEventListener {

    /**
     * 初始化 okhttp客户端
     * Initialisieren des okhttp Client
     * @param okHttpClientBuilder Builder
     * @return Builder
     */
    fun onInitOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient.Builder

}
