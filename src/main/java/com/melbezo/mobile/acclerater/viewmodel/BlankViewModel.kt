/*
 * An empty view model that adds nothing beyond what BaseViewModel already provides.
 */
package com.melbezo.mobile.acclerater.viewmodel

class BlankViewModel: BaseViewModel() {
}
