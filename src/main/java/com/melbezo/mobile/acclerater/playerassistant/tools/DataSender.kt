/*
 * Queues outgoing string messages and delivers them through the MessageCallback binder interface
 * of DataTransferService. sendMessage is the entry point. Until a binder is held, it appends to
 * pendingMessages and calls bindService. bindService issues at most one bind request until the
 * connection arrives. onServiceConnected stores the interface, marks the sender connected and
 * drains the queue in arrival order. After that, sendMessage forwards each message directly.
 * sendMessage and the drain both lock on the queue object.
 */
package com.melbezo.mobile.acclerater.playerassistant.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.service.DataTransferService
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.logException
import ipc.MessageCallback
import java.util.LinkedList
import java.util.Queue

/**
 * DataSender 是用于跨进程消息发送的工具类。
 * 核心思想是：
 * 1. 首次调用 sendMessage 时自动绑定远程服务（DataTransferService）
 * 2. 若服务尚未连接，消息将被缓存在队列中
 * 3. 服务连接后，自动发送所有缓存消息，之后再发送的消息则直接发送
 */
class DataSender private constructor() {

    // AIDL 接口，用于通过 Binder 与远程服务通信
    private var service: MessageCallback? = null

    // 标记当前是否已经连接到服务
    private var connected = false

    // 缓存发送消息的队列（服务尚未连接时使用）
    private val pendingMessages: Queue<String> = LinkedList()

    // 标记是否已经发起过绑定请求（避免重复绑定）
    private var bindStarted = false

    /**
     * ServiceConnection 实现，用于监听与远程服务的连接状态。
     * 服务绑定成功后，会回调 onServiceConnected。
     */
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // 记录日志
            AppServiceManager.logLongMessage("DataSenderLog-->onServiceConnected")

            // 将 Binder 转换为 AIDL 接口
            service = MessageCallback.Stub.asInterface(binder)

            // 更新连接状态
            connected = true
            // Cleared on connect so that, after a later disconnect, the next queued send can issue
            // a fresh bind request.
            bindStarted = false

            // 连接成功后，立即发送缓存的消息
            flushPendingMessages()
        }

        // After this, sendMessage sees no connection and goes back to queueing and calling
        // bindService.
        override fun onServiceDisconnected(name: ComponentName) {
            // 清除服务引用
            service = null
            // 更新连接状态
            connected = false
        }
    }

    /**
     * 发送缓存中的所有消息（仅在服务连接成功后调用）。
     */
    private fun flushPendingMessages() {
        AppServiceManager.logLongMessage("DataSenderLog-->flushPendingMessages")

        // Same lock as sendMessage, so no message is added while the queue is being emptied.
        synchronized(pendingMessages) {
            // 取出队列中的所有消息并逐条发送
            while (pendingMessages.isNotEmpty()) {
                // poll takes from the head, so messages go out in the order they were offered.
                pendingMessages.poll()?.let { msg ->
                    sendImmediately(msg)
                }
            }
        }
    }

    /**
     * 通过 AIDL 立即发送消息到远程服务。
     * @param msg 要发送的消息内容
     */
    private fun sendImmediately(msg: String) {
        AppServiceManager.logLongMessage("DataSenderLog-->sendImmediately")

        // A RemoteException is only logged. The message is not put back on the queue, so it is not
        // retried.
        try {
            service?.onReceived(msg)
        } catch (e: RemoteException) {
            e.logException("DataSenderLog-->sendImmediately error: ${e.message}")
        }
    }

    /**
     * 绑定到远程服务（只会在需要时绑定一次）
     */
    fun bindService() {
        // Keeps repeated sends made before the connection arrives from issuing duplicate bind
        // requests.
        if (bindStarted) return
        bindStarted = true
        AppServiceManager.logLongMessage("DataSenderLog-->bindService")

        // Binds with the application context, so the binding does not depend on any single
        // activity staying alive.
        val app = App.getInstance()
        val intent = Intent(app.applicationContext, DataTransferService::class.java)

        // BIND_AUTO_CREATE 表示绑定时自动启动服务
        app.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 发送消息的主入口：
     * - 如果服务已连接，直接发送
     * - 否则将消息加入队列，并尝试绑定服务
     * @param msg 要发送的消息内容
     */
    fun sendMessage(msg: String) {
        AppServiceManager.logLongMessage("DataSenderLog-->sendMessage")

        synchronized(pendingMessages) {
            // Both the flag and the reference are checked before a message is sent directly.
            if (connected && service != null) {
                sendImmediately(msg)
            } else {
                pendingMessages.offer(msg)
                // If a bind is already pending, this returns at once and the message simply waits
                // in the queue.
                bindService()
            }
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so only one DataSender is created even when it is
     * first reached from several threads.
     */
    companion object {
        // 使用 Kotlin 的懒加载单例模式
        private val lazyInstance: Lazy<DataSender> = lazy {
            DataSender()
        }

        /**
         * 获取 DataSender 的单例实例
         */
        val instance: DataSender by lazyInstance
    }
}
