/*
 * Writes each string it receives into a shared reference, so later calls overwrite earlier values.
 */
package com.qy.req.requester

import kotlin.jvm.internal.Ref

internal class DoPutParamMapLambda(private val issueParamKey: Ref.ObjectRef<String?>) :
        Function1<String,Unit> {
        override fun invoke(it: String) {
            issueParamKey.element = it
        }
    }
