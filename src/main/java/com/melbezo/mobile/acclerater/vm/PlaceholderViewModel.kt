package com.melbezo.mobile.acclerater.vm

import com.melbezo.mobile.acclerater.viewmodel.BaseViewModel

/**
 * 占位视图模型
 */
class PlaceholderViewModel : BaseViewModel()
