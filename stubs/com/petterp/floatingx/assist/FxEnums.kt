// Stand-in for FloatingX (io.github.petterpx:floatingx, not served here): the enums the app names.
package com.petterp.floatingx.assist

import android.view.Gravity

enum class FxGravity(val value: Int) {
    DEFAULT(Gravity.BOTTOM or Gravity.END),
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
