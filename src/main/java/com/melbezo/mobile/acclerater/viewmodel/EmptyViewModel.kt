package com.melbezo.mobile.acclerater.viewmodel

/**
 * 不包含额外状态的ViewModel
 */
class EmptyViewModel : BaseViewModel() {
}
