/*
 * Turns a Google Play billing config result into a country-code callback, logging the code before
 * passing it on.
 */
package com.melbezo.mobile.acclerater.tool

import com.android.billingclient.api.BillingConfig
import logging.AppLogger

class BillingCountryCallback(
    private val callback: (String?) -> Unit
) : (BillingConfig?) -> Unit {
    override fun invoke(billingConfig: BillingConfig?) {
        onCountryCodeReceived(billingConfig)
    }

    /**
     * A null config gives a null country code, which is still logged and forwarded.
     */
    fun onCountryCodeReceived(billingConfig: BillingConfig?) {
        AppLogger.log("BusinessToolsLog-->getGoogleCountryCode: " + billingConfig?.countryCode)
        callback(billingConfig?.countryCode)
    }
}
