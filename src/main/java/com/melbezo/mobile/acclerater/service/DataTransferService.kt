/*
 * Bound service that gives every binding client the same MessageReceiver binder, whose onReceived
 * writes each incoming string to the log through AppServiceManager.
 */
package com.melbezo.mobile.acclerater.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import ipc.MessageCallback

class DataTransferService : Service() {
    /**
     * Created once per service instance, so every onBind call returns this same binder.
     */
    private val receiver = MessageReceiver()
    override fun onBind(intent: Intent?): IBinder {
        return this.receiver

    }

    class MessageReceiver : MessageCallback.Stub() {
        /**
         * 收到服务发送的消息
         */
        override fun onReceived(message: String) {
            AppServiceManager.logLongMessage("DataSenderLog-->onReceived: $message")
        }
    }
}
