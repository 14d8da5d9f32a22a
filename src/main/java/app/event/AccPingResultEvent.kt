/*
 * Holds a ping result in two forms: the nested bean keeps raw Float delay and loss values plus a
 * mutable success flag, while the outer event carries the values already formatted as Strings for
 * display, with isShow setting whether they are shown.
 */
package app.event

data class AccPingResultEvent(
    val isShow: Boolean,
    val showDelayAvg: String, // 展示的 平均延迟时间
    val showLostRate: String // 展示的 丢包率
) : BaseEvent(){

    /**
     * 加速器 ping 延迟、丢包结果实体类
     */
    data class AccPingResultBean(
        var isSuccess: Boolean, // 是 否ping 成功
        val accDelayAvg: Float, // 延迟时间
        val accLostRate: Float // 丢包率
    ){

        override fun toString(): String {
            return "AccPingResultBean(isSuccess=$isSuccess, accDelayAvg=$accDelayAvg, accLostRate=$accLostRate)"
        }
    }
    override fun toString(): String {
        return "AccPingResultEvent(isShow=$isShow, showDelayAvg=$showDelayAvg, showLostRate=$showLostRate)"
    }
}
