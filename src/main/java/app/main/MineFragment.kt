/*
 * Builds the personal "me" tab, which shows a column of menu rows and two VIP banners. Only one
 * banner is visible at a time, chosen by whether the user may accelerate. setupMenuItems inflates
 * each row as a card with an icon, a title, a subtitle and a click action, then wires up the
 * banner clicks. The help-center row's root view is stored in the view model's helpViews map so
 * that a sticky EventBus message can later update its unread badge. Fragment visibility,
 * login/logout and user-info refresh events all lead to refreshVipInfo, which switches the banners
 * and builds the expiry text from the PC and app remaining times.
 */
package app.main

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.lifecycle.ViewModelProvider
import app.event.MsgOperationEvent
import app.event.UserLoginLogoutEvent
import app.event.UserRefreshInfoOkEvent
import org.greenrobot.eventbus.Subscribe
import app.ui.binding.ItemMineFuncBinding
import app.ui.binding.MainMeBinding
import com.blankj.utilcode.util.ActivityUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.v.AboutActivity
import com.melbezo.mobile.acclerater.v.CodeTestActivity
import com.melbezo.mobile.acclerater.v.SettingActivity
import com.melbezo.mobile.acclerater.viewmodel.HelpViewModel
import com.melbezo.mobile.acclerater.widget.GradientColorTextView
import net.garrimex.init.GarriMexSupport
import org.greenrobot.eventbus.ThreadMode
import com.melbezo.mobile.acclerater.tool.formatMillis
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone

class MineFragment : BaseBindingFragment<MainMeBinding, HelpViewModel>() {
    // Binding 实例，用于访问布局中的视图。使用 lazy 初始化，第一次访问时初始化。
    override val binding: MainMeBinding by lazy {
        // The binding is inflated from layoutInflater on first access and the same instance is
        // reused afterwards, so it must not be read before the inflater is available.
        MainMeBinding.inflate(layoutInflater)
    }

    // ViewModel 实例，用于管理和提供当前页面所需的数据
    override val viewModel: HelpViewModel by lazy {
        // The view model is scoped to this fragment through ViewModelProvider(this), so helpViews
        // lives in this fragment's view model store, not the activity's.
        ViewModelProvider(this).get(HelpViewModel::class.java)
    }

    override val isEnabled: Boolean = true
    override val statusBarColor = R.color.colorFF212121

    override fun onFragmentVisible() {
        // The VIP banners are brought back in line with UserManager whenever this callback runs,
        // separately from the login and refresh events below.
        refreshVipInfo()
    }

    /**
     * 接收消息事件，根据不同的标志更新UI
     * @param msgEvent 消息事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onOpMsgEvent(msgEvent: MsgOperationEvent) {
        // Only the help-center badge flag is handled. Because the subscription is sticky, the last
        // posted event of this type is also delivered when the subscriber registers. The badge can
        // only update if helpViews already holds the HelpCenter entry.
        when (msgEvent.flag) {
            MsgOperationEvent.MsgOperationFlag.HelpCenterRedDotMsgNum -> updateHelpDotNum(msgEvent.paramForInt)
            else -> {} // 其他事件不处理
        }
    }

    override fun onResume() {
        super.onResume()
        // A new unread-message count fetch is started on every resume, before the page-show event
        // is logged.
        GarriMexSupport.fetchUnreadMessageCount()
        AnalyticsTracker.trackFirebaseEvent("LagoM_Me_show")
    }

    /**
     * 接收用户刷新信息成功的事件，更新 VIP 信息
     *
     * - 执行逻辑：
     * - 通过 EventBus 订阅用户刷新信息成功的事件，在 UI 主线程更新用户 VIP 信息
     *
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRefreshInfoOkEvent(event: UserRefreshInfoOkEvent?) {
        // 刷新 vip 信息
        refreshVipInfo()
    }

    /**
     * 接收用户登录/登出事件，更新 VIP 信息
     *
     * - 执行逻辑：
     * - 通过 EventBus 订阅用户登录/登出事件，在 UI 主线程更新用户 VIP 信息
     *
     * @param event 用户登录/登出事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserLoginLogoutState(event: UserLoginLogoutEvent?) {
        // 刷新 vip 信息
        refreshVipInfo()
    }

    /**
     * Every call passes a null addIndex, so rows are appended in call order: help, feedback,
     * settings, about, then the test row. Only the help row passes a HelpPage, so it is the only
     * row recorded in helpViews. A fresh binding is inflated for each row because a view can have
     * only one parent.
     */
    override fun setupMenuItems() {
        var item = ItemMineFuncBinding.inflate(layoutInflater)
        addMenuItem(
            item,
            binding.itemMainLy,
            R.drawable.icon_mine_customer,
            AppServiceManager.getStringRes(R.string.mine_item_help),
            "",
            null,
            HelpViewModel.HelpPage.HelpCenter,
            OpenHelpCenterAction
        )

        item = ItemMineFuncBinding.inflate(layoutInflater)
        addMenuItem(
            item,
            binding.itemMainLy,
            R.drawable.icon_mine_feedback,
            AppServiceManager.getStringRes(R.string.mine_item_feedback),
            "",
            null,
            null,
            OpenFeedbackAction
        )

        item = ItemMineFuncBinding.inflate(layoutInflater)
        addMenuItem(
            item,
            binding.itemMainLy,
            R.drawable.icon_mine_setting,
            AppServiceManager.getStringRes(R.string.mine_item_setting),
            "",
            null,
            null,
            OpenSettingsAction
        )

        item = ItemMineFuncBinding.inflate(layoutInflater)
        addMenuItem(
            item,
            binding.itemMainLy,
            R.drawable.icon_mine_about,
            AppServiceManager.getStringRes(R.string.about),
            "",
            null,
            null,
            OpenAboutAction
        )

        // The test row is added only when isGooglePlayDebug returns true at the moment setup runs.
        if (DeviceUtils.isGooglePlayDebug()) {
            item = ItemMineFuncBinding.inflate(layoutInflater)
            addMenuItem(
                item,
                binding.itemMainLy,
                R.drawable.icon_test,
                "测试代码",
                "仅在debug环境下使用",
                null,
                null,
                OpenCodeTestAction
            )
        }


        // Both banner titles get a four-stop gradient drawn at a 45 degree angle through
        // setGradient.
        val vipOffTitle = binding.bannerVipOff.tvTitle
        vipOffTitle.setGradient(
            intArrayOf(
                0xFFFFF3D0.toInt(),
                0xFFFFF8E3.toInt(),
                0xFFFCE8FF.toInt(),
                0xFFFAD5FE.toInt()
            ), angle = 45f
        )

        val vipOnTitle = binding.bannerVipOn.tvTitle
        vipOnTitle.setGradient(
            intArrayOf(
                0xFFFFDDA2.toInt(),
                0xFFE7FBFF.toInt(),
                0xFFF3E3FF.toInt(),
                0xFFFAD6FF.toInt()
            ), angle = 45f
        )


        // The two banners behave differently on click. The VIP-off banner checks login first,
        // while the VIP-on banner opens the member page directly.
        binding.bannerVipOff.root.singleClick() {
            onVipBannerClick(it)
        }

        binding.bannerVipOn.root.singleClick() {
            onVipOnBannerClick(it)
        }
    }

