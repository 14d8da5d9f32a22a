/*
 * Renders a pill-shaped boost button for one game and turns a tap into analytics events plus an
 * acceleration start. bindGame reads QyAccelerator's current state to pick label, text color and
 * background, then sets a click handler that reports events by the caller's type code, requires
 * login, and either confirms a game switch or asks AccAccelerateManager to start acceleration.
 * Both paths end in JumpTools.jumpToGameAcc and then reportAction, which reads rank, so callers
 * set rank before a tap.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.event.AddIsNotInstallGame
import app.ui.binding.GameActionBtnBinding
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.renvatec.dravotia.QyAccelerator
import org.greenrobot.eventbus.EventBus

class GameActionBtn @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before the init block because property initializers and init blocks run in source
     * order, and init needs this inflated root.
     */
    private val binding = lazy {
        GameActionBtnBinding.inflate(LayoutInflater.from(context))
    }

    private fun getMBinding(): GameActionBtnBinding {
        return binding.value
    }

    /**
     * Sent with search-result reports when type is 2; stays 0 unless the caller assigns it.
     */
    var rank: Int = 0

    init {
        this.addView(getMBinding().root)
    }

    /**
     * A null game leaves the views and any earlier binding untouched.
     */
    fun bindGame(game: GameListBean.Game?, type: Int) {
        if (null == game) return

        // True only when no start is under way, the last start succeeded, and its game id equals
        // this game's; success on game 12 with this game 12 gives true, but the same state while a
        // start is in progress gives false.
        val isAccelerated =
            !QyAccelerator.instance.isCurAccStartIng() && QyAccelerator.instance.isCurAccSuccess() && QyAccelerator.instance.getCurAccOkGameId() == game.game_id
        getMBinding().boostText.text =
            AppServiceManager.getStringRes(if (isAccelerated) R.string.boosting else R.string.boost)
        getMBinding().boostText.setTextColor(Color.parseColor(if (isAccelerated) "#FF97A0F8" else "#FFFFFF"))
        // Accelerated gets a flat translucent fill, otherwise a three-color gradient; both use a
        // large radius so the ends stay round.
        if (isAccelerated) {
            ViewStyleHelper.setShapeBackground(
                context,
                getMBinding().boostLayout,
                colorFill = Color.parseColor("#4D4650F0"),
                radiusCorner = 99f,
            )
        } else {
            ViewStyleHelper.setShapeBackground(
                context,
                getMBinding().boostLayout,
                radiusCorner = 99f,
                orientationGradient = 6,
                colorStart = Color.parseColor("#FF4650F0"),
                colorCenter = Color.parseColor("#FF4E63F1"),
                colorEnd = Color.parseColor("#FF6290F5"),
            )
        }
        // The handler captures this bind's game and type, so a reused view must be rebound to act
        // on a new game.
        getMBinding().boostLayout.singleClick {
            when (type) {
                1 -> {
                    AnalyticsTracker.reportClickEvent("libraries_boost_click")
                }

                4 -> {
                    AnalyticsTracker.reportClickEvent(
                        "exclusive_boost_click", mapOf(
                            "gameName" to (game?.cn_name ?: "")
                        )
                    )
                }
            }
            // Virtual games add a Firebase event chosen by type; types other than 1 and 4 send
            // nothing here.
            if (game!!.is_virtual_game) {
                when (type) {
                    1 -> {
                        AnalyticsTracker.reportClickEvent("libraries_boost_click")
                        AnalyticsTracker.trackFirebaseEvent(
                            "space_library_click_accelerate", mapOf(
                                "client_type" to "25"
                            )
                        )
                    }

                    4 -> {
                        AnalyticsTracker.reportClickEvent(
                            "exclusive_boost_click", mapOf(
                                "gameName" to (game?.cn_name ?: "")
                            )
                        )
                        AnalyticsTracker.trackFirebaseEvent(
                            "space_main_menu_click_accelerate", mapOf(
                                "client_type" to "25"
                            )
                        )
                    }
                }
            }

            if (!game.is_virtual_game) {
                AnalyticsTracker.trackAppsFlyerEvent("lagoM_boost_click")
                AnalyticsTracker.trackFirebaseEvent("lagoM_boost_click")
            }

            // Analytics above are sent before this check, so logged-out taps are still counted,
            // but nothing further happens.
            if (!UserManager.checkLogin(false, true)) return@singleClick

            // The game is posted on the event bus only if GameStore does not list it as installed;
            // the jump waits for the switch confirmation.
            if (game.isNotInstallGame()) {
                if (!GameStore.instance.isGameInstalled(game)) {
                    EventBus.getDefault().post(AddIsNotInstallGame(game))
                }
                AccAccelerateManager.getInstance().switchGameConfirm(game) {
                    JumpTools.jumpToGameAcc(game, true)
                    reportAction(type, game.game_id)
                }
            } else {
                // Third argument is false only when the current successful acceleration is already
                // for this game; the lambda runs the same confirm-and-jump as the other branch.
                AccAccelerateManager.getInstance().tryStartAccDefault(
                    game,
                    ActivityUtils.getTopActivity(),
                    !QyAccelerator.instance.isCurAccSuccess() || QyAccelerator.instance.getCurAccOkGameId() != game.game_id,
                    {
                        AccAccelerateManager.getInstance().switchGameConfirm(game) {
                            JumpTools.jumpToGameAcc(game, true)
                            reportAction(type, game.game_id)
                        }
                    }
                )
            }
        }
    }

    /**
     * Only type 2 reports, sending the game id with the current rank.
     */
    private fun reportAction(type: Int, gameId: Int?) {
        when (type) {
            2 -> {
                AnalyticsTracker.reportSearchResultClick(
                    gameId, rank, 1
                )
            }
        }
    }

}
