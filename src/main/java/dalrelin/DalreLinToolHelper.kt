/*
 * Shows a floating ball and a floating web panel for a game over other apps, both held by
 * FloatManager under tags built from the game id followed by the URL. showFloat checks the overlay
 * permission and then shows the ball. Tapping the ball toggles the web panel, and the panel's
 * close or back icons hide it again and bring the ball back. The panel hosts a WebView with two
 * JavaScript interfaces. An OrientationListener, registered when the ball is first built, hides
 * the panel on orientation changes. closeFloatWindows cancels both windows and unregisters that
 * listener.
 */
package dalrelin

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.popup.AccessFloatPermissionPopup
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.LandscapeCheckTimer
import com.melbezo.mobile.acclerater.tool.LandscapeCheckTimer.LandscapeListener
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.widget.InterceptEventLollipopFixedWebView
import com.lzf.easyfloat.permission.PermissionUtils
import com.petterp.floatingx.assist.FxAdsorbDirection
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.FxScopeType
import app.payweb.CommonWebViewTool
import app.payweb.PayWebBridge
import app.ui.binding.DalreLinToolBinding
import app.ui.binding.WebToolBallBinding
import floating.FloatManager
import floatwindow.FloatWindowFactory
import utils.AppStateUtils
import logging.AppLogger
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * A single instance is reached through instance or getInstance(). The private constructor means
 * all callers share one floatListeners map.
 */
class DalreLinToolHelper private constructor() {

    /**
     * Holds the listener registered with LandscapeCheckTimer for each gameId, so closeFloatWindows
     * can unregister the same object. It is keyed by gameId alone, so a second URL for the same
     * game replaces the stored entry.
     */
    private val floatListeners: HashMap<Int, LandscapeListener> = HashMap()

    /**
     * If the permission is already granted, next runs at once. Otherwise the permission popup is
     * shown, and next runs only when that popup invokes its callback.
     */
    private fun ensureOverlayPermission(activity: Activity, next: () -> Unit) {
        if (PermissionUtils.checkPermission(activity)) {
            next()
            return
        }
        val title = activity.getString(R.string.float_web_tool_grant_permission_title)
        val msg = activity.getString(R.string.float_web_tool_grant_permission_msg)
        AccessFloatPermissionPopup.show(activity, title, msg) { next() }
    }

