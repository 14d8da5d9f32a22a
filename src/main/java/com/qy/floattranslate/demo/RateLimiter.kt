/*
 * Throttles calls per tag with a sliding time window held in one shared map of tag to timestamps.
 * Each canExecRequest call first drops timestamps at least one window old from every tag and
 * deletes tags left empty. It then appends the current time and compares the tag's count with the
 * limit.
 */
package com.qy.floattranslate.demo

import com.qy.android.components.translator.utils.QYTranslatorUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * 客户端请求限流(例如限制短时间内重复请求某个接口)
 *
 */
class RateLimiter {

    companion object {
        /**
         * Lazily created single shared instance.
         */
        val instance: RateLimiter by lazy { RateLimiter() }
    }

    private val requestMap = ConcurrentHashMap<String, Array<Long>>()


    /**
     * 判断在最近[reqInterval]毫秒内请求是否超过[requestNum]次，是的话则这次请求无效
     *
     * @param requestTag 请求标识id
     * @param requestNum 多少次
     * @param reqInterval 毫秒值
     */
    fun canExecRequest(requestTag: String, requestNum: Int? = null, reqInterval: Long? = null): Boolean {
        val macRequestNumFinal: Int = requestNum ?: 10
        val maxReqIntervalFinal: Long = reqInterval ?: (1_000)

        val nowTime = System.currentTimeMillis()

        // 检查requestMap每一项的请求时间是否超过最大请求间隔，若超过则去除，为空(空代表长时间未请求过接口)则移除item
        val it = requestMap.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            val timeArray = entry.value
            val removedTimeList: MutableSet<Long> = HashSet()
            timeArray.forEach {
                // A timestamp exactly one window old already counts as expired.
                if (nowTime - it >= maxReqIntervalFinal) removedTimeList += it
            }

            val validTimeList = timeArray.filterNot { removedTimeList.contains(it) }
            if (validTimeList.isEmpty()) {
                it.remove()
            } else {
                requestMap[entry.key] = validTimeList.toTypedArray()
            }
        }

        // 记录本次请求时间
        val times = requestMap.getOrPut(requestTag) { arrayOf<Long>() }.toMutableList()
        times += nowTime
        requestMap[requestTag] = times.toTypedArray()

        QYTranslatorUtils.log("RateLimiter-->canExecRequest-->requestId:$requestTag" +
                " macRequestNum:$macRequestNumFinal maxReqInterval:$maxReqIntervalFinal" +
                " curCount:${times.size}")

        // Rejected calls are recorded too. With the defaults, an 11th call within one second
        // returns false, and so do later calls until older timestamps expire.
        return times.size <= macRequestNumFinal
    }
}
