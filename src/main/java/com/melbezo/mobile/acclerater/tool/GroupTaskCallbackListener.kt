/*
 * Adapts Aria's group-download listener interface into optional Kotlin lambdas, forwarding only
 * events whose group entity id matches the id stored through setEntityId. Each interface override
 * hands its task to the public dispatch method for the same event. That method applies the id
 * filter, writes a log line through AppServiceManager and then invokes the matching callback if
 * one was supplied. The stored id is the only shared state, so setEntityId should run before
 * events can arrive, otherwise tasks are matched against the default of 0.
 */
package com.melbezo.mobile.acclerater.tool

import com.arialyy.aria.core.download.DownloadGroupTaskListener
import com.arialyy.aria.core.task.DownloadGroupTask

/**
 * All eleven callbacks default to null. An event whose callback is null still passes the filter
 * and is logged, but nothing further happens.
 */
class GroupTaskCallbackListener(
    private val onWaitCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onPreCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskPreCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskResumeCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskStartCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskStopCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskCancelCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskFailCallback: ((task: DownloadGroupTask, e: Exception?) -> Unit)? = null,
    private val onTaskCompleteCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onTaskRunningCallback: ((task: DownloadGroupTask) -> Unit)? = null,
    private val onNoSupportBreakPointCallback: ((task: DownloadGroupTask) -> Unit)? = null
) : DownloadGroupTaskListener {

    // Only events of the group entity with this id are forwarded to the callbacks.
    private var entityId: Long = 0L;

    override fun onWait(task: DownloadGroupTask?) {
        // A null task is dropped by the id filter.
        dispatchWait(task)
    }

    /**
     * Every override, like this one, only delegates, so events from the library and direct calls
     * to the dispatch methods go through the same filter and log.
     */
    override fun onPre(task: DownloadGroupTask?) {
        dispatchPre(task)
    }

    override fun onTaskPre(task: DownloadGroupTask?) {
        dispatchTaskPre(task)
    }

    override fun onTaskResume(task: DownloadGroupTask?) {
        dispatchTaskResume(task)
    }

    override fun onTaskStart(task: DownloadGroupTask?) {
        dispatchTaskStart(task)
    }

    override fun onTaskStop(task: DownloadGroupTask?) {
        dispatchTaskStop(task)
    }

    override fun onTaskCancel(task: DownloadGroupTask?) {
        dispatchTaskCancel(task)
    }

    /**
     * The exception may be null and is passed on unchanged to the fail callback.
     */
    override fun onTaskFail(task: DownloadGroupTask?, e: java.lang.Exception?) {
        dispatchTaskFail(task, e)
    }

    override fun onTaskComplete(task: DownloadGroupTask?) {
        dispatchTaskComplete(task)
    }

    override fun onTaskRunning(task: DownloadGroupTask?) {
        dispatchTaskRunning(task)
    }

    override fun onNoSupportBreakPoint(task: DownloadGroupTask?) {
        dispatchNoSupportBreakPoint(task)
    }

    fun dispatchNoSupportBreakPoint(task: DownloadGroupTask?) {
        // task?.entity?.id is null for a null task or entity, and null never equals the Long
        // entityId, so such events return here. With entityId 42, a task whose entity id is 42
        // passes and one with 41 is dropped. Past this check task is non-null, which lets the log
        // line read task.entity.id directly.
        if (task?.entity?.id != entityId) {
            return;
        }
        // The log is written before the callback runs. ${this} distinguishes log lines coming from
        // different listener instances.
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onNoSupportBreakPoint-->${task.entity.id}  ${task.key} ${this}")
        onNoSupportBreakPointCallback?.invoke(task)
    }

    fun dispatchTaskRunning(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskRunning-->${task.entity.id}  ${task.key} ${this}")
        onTaskRunningCallback?.invoke(task)
    }

    fun dispatchTaskComplete(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskComplete-->${task.entity.id}  ${task.key} ${this}")
        onTaskCompleteCallback?.invoke(task)
    }

    fun dispatchTaskFail(task: DownloadGroupTask?, e: java.lang.Exception?) {
        // This is the same guard as in the other dispatch methods; the exception itself is not
        // checked.
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskFail-->${task.entity.id}  ${task.key} ${this}")
        onTaskFailCallback?.invoke(task, e)
    }

    fun dispatchTaskCancel(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskCancel-->${task.entity.id}  ${task.key} ${this}")
        onTaskCancelCallback?.invoke(task)
    }

    fun dispatchTaskStop(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskStop-->${task.entity.id}  ${task.key} ${this}")
        onTaskStopCallback?.invoke(task)
    }

    fun dispatchTaskStart(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskStart-->${task.entity.id}  ${task.key} ${this}")
        onTaskStartCallback?.invoke(task)
    }

    fun dispatchTaskResume(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskResume-->${task.entity.id}  ${task.key} ${this}")
        onTaskResumeCallback?.invoke(task)
    }

    fun dispatchTaskPre(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onTaskPre-->${task.entity.id}  ${task.key} ${this}")
        onTaskPreCallback?.invoke(task)
    }

    fun dispatchPre(task: DownloadGroupTask?) {
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onPre-->${task.entity.id}  ${task.key} ${this}")
        onPreCallback?.invoke(task)
    }

    fun dispatchWait(task: DownloadGroupTask?) {
        // Mirrors the other dispatch methods: drop null or mismatched tasks, log, then call
        // onWaitCallback if present.
        if (task?.entity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderGroupTaskListenerLog-->onWait-->${task.entity.id}  ${task.key} ${this}")
        onWaitCallback?.invoke(task)
    }

    /**
     * Replaces the id that every later event is compared against. Until this is called, only
     * entities with id 0 match.
     */
    fun setEntityId(id: Long) {
        entityId = id
    }
}