    companion object {
        /**
         * JvmName renames the generated getter to instanceLazy, so it does not clash on the JVM
         * with the explicit getInstance() below.
         */
        @get:JvmName("instanceLazy")
        val instance: DalreLinToolHelper by lazy { DalreLinToolHelper() }

        fun getInstance(): DalreLinToolHelper = instance

        /**
         * Toggles the web panel from the ball: it hides the panel if it is showing and shows it
         * otherwise. Orientation is checked only when isLimitScreenOrientation is true and
         * isSpecialState() is false. In that case the panel toggles only if the screen matches the
         * game, and a toast asks for the other orientation when it does not. Example: for a
         * landscape game with the limit on and the phone in portrait, the landscape toast appears
         * and the panel is left as it is.
         */
        private fun onBallClick(
            isLimitScreenOrientation: Boolean,
            gameId: Int,
            targetWebUrl: String,
            helper: DalreLinToolHelper,
            activity: Activity,
            ballIconUrl: String,
            widthPx: Int,
            heightPx: Int,
            isLandscapeGame: Boolean,
            view: View
        ) {
            val isSpecialState =
                AppStateUtils.isSpecialState()
            // With special state on or no orientation limit, the panel toggles without looking at
            // the screen at all.
            if (isSpecialState || !isLimitScreenOrientation) {
                // The tag must match the one showDalreLin registers, or the panel is never found
                // and a second one would be built.
                if (FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                        ?.isShowing() == true
                ) {
                    FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")?.hide()
                } else {
                    helper.showDalreLin(
                        activity,
                        gameId,
                        ballIconUrl,
                        targetWebUrl,
                        widthPx,
                        heightPx,
                        true,
                        isLandscapeGame
                    )
                }
            } else {
                if (isLandscapeGame) {
                    if (ScreenUtils.isLandscape()) {
                        if (FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                                ?.isShowing() == true
                        ) {
                            FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                                ?.hide()
                        } else {
                            helper.showDalreLin(
                                activity,
                                gameId,
                                ballIconUrl,
                                targetWebUrl,
                                widthPx,
                                heightPx,
                                true,
                                isLandscapeGame
                            )
                        }
                    } else {
                        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.float_web_set_landscape))
                    }
                } else {
                    // Portrait game: the panel toggles only while the screen is not landscape,
                    // mirroring the landscape branch above.
                    if (!ScreenUtils.isLandscape()) {
                        if (FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                                ?.isShowing() == true
                        ) {
                            FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                                ?.hide()
                        } else {
                            helper.showDalreLin(
                                activity,
                                gameId,
                                ballIconUrl,
                                targetWebUrl,
                                widthPx,
                                heightPx,
                                false,
                                isLandscapeGame
                            )
                        }
                    } else {
                        ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.float_web_set_portrait))
                    }
                }
            }
        }

        /**
         * Entry point for the panel's close icon. It always hides the panel and restores the ball,
         * whatever the WebView history holds.
         */
        fun onWebCloseClick(
            gameId: Int,
            targetWebUrl: String,
            helper: DalreLinToolHelper,
            activity: Activity,
            ballIconUrl: String,
            widthPx: Int,
            heightPx: Int,
            isLandscapeGame: Boolean,
            isLimitScreenOrientation: Boolean,
            view: View
        ) {
            closeWebAndShowBall(
                gameId, targetWebUrl, helper, activity, ballIconUrl,
                widthPx, heightPx, isLandscapeGame, isLimitScreenOrientation, view
            )
        }

        /**
         * Entry point for the back icon. Unlike close, it steps back through the WebView history
         * first.
         */
        fun onWebBackClick(
            binding: DalreLinToolBinding,
            gameId: Int,
            targetWebUrl: String,
            helper: DalreLinToolHelper,
            activity: Activity,
            ballIconUrl: String,
            widthPx: Int,
            heightPx: Int,
            isLandscapeGame: Boolean,
            isLimitScreenOrientation: Boolean,
            view: View
        ) {
            onWebBackOrClose(
                binding,
                gameId,
                targetWebUrl,
                helper,
                activity,
                ballIconUrl,
                widthPx,
                heightPx,
                isLandscapeGame,
                isLimitScreenOrientation,
                view
            )
        }

        /**
         * Exposed so code outside this class can inject the focus script into a WebView, because
         * evaluateInputFocusScript itself is private.
         */
        fun injectInputFocusScript(helper: DalreLinToolHelper, view: WebView) {
            helper.evaluateInputFocusScript(view)
        }


        /**
         * Hides the panel and then puts the ball back. Because showFloatBall returns early while
         * the ball is showing and reuses a registered ball, this never builds a second ball.
         */
        private fun closeWebAndShowBall(
            gameId: Int, targetWebUrl: String, helper: DalreLinToolHelper, activity: Activity,
            ballIconUrl: String, widthPx: Int, heightPx: Int,
            isLandscapeGame: Boolean, isLimitScreenOrientation: Boolean,
            view: View
        ) {
            FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")?.hide()
            helper.showFloatBall(
                activity,
                gameId,
                ballIconUrl,
                targetWebUrl,
                widthPx,
                heightPx,
                isLandscapeGame,
                isLimitScreenOrientation
            )
        }

        private fun onWebBackOrClose(
            binding: DalreLinToolBinding, gameId: Int, targetWebUrl: String, helper: DalreLinToolHelper, activity: Activity,
            ballIconUrl: String, widthPx: Int, heightPx: Int,
            isLandscapeGame: Boolean, isLimitScreenOrientation: Boolean,
            view: View
        ) {
            // Each tap goes back one page while history exists. Example: three pages deep, two
            // taps return to the first page and a third tap closes the panel.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")?.hide()
                helper.showFloatBall(
                    activity,
                    gameId,
                    ballIconUrl,
                    targetWebUrl,
                    widthPx,
                    heightPx,
                    isLandscapeGame,
                    isLimitScreenOrientation
                )
            }
        }

        /**
         * Shows the spinner, hides the error layout and reloads targetWebUrl from the start, not
         * the page the user had navigated to.
         */
        private fun onRetryClick(binding: DalreLinToolBinding, webHelper: CommonWebViewTool, targetWebUrl: String, view: View) {
            binding.loadingLyt.setVisibleOrGone(true)
            binding.errorLayout.root.setVisibleOrGone(false)
            webHelper.loadUrl(targetWebUrl)
        }
    }

    // ----------------- UI -----------------

    /**
     * @param isLandscapeGame 是否横屏游戏
     * @param isLimitScreenOrientation 是否限制屏幕方向
     * @param targetWebUrl 目标网页地址
     */
    /**
     * @param widthPx 目标网页容器宽度（像素）
     * @param heightPx 目标网页容器高度（像素）
     * @param onClosed 悬浮球显示后回调
     */
    fun showFloat(
        activity: Activity,
        gameId: Int,
        ballIconUrl: String,
        targetWebUrl: String,
        widthPx: Int = FrameLayout.LayoutParams.MATCH_PARENT,
        heightPx: Int = FrameLayout.LayoutParams.MATCH_PARENT,
        isLandscapeGame: Boolean,
        isLimitScreenOrientation: Boolean,
        onClosed: (() -> Unit)? = null
    ) {
        AppLogger.log("DalreLinToolFloatHelper-->"
                + "show-->gameId: $gameId "
                + "ballIconUrl: $ballIconUrl "
                + "targetWebUrl: $targetWebUrl "
                + "widthPx: $widthPx heightPx: $heightPx "
                + "isLandscapeGame: $isLandscapeGame "
                + "isLimitScreenOrientation: $isLimitScreenOrientation"
        )
        // Showing the ball and calling onClosed both happen inside the permission callback, so
        // neither runs until that callback does.
        ensureOverlayPermission(activity) {
            showFloatBall(
                activity,
                gameId,
                ballIconUrl,
                targetWebUrl,
                widthPx,
                heightPx,
                isLandscapeGame,
                isLimitScreenOrientation
            )
            // onClosed fires right after the ball is shown or found already showing, not when any
            // window is closed.
            onClosed?.invoke()
        }
    }

    /**
     * Handles three cases by tag. If the ball is showing, nothing happens. If it is registered but
     * hidden, it is shown again. If it is not registered, it is built once with its click handler
     * and orientation listener. Only the build path registers a listener and starts
     * LandscapeCheckTimer, so showing the ball again never adds a second listener.
     */
    private fun showFloatBall(
        activity: Activity,
        gameId: Int,
        ballIconUrl: String,
        targetWebUrl: String,
        widthPx: Int,
        heightPx: Int,
        isLandscapeGame: Boolean,
        isLimitScreenOrientation: Boolean
    ) {
        AppLogger.log("DalreLinToolFloatHelper-->showBall")
        if (FloatManager.get("float_web_tool_float_ball_${gameId}${targetWebUrl}")
                ?.isShowing() == true
        ) {
            return
        }
        if (FloatManager.has("float_web_tool_float_ball_${gameId}${targetWebUrl}")) {
            FloatManager.get("float_web_tool_float_ball_${gameId}${targetWebUrl}")
                ?.show()
        } else {
            val builder = FloatWindowFactory.createBuilder()
            if (AppServiceManager.isDebugChannel()) {
                builder.setDebug(true, "float_web_tool_float_ball_${gameId}${targetWebUrl}")
            }
            builder.setActivity(activity)
            // System scope is the case that showFloat's overlay permission check exists for.
            builder.setScopeType(FxScopeType.SYSTEM)
            builder.setTag("float_web_tool_float_ball_${gameId}${targetWebUrl}")
            builder.setDisplayMode(FxDisplayMode.Normal)
            builder.setSticky(false)
            builder.setAnimated(true)
            // When released, the ball snaps to the left or right edge. The web panel sets no
            // adsorb direction.
            builder.setAdsorbDirection(FxAdsorbDirection.LEFT_OR_RIGHT)
            builder.setGravity(FxGravity.LEFT_OR_TOP)
            // The position is read from and saved to MMKV per game and URL, so the ball reappears
            // where it was last dragged.
            builder.setPositionCallback(BallPositionStore(gameId, targetWebUrl))
            val binding = WebToolBallBinding.inflate(LayoutInflater.from(activity))
            // The placeholder shows until the icon URL loads, and stays if the load fails.
            Glide.with(binding.ballIv)
                .load(ballIconUrl)
                .placeholder(R.drawable.placeholder)
                .into(binding.ballIv)
            // The click handler captures every show argument, so the panel can be built later with
            // the same size and orientation rules.
            binding.ballIv.setOnClickListener {
                onBallClick(
                    isLimitScreenOrientation,
                    gameId,
                    targetWebUrl,
                    this,
                    activity,
                    ballIconUrl,
                    widthPx,
                    heightPx,
                    isLandscapeGame,
                    it
                )
            }
            builder.setView(binding.root)
            FloatManager.attach(builder.build()).show()
            val listener = OrientationListener(
                isLimitScreenOrientation,
                gameId,
                targetWebUrl,
                isLandscapeGame
            )
            // The listener is stored before it is registered, so closeFloatWindows can find it by
            // gameId.
            floatListeners[gameId] = listener
            LandscapeCheckTimer.instance.registerListener(listener)
            LandscapeCheckTimer.instance.start()
        }
    }


    /**
     * Shows the web panel. When FloatManager already has the tag, the existing window is shown
     * again without reloading, keeping its page and history. Otherwise the panel is built once.
     * Unlike the ball, it is not animated, sets no adsorb direction, stores its position with
     * WebPositionStore and adds a FloatWindowCallback listener.
     */
    private fun showDalreLin(
        activity: Activity,
        gameId: Int,
        ballIconUrl: String,
        targetWebUrl: String,
        widthPx: Int,
        heightPx: Int,
        isLandscapeGame: Boolean,
        isLimitScreenOrientation: Boolean
    ) {
        AppLogger.log(
            "DalreLinToolFloatHelper-->showWeb"
                    + "-->gameId: $gameId "
                    + "ballIconUrl: $ballIconUrl "
                    + "targetWebUrl: $targetWebUrl "
                    + "widthPx: $widthPx heightPx: $heightPx "
                    + "isLandscapeGame: $isLandscapeGame "
                    + "isLimitScreenOrientation: $isLimitScreenOrientation"
        )
        if (FloatManager.has("float_web_tool_float_web_${gameId}${targetWebUrl}")) {
            FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")
                ?.show()
        } else {
            val builder = FloatWindowFactory.createBuilder()
            if (AppServiceManager.isDebugChannel()) {
                builder.setDebug(true, "float_web_tool_float_web_${gameId}${targetWebUrl}")
            }
            builder.setActivity(activity)
            builder.setScopeType(FxScopeType.SYSTEM)
            builder.setTag("float_web_tool_float_web_${gameId}${targetWebUrl}")
            builder.setDisplayMode(FxDisplayMode.Normal)
            builder.setSticky(false)
            builder.setAnimated(false)
            builder.setGravity(FxGravity.LEFT_OR_TOP)
            builder.setPositionCallback(WebPositionStore(gameId, targetWebUrl))
            builder.setListener(FloatWindowCallback(gameId, targetWebUrl))
            val binding = DalreLinToolBinding.inflate(LayoutInflater.from(activity))
            // widthPx and heightPx default to MATCH_PARENT in showFloat, so the content layout fills
            // the window when callers leave them out.
            binding.contentLayout.layoutParams =
                FrameLayout.LayoutParams(widthPx, heightPx)
            // Enlarges the tap area of the small close icon by 25dp. The back icon below gets the
            // same treatment.
            binding.closeIv.expendTouchArea(SizeUtils.dp2px(25F))
            binding.closeIv.setOnClickListener {
                onWebCloseClick(
                    gameId,
                    targetWebUrl,
                    this,
                    activity,
                    ballIconUrl,
                    widthPx,
                    heightPx,
                    isLandscapeGame,
                    isLimitScreenOrientation,
                    it
                )
            }
            binding.backIv.expendTouchArea(SizeUtils.dp2px(25F))
            binding.backIv.setOnClickListener {
                onWebBackClick(
                    binding,
                    gameId,
                    targetWebUrl,
                    this,
                    activity,
                    ballIconUrl,
                    widthPx,
                    heightPx,
                    isLandscapeGame,
                    isLimitScreenOrientation,
                    it
                )
            }
            val webView: InterceptEventLollipopFixedWebView = binding.webView
            val webViewHelper = CommonWebViewTool(activity, webView)
            // Both JavaScript interfaces are added before loadUrl, because Android WebView exposes
            // an added interface only to pages loaded after the call.
            webViewHelper.initWebView(false, DalreLinInitCallback(binding, this, activity))
            // The page reaches this bridge under the name WebViewJavascriptBridge.
            webViewHelper.webView?.addJavascriptInterface(
                PayWebBridge(
                    webViewHelper.webView,
                    JsBridgeCallback(
                        gameId,
                        targetWebUrl,
                        this,
                        activity,
                        ballIconUrl,
                        widthPx,
                        heightPx,
                        isLandscapeGame,
                        isLimitScreenOrientation
                    ),
                    CookieSyncCallback(webViewHelper),
                    WebPageCallback(binding)
                ),
                "WebViewJavascriptBridge"
            )
            webViewHelper.webView?.setGson(Gson())
            // A fully transparent background lets the panel layout behind the WebView show through
            // while the page loads.
            binding.webView.setBackgroundColor(Color.parseColor("#00000000"))
            binding.loadingImgV.setRotating(true)
            // The name AndroidWebInput must match the object the script in
            // evaluateInputFocusScript calls. Renaming either side stops focus reports.
            binding.webView.addJavascriptInterface(
                InputFocusBridge(InputFocusCallback(gameId, targetWebUrl, binding)),
                "AndroidWebInput"
            )
            // The panel starts in the loading state with the error layout hidden, the same state
            // onRetryClick restores.
            binding.loadingLyt.setVisibleOrGone(true)
            binding.errorLayout.root.setVisibleOrGone(false)
            // Retry reuses this webViewHelper and reloads the original targetWebUrl.
            binding.errorLayout.refreshPageText.singleClick {
                onRetryClick(binding, webViewHelper, targetWebUrl, it)
            }
            // Loading starts before the window is attached, so the page loads while the panel is
            // being shown.
            webViewHelper.loadUrl(targetWebUrl)
            builder.setView(binding.root)
            FloatManager.attach(builder.build()).show()
        }
    }

    /**
     * 关闭与该游戏相关的所有浮窗
     */
    fun closeFloatWindows(gameId: Int, targetWebUrl: String?) {
        // A null targetWebUrl is written into the tags as the text null.
        AppLogger.log("DalreLinToolFloatHelper-->closeAll-->gameId: $gameId targetWebUrl: $targetWebUrl")
        // Uses cancel where the close and back icons use hide.
        FloatManager.get("float_web_tool_float_ball_${gameId}${targetWebUrl}")?.cancel()
        FloatManager.get("float_web_tool_float_web_${gameId}${targetWebUrl}")?.cancel()
        // If no listener is stored for gameId, the map lookup passes null to unregisterListener.
        LandscapeCheckTimer.instance.unregisterListener(this.floatListeners[gameId])
        this.floatListeners.remove(gameId)
    }

    fun isFloatShowing(gameId: Int, targetWebUrl: String?): Boolean {
        // Uses has rather than isShowing for both tags, so the result can differ from the
        // visibility checks in showFloatBall.
        return FloatManager.has("float_web_tool_float_ball_${gameId}${targetWebUrl}")
                || FloatManager.has("float_web_tool_float_web_${gameId}${targetWebUrl}")
    }

    /**
     * Adds a capture-phase focusin listener to the current document. For each focused input,
     * textarea or contenteditable element, it reports the type (or tag name) and the id (or
     * 'undefined') to AndroidWebInput.onInputFocused. The result callback is null because the
     * script returns nothing. Example: focusing an input of type password with id pwd reports
     * ("password", "pwd"), and a contenteditable div without an id reports ("div", "undefined").
     */
    private fun evaluateInputFocusScript(webView: WebView) {
        val script = """
            document.addEventListener('focusin', function(event) {
                const tagName = event.target.tagName.toLowerCase();
                const validInputs = ['input', 'textarea', '[contenteditable="true"]'];
                if (validInputs.some(selector => event.target.matches(selector))) {
                    const inputType = event.target.type || tagName;
                    const elementId = event.target.id || 'undefined';
                    AndroidWebInput.onInputFocused(inputType, elementId);
                }
            }, true);
        """.trimIndent()
        webView.evaluateJavascript(script, null)
    }

}
