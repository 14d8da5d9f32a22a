/*
 * Shows the game library as a list backed by the view model's adapter, and lets the user retry a
 * failed or empty load. setupViews sets the title, an entry animation, a footer with an underlined
 * contact link, the retry buttons and bottom inset padding. onInitialize then starts the first
 * load. After that, each RefreshGameItemEvent arriving on the main thread replaces one row,
 * matched by game id, without reloading the list.
 */
package com.melbezo.mobile.acclerater.v

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import base.BaseActivity
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.SpaceGameLibViewModel
import app.ui.binding.ActivitySpaceGameLibBinding
import app.event.RefreshGameItemEvent
import logging.AppLogger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Space 游戏库页面
 * 展示游戏列表
 */
class SpaceGameLibActivity : BaseActivity<ActivitySpaceGameLibBinding, SpaceGameLibViewModel>() {

    override val binding by lazy { ActivitySpaceGameLibBinding.inflate(layoutInflater) }
    override val viewModel: SpaceGameLibViewModel by lazy {
        ViewModelProvider(this).get(SpaceGameLibViewModel::class.java)
    }

    override fun setupViews() {
        setupTitleBar(
            binding.titleBar.titleBarLayout,
            binding.titleBar.titleBackImage,
            true,
            binding.titleBar.titleText,
            AppServiceManager.getStringRes(R.string.space_game_list_11100)
        )
        // Each child plays the loaded animation in adapter order, starting 10% of the animation's
        // duration after the previous child, whenever the list lays out its children.
        binding.recyclerView.layoutAnimation = LayoutAnimationController(
            AnimationUtils.loadAnimation(
                this@SpaceGameLibActivity,
                R.anim.recycle_view_anim
            )
        ).apply {
            order = LayoutAnimationController.ORDER_NORMAL
            delay = 0.1f
            interpolator = AccelerateDecelerateInterpolator()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        // The adapter belongs to the view model, so its data outlives a configuration change while
        // the activity rebuilds its views around it.
        binding.recyclerView.adapter = viewModel.adapter
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).apply {
            // Without change animations, notifyItemChanged in the event handler rebinds the row in
            // place instead of cross-fading between the old and new views.
            supportsChangeAnimations = false
        }

        // The footer is inflated with the list as parent only to get layout params. It is not
        // attached (false) because addFooterView attaches it.
        val footer =
            layoutInflater.inflate(R.layout.space_no_find_game_footer, binding.recyclerView, false)
        val rightMsg = footer.findViewById<TextView>(R.id.rightMsg)
        val underlineSpan = SpannableString(AppServiceManager.getStringRes(R.string.space_contact_us_11100))
        // The underline spans the whole label, from index 0 to the length of the same string
        // resource.
        underlineSpan.setSpan(
            UnderlineSpan(),
            0,
            AppServiceManager.getStringRes(R.string.space_contact_us_11100).length,
            0
        )
        rightMsg.text = underlineSpan
        rightMsg.singleClick {
            // 联系我们：跳转 Discord
            JumpTools.openInternalBrowser("https://discord.gg/example")
        }
        viewModel.adapter.addFooterView(footer)

        // 重试
        binding.multiStateView.getView(MultiStateView.ViewState.ERROR)?.findViewById<View>(R.id.retryBtn)
            ?.singleClick {
                // If the state layout has no retryBtn, the safe call leaves no listener. Otherwise
                // both the error and empty states load again through the view model.
                viewModel.loadData()
            }
        // 重试
        binding.multiStateView.getView(MultiStateView.ViewState.EMPTY)?.findViewById<View>(R.id.retryBtn)
            ?.singleClick {
                viewModel.loadData()
            }

        // 列表底部留出系统栏的高度，并消费掉 insets
        val insetsType = WindowInsetsCompat.Type.systemBars()
        // On every insets dispatch, the list's bottom padding is set to the system bar height.
        // With clipToPadding off, rows scroll under the bar but the last row can still rest above
        // it. Returning CONSUMED stops child views from receiving these insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.recyclerView) { _, insets ->
            val bars = insets.getInsets(insetsType)
            binding.recyclerView.setPadding(0, 0, 0, bars.bottom)
            binding.recyclerView.clipToPadding = false
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Exposes the state container to the base class, which switches between content, empty and
     * error.
     */
    override val multiStateView: MultiStateView
        get() = binding.multiStateView

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedRefreshGameItemEvent(event: RefreshGameItemEvent) {
        // Only an existing data row is replaced. A negative position or one at or past data.size
        // is skipped. For example, with 5 games positions 0–4 update and 5 is ignored.
        val start =
            viewModel.adapter.findPositionByGameId(event.game.game_id)
        if (start >= 0 && start < viewModel.adapter.data.size) {
            AppLogger.info("SpaceGameLibActivity 刷新数据======》${event.game.en_name} update:${event.game.update}")
            viewModel.adapter.data[start] = event.game
            viewModel.adapter.notifyItemChanged(start)
        }
    }

    private var pageReady = true
    override fun isPageReady(): Boolean {
        return pageReady
    }

    /**
     * Runs once per initialize. Later reloads come only from the retry buttons.
     */
    override fun onInitialize() {
        viewModel.loadData()
    }
}