    private fun onVipBannerClick(view: View?) {
        AnalyticsTracker.trackFirebaseEvent("lagoM_subscribe_icon_click")
        // A logged-out user is asked to log in instead of being sent to the member page. The tag
        // string passed to jumpToMemberVipPage records which banner started the jump.
        if (UserManager.isLoggedIn()) {
            JumpTools.jumpToMemberVipPage("includeBannerVipOff click") // 跳转到会员页
        } else {
            UserManager.promptLogin()
        }
    }

    private fun onVipOnBannerClick(view: View?) {
        AnalyticsTracker.trackFirebaseEvent("lagoM_subscribe_icon_click")
        JumpTools.jumpToMemberVipPage("includeBannerVipOn click") // 跳转到会员页
    }

    /**
     * Each row action is a singleton object implementing () -> Unit, so it holds no reference to
     * the fragment. It reads user and language state only when invoked.
     */
    private object OpenHelpCenterAction : () -> Unit {
        override fun invoke() {
            // Name, email and language code are read at click time and placed into the query with
            // String.format, so a change of user shows up on the next click.
            val url =
                String.format(
                    "https://h5m.vendor.example/contact?name=%s&email=%s&lang=%s",
                    UserManager.name, UserManager.email,
                    LanguageHelper.getLanguageCode()
                )
            JumpTools.openInternalBrowser(url)
            // The click is reported only after the internal browser has been asked to open the
            // page.
            AnalyticsTracker.reportClickEvent("personal_help_center_click")
        }
    }

    private object OpenFeedbackAction : () -> Unit {
        override fun invoke() {
            JumpTools.openInternalBrowser("https://discord.gg/example")
            AnalyticsTracker.reportClickEvent("personal_feedback_click")
        }
    }

    private object OpenSettingsAction : () -> Unit {
        override fun invoke() {
            ActivityUtils.startActivity(SettingActivity::class.java)
            AnalyticsTracker.reportClickEvent("personal_setting_click")
        }
    }

    private object OpenAboutAction : () -> Unit {
        override fun invoke() {
            ActivityUtils.startActivity(AboutActivity::class.java)
            AnalyticsTracker.reportClickEvent("personal_about_click")
        }
    }

    /**
     * Unlike the other row actions, this one reports no click event.
     */
    private object OpenCodeTestAction : () -> Unit {
        override fun invoke() {
            ActivityUtils.startActivity(CodeTestActivity::class.java)
        }
    }

