/*
 * Wraps one mutable list that starts empty, which callers may edit or replace.
 */
package com.melbezo.mobile.acclerater.model

class LocalAppPackage {
    var datas: MutableList<BeanAppPackageData> = mutableListOf() // 应用包列表
}
