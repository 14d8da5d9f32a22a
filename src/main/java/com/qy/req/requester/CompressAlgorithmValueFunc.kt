/*
 * Returns a QyReqRequester.CompressAlgorithm's value as a CharSequence.
 */
package com.qy.req.requester

internal object CompressAlgorithmValueFunc : Function1<QyReqRequester.CompressAlgorithm,CharSequence> {
    override fun invoke(it: QyReqRequester.CompressAlgorithm): CharSequence {
        return it.value
    }
}
