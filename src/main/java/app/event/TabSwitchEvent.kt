package app.event

import com.melbezo.mobile.acclerater.widget.BottomNavigation

/**
 * FragmentA 切换到 FragmentB
 */
class TabSwitchEvent(
    val targetTab: BottomNavigation.TabFlag,
    val param: Any? = null
) : BaseEvent()
