/*
 * Pairs a Long value with per-area delays; no field has a default.
 */
package com.renvatec.dravotia.bean

data class SpeedDelayBean(val data:Long?,val delay:List<PingDelay>?){

    data class PingDelay(val area:String?,val delay:Int?)

}