    /**
     * 添加菜单项
     * @param itemFuncBinding 菜单项视图绑定
     * @param parentView 父布局
     * @param iconRes 图标资源 ID
     * @param name 菜单名称
     * @param msg 提示消息
     * @param addIndex 添加位置索引，为空或小于 0 时添加到末尾
     * @param mineType 菜单项类型，非空时记录该菜单项视图
     * @param onClickAction 点击事件
     */
    private fun addMenuItem(
        itemFuncBinding: ItemMineFuncBinding,
        parentView: LinearLayout,
        iconRes: Int,
        name: String,
        msg: String,
        addIndex: Int?,
        mineType: HelpViewModel.HelpPage?,
        onClickAction: (() -> Unit),
    ) {
        // 记录该类型对应的菜单项视图
        mineType?.let {
            // A later row registered with the same HelpPage replaces the earlier entry, so only
            // the last one receives badge updates.
            viewModel.helpViews[it] = itemFuncBinding.root
        }

        // The rounded, filled background is applied to the item container rather than the row
        // root. The click listener below is attached to the same container.
        ViewStyleHelper.setShapeBackground(
            context,
            itemFuncBinding.itemContainer,
            colorFill = Color.parseColor("#FF242328"),
            radiusCorner = 16f
        )

        // 设置点击事件处理逻辑
        itemFuncBinding.itemContainer.singleClick() {
            onClickAction()
        }

        itemFuncBinding.itemImage.setImageResource(iconRes)
        itemFuncBinding.itemName.text = name
        itemFuncBinding.itemMessage.text = msg

        // Each row is full width and 64 dp tall, converted to pixels with the current context.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ViewStyleHelper.dpToPx(context, 64f)
        )

        // A non-negative index inserts the row at that position and must not exceed the parent's
        // current child count. A null or negative index appends the row at the end.
        if (addIndex != null && addIndex >= 0) {
            parentView.addView(
                itemFuncBinding.root,
                addIndex,
                layoutParams
            )
        } else {
            parentView.addView(itemFuncBinding.root, layoutParams)
        }
    }

    /**
     * 刷新帮助红点数量
     * @param dotNum 消息数量
     */
    private fun updateHelpDotNum(dotNum: Int?) {
        // A null count is treated as zero. For example, 0 hides the dot, 5 shows "5", and 150
        // shows "99+".
        val num = dotNum ?: 0
        val layout = viewModel.helpViews[HelpViewModel.HelpPage.HelpCenter]
        // The dot label is null if the help row was never registered or has no itemDotT view, and
        // then both updates below are skipped.
        val dotLabel = layout?.findViewById<TextView>(R.id.itemDotT)

        dotLabel?.let {
            it.setVisibleOrGone(num > 0)
        }

        dotLabel?.text = if (num > 99) "99+" else num.toString()
    }

    private fun refreshVipInfo() {
        // VIP信息显示处理
        binding.bannerVipOff.root.isGone = UserManager.isAccelerationAllowed()
        binding.bannerVipOn.root.isGone = !UserManager.isAccelerationAllowed()

        // When acceleration is not allowed, validText keeps its previous content; it is hidden
        // along with the VIP-on banner.
        if (UserManager.isAccelerationAllowed()) {
            // A result of -1L is treated as "no time" for that VIP type in the date choices below.
            val pcSubExpiredTimeMs = UserManager.getRemainingTime(UserManager.VipType.PC_SUB_VIP)
            val appSubExpiredTimeMs =
                UserManager.getRemainingTime(UserManager.VipType.MOBILE_SUB_VIP)
            val pcTrailExpiredTimeMs =
                UserManager.getRemainingTime(UserManager.VipType.PC_TRAIL_VIP)
            val appTrailExpiredTimeMs =
                UserManager.getRemainingTime(UserManager.VipType.MOBILE_TRAIL_VIP)

            // 安全的时间格式化
            val pcDate =
                if (pcSubExpiredTimeMs != -1L) pcSubExpiredTimeMs.formatMillis("yyyy-MM-dd") else if (pcTrailExpiredTimeMs != -1L) pcTrailExpiredTimeMs.formatMillis("yyyy-MM-dd") else ""
            // For each platform, the subscription time takes priority over the trial time and is
            // formatted as yyyy-MM-dd. The date is empty only if both are -1L. For example, a PC
            // subscription of -1L with a valid PC trial gives the trial date.
            val appDate =
                if (appSubExpiredTimeMs != -1L) appSubExpiredTimeMs.formatMillis("yyyy-MM-dd") else if (appTrailExpiredTimeMs != -1L) appTrailExpiredTimeMs.formatMillis("yyyy-MM-dd") else ""

            // 构建显示文本
            binding.bannerVipOn.validText.text = when {
                // With both dates, the text is the localized label, a newline, the app date tagged
                // (APP), then the PC date tagged (PC). With only a PC date, the label and PC date
                // share one line. With only an app date, it appears untagged. With neither, the
                // text is empty.
                pcDate.isNotEmpty() && appDate.isNotEmpty() ->
                    "${AppServiceManager.getStringRes(R.string.subscribe_valid_12300)}\n${appDate}(APP) $pcDate(PC)"

                pcDate.isNotEmpty() ->
                    "${AppServiceManager.getStringRes(R.string.subscribe_valid_12300)} $pcDate(PC)"

                appDate.isNotEmpty() ->
                    "${AppServiceManager.getStringRes(R.string.subscribe_valid_12300)} $appDate"

                else -> ""
            }
        }
    }
}
