package com.qy.net.requester.listener

/**
 * log可自定义检测转换
 * Benutzerdefinierte Prüfung und Konvertierung von Logs
 */
interface OnQyNetLogCheckConverter {

    /**
     * 检测转换
     * Erkennungstransformation
     * @param logStr String?
     * @return String?
     */
    fun onCheckConvert(logStr: String?): String?
}
