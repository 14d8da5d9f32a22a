package com.melbezo.mobile.acclerater.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melbezo.mobile.acclerater.playerassistant.tools.AccelStateRegistry
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool

/**
 * The Google suite in the virtual space: whether a Google account is linked there, linking one,
 * unlinking them, and uninstalling the suite.
 */
class SpaceSuiteManagerViewModel : BaseViewModel() {

    val linkState = MutableLiveData(false)

    override fun refresh() {
        linkState.postValue(VirtualSpaceTool.getInstance().hasGoogleAccounts())
    }

    // Opens the Google account sign-in of the virtual space
    fun link() {
        withSuiteConfig { AccelStateRegistry.instance.openGoogleAccountLogin() }
    }

    // Signs every Google account of the virtual space out
    fun unlink() {
        val accounts = VirtualSpaceTool.getInstance().getGoogleAccounts().orEmpty()
        if (accounts.isEmpty()) {
            refresh()
            return
        }
        var left = accounts.size
        accounts.forEach { account ->
            VirtualSpaceTool.getInstance().logoutGoogleAccount(account) {
                if (--left == 0) refresh()
            }
        }
    }

    // Uninstalls the suite's packages from the virtual space
    fun uninstall() {
        withSuiteConfig {
            AccelStateRegistry.instance.verifyGoogleSuite { refresh() }
        }
    }

    private fun withSuiteConfig(next: () -> Unit) {
        if (AccelStateRegistry.instance.configList.isNullOrEmpty()) {
            AccelStateRegistry.instance.fetchGoogleSuiteConfig(true, next)
        } else {
            next()
        }
    }
}
