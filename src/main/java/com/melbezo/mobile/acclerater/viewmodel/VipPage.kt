package com.melbezo.mobile.acclerater.viewmodel

/**
 * Order of constants is fixed; anything relying on ordinal breaks if it changes.
 */
enum class VipPage {
    SubscribePage,//订阅模式
    ThreeDaysValuePage,//三天体验价值
    ThreeDaysRulePage,//三天体验规则
}
