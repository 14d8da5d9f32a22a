// Stand-in for FloatingX (io.github.petterpx:floatingx, not served here): the enums the app names.
package com.petterp.floatingx.assist

import android.view.Gravity

enum class FxGravity(val value: Int) {
    DEFAULT(Gravity.BOTTOM or Gravity.END),
    LEFT_OR_TOP(Gravity.TOP or Gravity.START),
    RIGHT_OR_CENTER(Gravity.END or Gravity.CENTER_VERTICAL)
}

enum class FxDisplayMode {
    /** 可拖动, 可点击 */
    Normal,
    /** 只可点击 */
    ClickOnly,
    /** 只展示, 不响应触摸 */
    DisplayOnly
}

enum class FxScopeType {
    SYSTEM,
    APP_ACTIVITY
}

/** Which edges a released float may stick to (with edge adsorption on). */
enum class FxAdsorbDirection {
    LEFT_OR_RIGHT,
    TOP_OR_BOTTOM
}
