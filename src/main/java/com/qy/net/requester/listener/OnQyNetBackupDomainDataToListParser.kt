package com.qy.net.requester.listener

import org.json.JSONException

/**
 * 备用域名数据解析器
 * Parser für Backup-Domain-Daten
 */
interface OnQyNetBackupDomainDataToListParser {

    /**
     * 转换解析备用域名配置json
     * Konvertierungsanalyse der Backup-Domain-Name-Konfiguration json
     * @param configJsonStr String?
     * @param backUpKeyCorrespondBackUpUrlMap HashMap<String, ArrayList<String>>
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun onExecBackupDomainDataToList(configJsonStr: String?, backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>>)

}
