package com.melbezo.mobile.acclerater.viewmodel

/**
 * InstallSuccessActivity's view model: the page shows the installed game from GameStore and only
 * opens acceleration, so it holds no data of its own.
 */
class InstallSuccessViewModel : BaseViewModel()
