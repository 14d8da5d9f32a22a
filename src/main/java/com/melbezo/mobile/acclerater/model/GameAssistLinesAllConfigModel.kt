/*
 * Models assist-line settings as a tree: per-game configs hold rule groups, and each group holds a
 * five-slot array of optional line items. Groups override equals and hashCode so the array
 * compares by content, not by reference.
 */
package com.melbezo.mobile.acclerater.model

import java.util.ArrayList

class GameAssistLinesAllConfigModel constructor(val gameConfigList: ArrayList<GameAssistLinesConfigModel>) {

    /**
     * @param assistLinesGroupList 规则组和规则
     */
    data class GameAssistLinesConfigModel(
        val gameId: Int,
        val assistLinesGroupList: ArrayList<AssistLinesGroupConfig>
    ) {
        /**
         * 一组辅助线规则
         */
        data class AssistLinesGroupConfig(
            var name: String, //概括描述整组规则  非空
            val assistLineItemList: Array<AssistLineItemConfig?> = Array(5) { null },
            var isExpand: Boolean = false, //是否展开子项
            var isUsing: Boolean = false //是否选中该项
        ) {
            // 数组按内容比较
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // A null other, or an object of any other class including a subclass, is never
                // equal.
                if (javaClass != other?.javaClass) return false

                other as AssistLinesGroupConfig

                if (name != other.name) return false
                // Compares slot by slot using the item's data-class equals, so a null slot matches
                // only null.
                if (!assistLineItemList.contentEquals(other.assistLineItemList)) return false
                if (isExpand != other.isExpand) return false
                return isUsing == other.isUsing
            }

            override fun hashCode(): Int {
                var result = name.hashCode()
                result = 31 * result + assistLineItemList.contentHashCode()
                result = 31 * result + isExpand.hashCode()
                // The mutable flags feed the hash, so toggling them after a group is used as a set
                // element or map key changes its hash.
                result = 31 * result + isUsing.hashCode()
                return result
            }

            /**
             * 单条辅助线
             */
            data class AssistLineItemConfig(
                var lineColor: Int, //线的颜色,可以为透明颜色
                var lineWidth: Int, //线宽
                var width: Int, //圆形则为半径长度 直线则为长度
                var height: Int, //直线高度
                var offsetYPercent: Float, // y轴的偏移量
                var offsetXPercent: Float  // x轴的偏移量
            )
        }
    }
}
