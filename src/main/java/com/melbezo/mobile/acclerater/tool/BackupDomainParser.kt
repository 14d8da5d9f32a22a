/*
 * Forwards backup-domain JSON text to AppServiceManager.parseBackupDomains, which fills the
 * supplied map in place; a null string returns early and leaves the map untouched.
 */
package com.melbezo.mobile.acclerater.tool

import com.qy.net.requester.listener.OnQyNetBackupDomainDataToListParser

//从备用域名接口返回数据的json字符串中取出其中的备用域名
class BackupDomainParser : OnQyNetBackupDomainDataToListParser {
    override fun onExecBackupDomainDataToList(
        configJsonStr: String?,
        backUpKeyCorrespondBackUpUrlMap: HashMap<String, ArrayList<String>>
    ) {
        // backUpKeyCorrespondBackUpUrlMap 为备用域名key对应备用域名列表的map
        AppServiceManager.parseBackupDomains(configJsonStr ?: return, backUpKeyCorrespondBackUpUrlMap)
    }
}
