/*
 * A general-purpose message where flag picks the operation and any typed param slot, or the
 * untyped paramObj and param0 to param3 slots, may hold its data. Every slot defaults to null, so
 * a receiver must switch on flag to know which slots are set. All properties are var, so a handler
 * can change a posted instance.
 */
package app.event

data class MsgOperationEvent(
    var flag: MsgOperationFlag,
    var paramForInt: Int? = null,
    var paramForBoolean: Boolean? = null,
    var paramForString: String? = null,
    var paramForFloat: Float? = null,
    var paramForLong: Long? = null,
    var paramForDouble: Double? = null,
    var paramObj: Any? = null,
    var param0: Any? = null,
    var param1: Any? = null,
    var param2: Any? = null,
    var param3: Any? = null
) : BaseEvent(){

    enum class MsgOperationFlag{
        InitNetRequesterFinish, // 初始化NetRequester完毕
        HelpCenterRedDotMsgNum, // 更新帮助中心红点消息数量
        AccDurationFormattedTiming // 已经加速的时间 格式化事件
    }

    override fun toString(): String {
        return "MsgOperationEvent(flag=$flag, paramForInt=$paramForInt, paramForBoolean=$paramForBoolean, paramForString=$paramForString, paramForFloat=$paramForFloat, paramForLong=$paramForLong, paramForDouble=$paramForDouble, paramObj=$paramObj, param0=$param0, param1=$param1, param2=$param2, param3=$param3)"
    }
}
