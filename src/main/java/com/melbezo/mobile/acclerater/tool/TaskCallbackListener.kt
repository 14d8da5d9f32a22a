/*
 * Wraps Aria's single-download listener interface as optional Kotlin lambdas and passes on only
 * events whose downloadEntity id equals the id set through setEntityId. Each override calls the
 * public dispatch method for its event. That method filters by id, logs through AppServiceManager
 * and then runs the callback if it is non-null. The stored id is the one piece of state all
 * dispatch methods read, so setEntityId has to be called before events arrive, or the default 0 is
 * used for matching.
 */
package com.melbezo.mobile.acclerater.tool

import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.task.DownloadTask

/**
 * The callbacks are all optional and null by default. A matching event with no callback only
 * produces a log line.
 */
class TaskCallbackListener(
    private val onWaitCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onPreCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskPreCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskResumeCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskStartCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskStopCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskCancelCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskFailCallback: ((task: DownloadTask, e: Exception?) -> Unit)? = null,
    private val onTaskCompleteCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onTaskRunningCallback: ((task: DownloadTask) -> Unit)? = null,
    private val onNoSupportBreakPointCallback: ((task: DownloadTask) -> Unit)? = null
) : DownloadTaskListener {

    // Only events of the download entity with this id are forwarded to the callbacks.
    private var entityId: Long = 0L;

    override fun onWait(task: DownloadTask?) {
        // A null task is rejected by the id filter.
        dispatchWait(task)
    }

    /**
     * As with onWait, the override just delegates, so library events and direct dispatch calls
     * share one filter and log path.
     */
    override fun onPre(task: DownloadTask?) {
        dispatchPre(task)
    }

    override fun onTaskPre(task: DownloadTask?) {
        dispatchTaskPre(task)
    }

    override fun onTaskResume(task: DownloadTask?) {
        dispatchTaskResume(task)
    }

    override fun onTaskStart(task: DownloadTask?) {
        dispatchTaskStart(task)
    }

    override fun onTaskStop(task: DownloadTask?) {
        dispatchTaskStop(task)
    }

    override fun onTaskCancel(task: DownloadTask?) {
        dispatchTaskCancel(task)
    }

    /**
     * A null exception is allowed and reaches onTaskFailCallback as is.
     */
    override fun onTaskFail(task: DownloadTask?, e: java.lang.Exception?) {
        dispatchTaskFail(task, e)
    }

    override fun onTaskComplete(task: DownloadTask?) {
        dispatchTaskComplete(task)
    }

    override fun onTaskRunning(task: DownloadTask?) {
        dispatchTaskRunning(task)
    }

    override fun onNoSupportBreakPoint(task: DownloadTask?) {
        dispatchNoSupportBreakPoint(task)
    }

    fun dispatchNoSupportBreakPoint(task: DownloadTask?) {
        // A null task or downloadEntity makes the left side null, which never equals the Long
        // entityId, so the call returns. With entityId 7, a task whose downloadEntity id is 7
        // continues and one with 8 stops here. After the check task is non-null, so downloadEntity
        // can be read directly below.
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        // Logging happens before the callback, whether or not one was supplied. ${this} separates
        // lines from different listener instances.
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onNoSupportBreakPoint-->${task.downloadEntity.id}  ${task.key} ${this}")
        onNoSupportBreakPointCallback?.invoke(task)
    }

    fun dispatchTaskRunning(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskRunning-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskRunningCallback?.invoke(task)
    }

    fun dispatchTaskComplete(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskComplete-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskCompleteCallback?.invoke(task)
    }

    fun dispatchTaskFail(task: DownloadTask?, e: java.lang.Exception?) {
        // Only the task's entity id is checked; e is not inspected before being forwarded.
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskFail-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskFailCallback?.invoke(task, e)
    }

    fun dispatchTaskCancel(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskCancel-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskCancelCallback?.invoke(task)
    }

    fun dispatchTaskStop(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskStop-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskStopCallback?.invoke(task)
    }

    fun dispatchTaskStart(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskStart-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskStartCallback?.invoke(task)
    }

    fun dispatchTaskResume(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskResume-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskResumeCallback?.invoke(task)
    }

    fun dispatchTaskPre(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onTaskPre-->${task.downloadEntity.id}  ${task.key} ${this}")
        onTaskPreCallback?.invoke(task)
    }

    fun dispatchPre(task: DownloadTask?) {
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onPre-->${task.downloadEntity.id}  ${task.key} ${this}")
        onPreCallback?.invoke(task)
    }

    fun dispatchWait(task: DownloadTask?) {
        // These are the same three steps as in every dispatch method: reject null or mismatched
        // tasks, log, then call onWaitCallback if set.
        if (task?.downloadEntity?.id != entityId) {
            return;
        }
        AppServiceManager.logLongMessage("FileDownloaderListenerLog-->onWait-->${task.downloadEntity.id}  ${task.key} ${this}")
        onWaitCallback?.invoke(task)
    }

    /**
     * Sets the id that all later events are matched against, and calling it again retargets the
     * listener. Before any call, only an entity id of 0 matches.
     */
    fun setEntityId(id: Long) {
        entityId = id
    }
}
