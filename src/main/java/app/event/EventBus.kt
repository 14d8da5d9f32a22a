/*
 * Extension helpers that post or unregister any BaseEvent subclass through greenrobot's default
 * EventBus instance.
 */
package app.event

import org.greenrobot.eventbus.EventBus as EventBus2

fun <E : BaseEvent> E.postEvent() {
    EventBus2.getDefault().post(this)
}

fun <E : BaseEvent> E.unregisterEvent() {
    EventBus2.getDefault().unregister(this)
}
