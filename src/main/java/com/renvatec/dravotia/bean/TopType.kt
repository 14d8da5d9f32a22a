/*
 * Three lowercase constants whose name() values are exactly newest, hot and soar.
 */
package com.renvatec.dravotia.bean

enum class TopType {
    //最新：newest ，热门：hot，飙升：soar
    newest, hot, soar
}
