/*
 * Supplies the subscription pay-package request. The first argument is chosen in order: the Google
 * Play channel first, then DeviceUtils.isDisabled(), else the default code.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.QyNetRequester
import tj.ApiService

class SubscriptionRequestProvider : QyNetRequester.QyNetRequesterProvideMethod<ApiService, Any> {
    override fun onQyNetRequesterProvideMethod(retrofitService: ApiService): Any {
        return retrofitService.getPayPackages(if (DeviceUtils.isGooglePlayChannel()) "100007" else if (DeviceUtils.isDisabled()) "100006" else "7", "SUBSCRIPTION", "MOBILE_NET_ACCT")
    }
}
