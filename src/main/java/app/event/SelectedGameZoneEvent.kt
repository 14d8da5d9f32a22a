/*
 * Carries the zone chosen for a game; selectZone is mutable and may be null.
 */
package app.event

import com.melbezo.mobile.acclerater.model.GameListBean

data class SelectedGameZoneEvent(
    var selectZone: GameListBean.Game.ZoneInfo?
) : BaseEvent(){

    override fun toString(): String {
        return "SelectedGameZoneEvent(selectZone=$selectZone)"
    }
}
