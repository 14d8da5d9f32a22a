package com.melbezo.mobile.acclerater.viewmodel

/**
 * About page: it shows only local data (version, links, debug info), so it keeps no state of its own.
 */
class AboutViewModel : BaseViewModel()
