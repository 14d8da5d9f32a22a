/*
 * Serializable event data pairing an integer code with an optional message, which defaults to
 * null.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

data class AccPreFrontFailureBean(val eventCode:Int,val eventMsg:String?=null):Serializable
