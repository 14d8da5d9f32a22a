/*
 * Gives every screen a fixed onCreate sequence built from overridable hooks and switches, and
 * forwards lifecycle events to the view model. Subclasses supply binding and viewModel, which are
 * first read inside onCreate. Every hook runs, including the ones with near-identical names; each
 * has an empty default, so a subclass overrides only the ones it uses. pageVisible tracks the span
 * from onResume to onPause. All the title bar helpers lead into setupTitleBar.
 */
package base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import com.gyf.immersionbar.ImmersionBar
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.viewmodel.BaseViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the screens: sets the binding's root as content, sets up the status bar, registers
 * the screen on the event bus when it has @Subscribe methods, shows the view model's page state
 * on the screen's MultiStateView, then runs the screen's hooks in order: views, title bar,
 * listeners, observers, data.
 */
abstract class BaseActivity<B : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {

    /**
     * Read right after super.onCreate, so it must be obtainable at that point, for example through
     * a lazy property. Code in a subclass's onCreate that runs after the super call is too late.
     */
    abstract val binding: B

    abstract val viewModel: VM

    /**
     * The first of three sources that pageStateView checks for the view that shows the page state.
     */
    open val multiStateView: MultiStateView?
        get() = null

    // 是否在 onCreate 中调用 loadData
    open val isAutoLoadEnabled: Boolean
        get() = true

