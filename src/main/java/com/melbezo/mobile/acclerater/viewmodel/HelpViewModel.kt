/*
 * Caches one view per help page in a map keyed by the HelpPage enum.
 */
package com.melbezo.mobile.acclerater.viewmodel

import android.view.View

import java.util.HashMap

class HelpViewModel : BaseViewModel() {
    val helpViews = HashMap<HelpPage, View>()

    enum class HelpPage {
        HelpCenter,
    }
}
