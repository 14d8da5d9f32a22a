/*
 * Builds the node lists used for delay detection from multi-link hop results and hands them, with
 * the caller's JSON object, to the strategy. The main area's nodes become a flat JSON array, and
 * each other area that has nodes becomes an {area, multiLink} object. tracker.element, shared
 * through an IntRef, caps how many nodes go into each list and is read when the callback runs, not
 * when it is built.
 */
package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.MultiLinkHopResBean
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import unnamed.QyAccSdkHelper

/**
 * 延迟探测参数组装回调
 */
class DelayDetectParamCallback(
    private val tracker: Ref.IntRef,
    private val strategy: QyUnifiedProcessStrategy,
    private val jsonObject: JSONObject
) : Lambda<Unit>(2),
    Function2<MultiLinkHopResBean?, ArrayList<MultiLinkHopResBean>?, Unit> {

    /**
     * A null bean makes both arrays null, even when other areas are given.
     */
    fun handleDelayDetectParams(
        bean: MultiLinkHopResBean?,
        arrayList: ArrayList<MultiLinkHopResBean>?
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage(
                "handleDelayDetectParamAssembleSet==>multiLinkNum:" + tracker.element +
                        "-->mainArea:" + bean?.area
                    .toString() + "-->otherAreaNum:" + arrayList?.size.toString()
            )
        // areaJsonAry first holds the main-area list and is later replaced by the other-area list. mainAreaJsonAry
        // keeps a reference to the main-area list so it survives that reassignment.
        var areaJsonAry: JSONArray? = null
        var mainAreaJsonAry: JSONArray? = null
        if (bean != null) {
            //1.主战区节点列表
            val nodeList = bean.nodes
            if (nodeList != null) {
                areaJsonAry = JSONArray()
                mainAreaJsonAry = areaJsonAry

                for (node in nodeList) {
                    if (node != null) {
                        val libNodeJson = node.convertToLibNodeJsonObject()
                        if (libNodeJson != null) {
                            // Nodes that are null or convert to null are skipped without counting,
                            // so with tracker.element 2 and nodes [A, null, B, C] the array is [A,
                            // B]; a cap of zero or less leaves an empty but non-null array.
                            if (areaJsonAry.length() < tracker.element) {
                                areaJsonAry.put(libNodeJson)
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            //2.其他战区节点
            if (!arrayList.isNullOrEmpty()) {
                var otherAreasJsonAry: JSONArray? = null
                for (areaBean in arrayList) {
                    val areaNodeList = areaBean?.nodes
                    // Areas whose node list is null or empty add no entry, while an area whose
                    // nodes all fail conversion still adds an object with an empty multiLink
                    // array.
                    if (!areaNodeList.isNullOrEmpty()) {
                        val areaObject = JSONObject()
                        areaObject.put("area", areaBean!!.area)

                        val multiLinkJson = JSONArray()
                        for (node in areaBean.nodes!!) {
                            if (node != null) {
                                val libNodeJson = node.convertToLibNodeJsonObject()
                                if (libNodeJson != null) {
                                    if (multiLinkJson.length() < tracker.element) {
                                        multiLinkJson.put(libNodeJson)
                                    } else {
                                        break
                                    }
                                }
                            }
                        }
                        areaObject.put("multiLink", multiLinkJson)

                        // The outer array is created only at the first area with nodes, so when no
                        // area qualifies the other-area value passed on is null.
                        otherAreasJsonAry = otherAreasJsonAry ?: JSONArray()
                        otherAreasJsonAry.put(areaObject)
                    }
                }
                areaJsonAry = otherAreasJsonAry
            } else {
                areaJsonAry = null
            }
        }
        // mainAreaJsonAry is null when bean or its node list is null.
        strategy.execDelayDetectParamAssembleSet(
            this.jsonObject,
            multiLinkHopMainJsonAry = mainAreaJsonAry,
            multiLinkHopOtherJsonAry = areaJsonAry
        )
    }

    override fun invoke(bean: MultiLinkHopResBean?, arrayList: ArrayList<MultiLinkHopResBean>?) {
        this.handleDelayDetectParams(bean, arrayList)
    }
}
