// Stand-in for com.google.android.play.core.review (Play In-App Review, not served): the review service is not rebuilt; a request yields a ReviewInfo and the flow completes without showing a prompt.
package com.google.android.play.core.review

import android.content.Context

class ReviewInfo internal constructor()

class ReviewManager internal constructor(val context: Context)

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager(context.applicationContext)
}
