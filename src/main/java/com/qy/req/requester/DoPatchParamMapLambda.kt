package com.qy.req.requester

import kotlin.jvm.internal.Ref

/**
 * Stores the received parameter key into the shared reference.
 */
class DoPatchParamMapLambda(private val issueParamKey: Ref.ObjectRef<String>) : Function1<String, Unit> {
    /**
     * Overwrites any earlier value, so after several calls only the last key remains visible to
     * the holder of the reference.
     */
    override fun invoke(it: String) {
        issueParamKey.element = it
    }
}
