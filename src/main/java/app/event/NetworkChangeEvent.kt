/*
 * Reports network connectivity as a single Boolean, posted as a BaseEvent.
 */
package app.event

data class NetworkChangeEvent(
    val isNetConnected: Boolean // 是否存在网络
) : BaseEvent(){

    override fun toString(): String {
        return "NetworkChangeEvent(isNetConnected=$isNetConnected)"
    }
}
