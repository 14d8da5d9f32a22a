package com.qy.log.recorder

import androidx.core.content.FileProvider

/**
 * 1.sdk 中增加Provider并指定FilePath
 * 2.使用FileProvider的getUriForFile方法获取Uri
 */
class QyLogProvider:FileProvider()
