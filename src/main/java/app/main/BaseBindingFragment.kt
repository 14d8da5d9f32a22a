/*
 * Gives subclasses a fixed setup sequence around their view binding and view model, optional
 * EventBus registration, page state shown through a MultiStateView, and a title bar. onCreate
 * registers with EventBus when needed, and onDestroy unregisters. onCreateView runs initPageFlow,
 * which calls the overridable hooks in a fixed order. Both initPageFlow and onResume check the
 * shared loaded flag, so loadPage runs at most once per fragment instance. fitTitleBar stores
 * title bar state in fields that later layout callbacks read to center the title.
 */
package app.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.ui.binding.LayoutStateLoadingBinding
import app.ui.binding.StateEmptyBinding
import com.gyf.immersionbar.ImmersionBar
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.BaseViewModel
import logging.AppLogger
import androidx.viewbinding.ViewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseBindingFragment<B : ViewBinding, VM : BaseViewModel> : Fragment() {
    /**
     * Read in every onCreateView, and its root is returned as the fragment's view.
     */
    abstract val binding: B

    abstract val viewModel: VM

    // 页面的 MultiStateView，取第一个给出的
    open fun createStateView(): MultiStateView? = null
    open fun createMultiStateView(): MultiStateView? = null
    open fun createErrorStateView(): MultiStateView? = null

    /**
     * Lazy, so the first result is cached for the fragment's lifetime and reused by later views.
     * If every factory returns null, page state changes are only logged.
     */
    val multiStateView: MultiStateView? by lazy {
        createStateView() ?: createMultiStateView() ?: createErrorStateView()
    }

    open val statusBarColor: Int
        get() = R.color.theme_color
    open val isFitSystemWindows: Boolean
        get() = false
    // 有 @Subscribe 方法时是否注册 EventBus
    open val isEnabled: Boolean
        get() = true
    // true: 创建视图时即加载（viewModel.onInit）；false: 首次可见时加载
    open val isFirstLoad: Boolean
        get() = false
    /**
     * Set to true by loadPage and never reset.
     */
    private var loaded = false

    private fun useEventBus(): Boolean =
        isEnabled && javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    /**
     * 是否 resumed
     */
    fun isAtLeastResumed(): Boolean {
        return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    open fun onInitView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, so the observers and setup repeat for each new view.
        // binding must already be usable here.
        initPageFlow()
        return binding.root
    }

    override fun onDestroy() {
        // The check skips unregistering when onCreate did not register, for example when isEnabled
        // is false or there is no @Subscribe method.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        // 即将进入后台
        super.onPause()
    }

    override fun onResume() {
        // 即将进入前台
        super.onResume()
        // With isFirstLoad false, the first load happens here on the first resume. With it true,
        // initPageFlow has already loaded, so this is skipped.
        if (!loaded) {
            loadPage()
        }
        // Runs on every resume, including the first one, right after loadPage.
        viewModel.refreshOnResume()
        onFragmentVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions do not resume the fragment, so visibility is also reported
        // from here.
        if (hidden) onHidden() else onFragmentVisible()
    }

    fun isPageVisible(): Boolean = isResumed && !isHidden

    /**
     * 初始化状态栏
     */
    open fun initImmersionBar() {
        val bar = ImmersionBar.with(this)
        bar.fitsSystemWindows(isFitSystemWindows)
        bar.statusBarColor(statusBarColor)
        bar.init()
    }

    //region 页面状态
    open fun observePageState() {
        // The observer is tied to viewLifecycleOwner, so it is dropped with the view and added
        // again each time initPageFlow runs for a new view.
        viewModel.pageState.observe(viewLifecycleOwner) { state ->
            AppLogger.log("mPageState---before-->${this}-->${state}")
            multiStateView?.let { view ->
                AppLogger.log("mPageState---after-->${this}-->${state}")
                // 设置 empty
                if (view.getView(MultiStateView.ViewState.EMPTY) == null) {
                    val binding = StateEmptyBinding.inflate(layoutInflater).apply {
                        iconIv.setImageResource(R.drawable.icon_no_data)
                        msgTv.text = AppServiceManager.getStringRes(R.string.no_data)
                    }
                    view.setViewForState(binding.root, MultiStateView.ViewState.EMPTY, false)
                }
                // 设置 error
                if (view.getView(MultiStateView.ViewState.ERROR) == null) {
                    val binding = StateEmptyBinding.inflate(layoutInflater).apply {
                        iconIv.setImageResource(R.drawable.icon_no_net)
                        msgTv.text = AppServiceManager.getStringRes(R.string.no_net)
                    }
                    view.setViewForState(binding.root, MultiStateView.ViewState.ERROR, false)
                }

                // 设置 loading
                if (view.getView(MultiStateView.ViewState.LOADING) == null) {
                    val binding = LayoutStateLoadingBinding.inflate(layoutInflater)
                    view.setViewForState(
                        binding.root,
                        MultiStateView.ViewState.LOADING, false
                    )
                }

                // A null page state throws here.
                view.viewState = state!!
            }
        }
    }

    open fun getViewForState(findByViewState: MultiStateView.ViewState): View? {
        return multiStateView?.getView(findByViewState)
    }
    //endregion

    //region 标题栏
    private var titleTextView: TextView? = null
    private var leftWidth: Float = 0f
    private var rightWidth: Float = 0f
    private var titleMarginExt: Int? = 0
    /**
     * Centers the title by giving it equal or side-specific horizontal margins. For example, with
     * left width 120px, right width 0 and an extension of 4dp, both margins become 120px plus
     * dpToPx(4).
     */
    private fun updateTitleMargins(titleMarginDefDp: Float?) {
        val exta = titleMarginExt ?: 0
        // Negative or null extensions count as 0, so -5 gives 0.
        val extb = if (exta > 0) exta else 0
        val leftW = leftWidth // 左侧宽度
        val rightW = rightWidth // 右侧宽度
        if (leftW > 0 || rightW > 0) {
            // 以下方式都是为了让标题居中设置
            if (leftW > 0 && rightW > 0) {
                // case1：左侧和右侧各自以自身宽度为参照物
                ViewStyleHelper.setMargins(
                    context,
                    titleTextView,
                    leftW + ViewStyleHelper.dpToPx(context, extb.toFloat()),
                    null,
                    rightW + ViewStyleHelper.dpToPx(context, extb.toFloat()),
                    null, false
                )
            } else {
                // case2：以左侧和右侧最长的为参照物
                val margin = leftW.coerceAtLeast(rightW)
                val titleMargin = margin + ViewStyleHelper.dpToPx(context, extb.toFloat())
                ViewStyleHelper.setMargins(
                    context,
                    titleTextView,
                    titleMargin,
                    null,
                    titleMargin,
                    null, false
                )
            }
        } else {
            // case3：左右两侧都没有宽度时，使用默认间距（dp）
            val titleMarginDp = titleMarginDefDp ?: 16f
            // This branch adds the extension directly as dp. The other branches convert it with
            // dpToPx before adding it to pixel widths.
            val titleMargin = titleMarginDp + extb
            ViewStyleHelper.setMargins(
                context,
                titleTextView,
                titleMargin, null,
                titleMargin, null, true
            )
        }
    }

    protected fun fitTitleBar(
        titleRootView: View,
        backBtnView: View? = null,
        isBackBtnClickFinish: Boolean? = true,
        titleTextView: TextView? = null,
        titleTextStr: String? = null,
        titleMarginExtDp: Int? = 0,
        titleMarginDefDp: Float? = 16f,
        vararg views: View
    ) {
        // Clears widths from an earlier call, so this call measures again.
        leftWidth = 0f
        rightWidth = 0f
        this.titleTextView = titleTextView
        this.titleMarginExt = titleMarginExtDp

        // 状态栏高度
        ViewStyleHelper.setMargins(
            context,
            titleRootView,
            null,
            ImmersionBar.getStatusBarHeight(this).toFloat(),
            null,
            null, false
        )

        // 所有控件可见
        ViewStyleHelper.setVisibleViews(
            true,
            backBtnView, titleTextView, *views
        )

        // 更新间距
        val leftRy = titleRootView.findViewById<RelativeLayout>(R.id.titleBarLeftRy)
        // post runs after layout, when width is known. Each callback recomputes margins, so the
        // first callback may see the other side still at 0 and use the single-side branch. The
        // second callback sees both widths.
        leftRy.post {
            leftWidth = leftRy.width.toFloat()
            updateTitleMargins(titleMarginDefDp)
        }
        val rightRy = titleRootView.findViewById<RelativeLayout>(R.id.titleBarRightRy)
        rightRy.post {
            rightWidth = rightRy.width.toFloat()
            updateTitleMargins(titleMarginDefDp)
        }

        // 设置点击事件（点击后关闭）
        if ((isBackBtnClickFinish == true) &&
            context != null &&
            context is Activity &&
            backBtnView != null
        ) {
            // Closes the hosting activity, and only when the context is an Activity.
            backBtnView.singleClick {
                (context as Activity).finish()
            }
        }

        // 设置标题文字
        if (titleTextStr != null && titleTextView != null) {
            titleTextView.text = titleTextStr
        }
    }
    //endregion

    open fun initPageFlow() {
        // Hooks run in this order, so page state observation starts before subclass view setup and
        // before the observe hooks.
        initImmersionBar() // 初始化状态栏
        onViewReady()
        observePageState()
        onInitView()
        loadTagFromArguments()
        initViews()
        setupViews()
        setupRecyclerView()
        setupMenuItems()
        observeViewModel()
        observeData()
        observeLiveData()
        observeGames()
        // 回调
        if (isFirstLoad && !loaded) {
            loadPage()
        }
    }

    // 首次加载：页面的 ViewModel 初始化并拉取数据
    private fun loadPage() {
        // The three view model calls run in order: onInit, initData, then refresh.
        loaded = true
        viewModel.onInit()
        viewModel.initData()
        viewModel.refresh()
    }

    override fun onStart() {
        super.onStart()
        // Forwarded on every start, independent of whether the page has loaded.
        viewModel.onStart()
    }

    // 状态栏初始化之后、观察页面状态之前调用
    open fun onViewReady() {}

    open fun loadTagFromArguments() {}
    open fun initViews() {}
    open fun setupViews() {}
    open fun setupRecyclerView() {}
    open fun setupMenuItems() {}
    open fun observeViewModel() {}
    open fun observeData() {}
    open fun observeLiveData() {}
    open fun observeGames() {}
    // 页面可见（onResume 或 由隐藏变为显示）
    open fun onFragmentVisible() {}
    /**
     * Called only from onHiddenChanged, not when the fragment pauses.
     */
    open fun onHidden() {}

}