    /**
     * Set to true in onResume and to false in onPause. Read by isPageShowing and isPageVisible.
     */
    private var pageVisible = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // applyImmersiveBar does the actual bar setup. The three hooks after it are empty by
        // default, so an override of any of them can adjust what it set.
        applyImmersiveBar()
        initStatusBar()
        initImmersionBar()
        setStatusBar()
        // Registers only when all three switches are true and the class has at least one public
        // @Subscribe method. EventBus throws when it is asked to register a subscriber that has no
        // such methods.
        if (isEventBusEnabled() && enableEventBus() && useEventBus() && hasSubscribers()) {
            EventBus.getDefault().register(this)
        }
        // Runs before the view hooks, so they can rely on whatever it reads from the intent.
        loadIntentData()
        // 视图
        initViews()
        initView()
        setupViews()
        initTitleBar()
        // 监听
        bindListeners()
        initListeners()
        bindClickListeners()
        bindQyListener()
        // 观察
        observePageState()
        observeViewModel()
        observeData()
        initObserver()
        observePayData()
        // 数据
        onInitialize()
        initData()
        // Runs only when both isAutoLoadEnabled and isLoadingAllowed are true. If either is false,
        // the subclass must call loadData itself.
        if (isAutoLoadEnabled && isLoadingAllowed()) loadData()
        // The view model's own initialization runs after the screen's data hooks. onContentReady
        // follows only when isPageReady returns true.
        viewModel.onInit()
        viewModel.initData()
        if (isPageReady()) onContentReady()
    }

    override fun onStart() {
        super.onStart()
        // Forwards start to the view model. onResume also asks it to refresh every time the page
        // comes back.
        viewModel.onStart()
    }

    override fun onResume() {
        super.onResume()
        pageVisible = true
        viewModel.refreshOnResume()
    }

    override fun onPause() {
        // Cleared before super.onPause, so any check made while pausing already sees the page as
        // hidden.
        pageVisible = false
        super.onPause()
    }

    override fun onDestroy() {
        // Checks isRegistered because onCreate may have skipped registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back is silently ignored unless both switches allow it, so returning false from either
        // one keeps the back key from closing the screen.
        if (isAllowBackPress() && getNativeBackEnabled()) super.onBackPressed()
    }

    private fun hasSubscribers(): Boolean =
        javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    //region 生命周期钩子
    open fun initViews() {}
    open fun initView() {}
    open fun setupViews() {}
    open fun initTitleBar() {}
    open fun bindListeners() {}
    open fun initListeners() {}
    open fun bindClickListeners() {}
    open fun bindQyListener() {}
    open fun observeViewModel() {}
    open fun observeData() {}
    open fun initObserver() {}
    open fun observePayData() {}
    open fun onInitialize() {}
    open fun initData() {}
    open fun loadData() {}
    open fun loadIntentData() {}
    open fun onContentReady() {}
    //endregion

    //region 开关
    open fun isEventBusEnabled(): Boolean = true
    open fun enableEventBus(): Boolean = true
    open fun useEventBus(): Boolean = true
    open fun isAllowBackPress(): Boolean = true
    open fun getNativeBackEnabled(): Boolean = true
    open fun isLoadingAllowed(): Boolean = true
    open fun isPageReady(): Boolean = true
    open fun isSwipeBackEnabled(): Boolean = false
    //endregion

    //region 页面状态
    fun isForeground(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    fun isPageShowing(): Boolean = pageVisible && !isFinishing
    fun isPageVisible(): Boolean = pageVisible

    open fun finishPage() {
        finish()
    }
    //endregion

    //region 状态栏
    open fun applyImmersiveBar() {
        // Builds both bars from the getters below. By default both bars are transparent, the
        // status bar text is light and the navigation bar icons are not dark.
        ImmersionBar.with(this)
            .statusBarDarkFont(statusBarDarkFont())
            .statusBarColor(statusBarColor())
            .navigationBarColor(navigationBarColor())
            .navigationBarDarkIcon(navigationBarDarkIcon())
            .init()
    }
    open fun initStatusBar() {}
    open fun initImmersionBar() {}
    open fun setStatusBar() {}

    /**
     * Returns a color resource ID, not a color value. navigationBarColor and getBarColor also
     * default to it, so overriding this one method changes both bars.
     */
    open fun getStatusBarColor(): Int = android.R.color.transparent
    /**
     * Not open: to change the status bar color, override getStatusBarColor.
     */
    fun statusBarColor(): Int = getStatusBarColor()
    open fun navigationBarColor(): Int = getStatusBarColor()
    fun getBarColor(): Int = getStatusBarColor()
    open fun statusBarDarkFont(): Boolean = false
    open fun navigationBarDarkIcon(): Boolean = false
    /**
     * All of these aliases read the two open getters, so overriding statusBarDarkFont or
     * navigationBarDarkIcon changes every alias at once.
     */
    fun isStatusBarDark(): Boolean = statusBarDarkFont()
    fun isStatusBarDarkFont(): Boolean = statusBarDarkFont()
    fun isDarkFont(): Boolean = statusBarDarkFont()
    fun isNavigationBarDark(): Boolean = navigationBarDarkIcon()
    fun isNavigationBarDarkIcon(): Boolean = navigationBarDarkIcon()
    fun isDarkNavigationBar(): Boolean = navigationBarDarkIcon()
    open fun getTitleBarView(): View? = null
    //endregion

    //region 多状态视图
    open fun getMainStateView(): MultiStateView? = null
    open fun getStateView(): MultiStateView? = null

    /**
     * Returns the first non-null of multiStateView, getMainStateView() and getStateView(). When
     * all three are null, page states are not shown at all.
     */
    private fun pageStateView(): MultiStateView? =
        multiStateView ?: getMainStateView() ?: getStateView()

    /**
     * Returns null when there is no state view or it has no view for that state.
     */
    fun getStateView(state: MultiStateView.ViewState): View? = pageStateView()?.getView(state)

    private fun observePageState() {
        // Observed with this activity as the owner, so updates stop once it is destroyed. Each new
        // state replaces the content currently shown.
        viewModel.pageState.observe(this) { state ->
            pageStateView()?.viewState = state
        }
    }
    //endregion

    //region 标题栏
    /**
     * Puts the title bar below the status bar, shows the back button (which finishes the page
     * when isBackBtnClickFinish), the title and the other views given.
     */
    fun setupTitleBar(
        titleRootView: View,
        backBtnView: View? = null,
        isBackBtnClickFinish: Boolean? = true,
        titleTextView: TextView? = null,
        titleTextStr: String? = null,
        statusIsWhite: Boolean? = false,
        rightImage: View? = null,
        vararg otherShowViewAry: View
    ) {
        // Replaces the layout's top padding with the status bar height, so calling this twice does
        // not add the height twice.
        titleRootView.setPadding(
            titleRootView.paddingLeft, ImmersionBar.getStatusBarHeight(this),
            titleRootView.paddingRight, titleRootView.paddingBottom
        )
        // Only true switches the status bar to light text. false or null leave the bar as
        // applyImmersiveBar set it.
        if (statusIsWhite == true) {
            ImmersionBar.with(this).statusBarDarkFont(false).init()
        }
        // Makes each non-null view visible, along with every extra view passed in. No view is ever
        // hidden here.
        for (v in listOfNotNull(backBtnView, titleTextView, rightImage) + otherShowViewAry) {
            v.visibility = View.VISIBLE
        }
        // With null or false, any click listener already on the back view stays as it is.
        if (isBackBtnClickFinish == true) {
            backBtnView?.setOnClickListener { finishPage() }
        }
        // A null title keeps the text the view already has.
        if (titleTextStr != null) titleTextView?.text = titleTextStr
    }

    fun initTitleBar(
        titleRootView: View,
        backBtnView: View? = null,
        isBackBtnClickFinish: Boolean? = true,
        titleTextView: TextView? = null,
        titleTextStr: String? = null,
        statusIsWhite: Boolean? = false,
        rightImage: View? = null
    ) = setupTitleBar(titleRootView, backBtnView, isBackBtnClickFinish, titleTextView, titleTextStr, statusIsWhite, rightImage)

    /**
     * Passes null for statusIsWhite and rightImage, so this variant never changes the status bar
     * text, and rightViews are only made visible as extra views.
     */
    fun initBaseTitleBar(
        titleRootView: View,
        backBtnView: View? = null,
        isBackBtnClickFinish: Boolean? = true,
        titleTextView: TextView? = null,
        titleTextStr: String? = null,
        rightViews: Array<View> = emptyArray()
    ) = setupTitleBar(titleRootView, backBtnView, isBackBtnClickFinish, titleTextView, titleTextStr, null, null, *rightViews)
    //endregion
}
