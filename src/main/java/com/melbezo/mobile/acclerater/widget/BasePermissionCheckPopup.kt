/*
 * Builds a bottom sheet that lists permission items from a subclass-supplied model, each with a
 * title, description and switch. onCreate binds the layout, applies the navigation-bar bottom
 * inset to the list as a margin and fills the adapter. Later, updatePermissionState flips one
 * item's granted flag and refreshes only its switch through the "PermState" payload, avoiding a
 * full rebind. showPopup presents the sheet through CommonDialog as draggable and closable by back
 * press or outside touch. Tapping a row hands the item back to its own onClick callback.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import app.ui.binding.ItemSwitchBinding
import app.ui.binding.ListPanelBinding
import com.blankj.utilcode.util.ColorUtils

/**
 * Description: 权限检查弹窗基类，定义子类接口
 */
abstract class BasePermissionCheckPopup(
    context: Context
) : BottomPopupView(context) {
    /**
     * Stays null until onCreate() runs, so updatePermissionState before then does nothing.
     */
    protected var adapter: BaseQuickAdapter<PermissionItem, BaseViewHolder>? = null
        private set
    /**
     * Read once in onCreate; changes to the model afterwards are not reflected in the list.
     */
    protected abstract val model: PermissionCheckPopupModel
    private var binding: ListPanelBinding? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_permission_check
    }

    override fun onCreate() {
        super.onCreate()
        val panel = model

        val binding = ListPanelBinding.bind(popupImplView)

        val mRecyclerView = binding.recyclerView
        // The listener consumes the navigation-bar insets after applying them, so views below the
        // list do not receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
            mRecyclerView,
            InsetsListener(WindowInsetsCompat.Type.navigationBars(), true)
        )
        binding.titleText.text = panel.desc
        binding.descriptionText.text = panel.title

        binding.recyclerView.setLayoutManager(LinearLayoutManager(context))

        val animator = binding.recyclerView.itemAnimator

        // Turning off change animations keeps notifyItemChanged from cross-fading the row when a
        // switch state updates.
        if (animator is SimpleItemAnimator) {
            animator.setSupportsChangeAnimations(false)
        }

        val adapter = PermissionAdapter()
        // Assigned before the list is set, so updatePermissionState works as soon as onCreate has
        // run.
        this.adapter = adapter
        adapter.setList(panel.perms)
        mRecyclerView.setAdapter(adapter)

        this.binding = binding
    }

    fun showPopup(tag: String? = null) {
        // The tag is passed on to CommonDialog as given, including null.
        CommonDialog.show(
            this,
            tag,
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            navigationBarColor = ColorUtils.getColor(R.color.color_theme_bg_b3),
            animation = PopupAnimation.ScrollAlphaFromBottom,
            enableDrag = true,
            isViewMode = false,
        )
    }

    /**
     * For example, if "camera" sits at index 2 with granted false, calling with true sets the flag
     * and notifies index 2 with the payload. Calling with false again does nothing, and an unknown
     * id returns early.
     */
    fun updatePermissionState(permId: String, granted: Boolean) {
        val adapter = adapter ?: return
        val index = adapter.data
            .indexOfFirst { it.id == permId }
        if (index < 0) return
        val item = adapter.data[index]
        if (item.granted != granted) {
            item.granted = granted
            adapter.notifyItemChanged(index, "PermState")
        }
    }

    private class PermissionAdapter :
        BaseQuickAdapter<PermissionItem, BaseViewHolder>(R.layout.item_permission_check) {
        /**
         * A full bind sets the switch without animation and rebinds the click listener on every
         * bind, passing the current item to its own callback.
         */
        override fun convert(holder: BaseViewHolder, item: PermissionItem) {
            val itemBinding = ItemSwitchBinding.bind(holder.itemView)
            itemBinding.tvTitle.text = item.title
            itemBinding.tvDesc.text = item.desc
            itemBinding.switchBtn.setCheckedImmediately(item.granted)
            itemBinding.root.singleClick {
                item.onClick(item)
            }
        }

        override fun convert(
            holder: BaseViewHolder,
            item: PermissionItem,
            payloads: List<Any>
        ) {
            // Only the first payload is checked. A "PermState" payload animates just the switch,
            // while any other payload, or none, falls back to the full bind.
            if (payloads.firstOrNull() == "PermState") {
                val binding = ItemSwitchBinding.bind(holder.itemView)
                binding.switchBtn.setChecked(item.granted)
            } else {
                convert(holder, item)
            }
        }
    }

    /**
     * WindowInsetsListener: 读取 inset 后重新设置 layoutParams，按需消耗 insets
     */
    private class InsetsListener(
        private val type: Int,
        private val consumeInsets: Boolean
    ) : androidx.core.view.OnApplyWindowInsetsListener {

        /**
         * The bottom inset of the given type is read and applied as the view's bottom margin.
         */
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // Only the bottom edge of the requested inset type is used; the view's other edges are
            // left unchanged.
            val inset = insets.getInsets(type).bottom

            val rv = v as RecyclerView
            val lp = rv.layoutParams
            val params = lp as ViewGroup.MarginLayoutParams

            val density = App.context.resources.displayMetrics.density
            // The inset is applied as the bottom margin in raw pixels and replaces any margin set
            // in the layout.
            params.bottomMargin = inset
            rv.setLayoutParams(params)

            // With consumeInsets true, the listener returns CONSUMED, so child views get no
            // insets.
            return if (consumeInsets) WindowInsetsCompat.CONSUMED else insets
        }
    }
}
