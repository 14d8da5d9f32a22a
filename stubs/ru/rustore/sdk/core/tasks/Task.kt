// Part of the RuStore billing stand-in (ru.rustore.sdk, not served here): a finished task.
package ru.rustore.sdk.core.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(throwable: Throwable)
}

class Task<T> private constructor(private val result: T?, private val error: Throwable?) {
    /**
     * Listeners run immediately on the caller's thread, unlike RuStore's asynchronous tasks.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (error == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        error?.let { listener.onFailure(it) }
        return this
    }

    companion object {
        fun <T> completed(result: T) = Task(result, null)

        fun <T> failed(error: Throwable) = Task<T>(null, error)
    }
}
