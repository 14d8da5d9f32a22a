package com.melbezo.mobile.acclerater.vm

/**
 * 占位视图模型
 */
class PlaceholderViewModel : BaseViewModel()
