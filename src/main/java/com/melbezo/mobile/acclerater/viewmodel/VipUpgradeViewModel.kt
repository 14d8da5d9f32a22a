package com.melbezo.mobile.acclerater.viewmodel

/**
 * VipUpgradeActivity's view model: the page shows fixed benefit lists and only jumps to the member
 * page, so it holds no data of its own.
 */
class VipUpgradeViewModel : BaseViewModel()
