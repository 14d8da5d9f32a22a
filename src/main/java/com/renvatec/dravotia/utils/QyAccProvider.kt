package com.renvatec.dravotia.utils

import androidx.core.content.FileProvider

/**
 * 加速模块使用的FileProvider
 */
class QyAccProvider : FileProvider()
