/*
 * Renders each group of the selected assist-lines config as a row with a name, an in-use eye icon
 * and an expandable panel of rename, delete and edit actions. Row handlers change the ConfigData
 * item in place and keep found.element's group list in step with the adapter. After deletes and
 * in-use toggles they pass the shared model to AssistLineActions.saveConfigModelOf. Rename, delete
 * and edit each open an EasyFloat window whose tag is built from the adapter's constructor
 * position, which is the same for every row. So opening one of them again from any row first
 * dismisses the window already showing under that tag. Turning one group on clears the in-use flag
 * on every other group in the list.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.view.Gravity
import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern

import kotlin.jvm.internal.Ref

import app.ui.binding.GameAssistLineItemBinding


import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.BarUtils

typealias ConfigData = GameAssistLinesAllConfigModel.GameAssistLinesConfigModel.AssistLinesGroupConfig

class AssistLinesAdapter(
    private val assistLineActions: AssistLineActions,
    private val activity: Activity,
    private val position: Int,
    private val found: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>,
    private val model: GameAssistLinesAllConfigModel
) : BaseQuickAdapter<ConfigData, BaseViewHolder>(R.layout.item_game_assist_lines_home_list) {

    /**
     * Runs for each bound row. It redraws the name, eye and expand state from item, because
     * recycled views keep old state, and reattaches every click handler with this item captured.
     */
    override fun convert(holder: BaseViewHolder, item: ConfigData) {
        val actions = assistLineActions
        val activity = activity
        val adapter = this
        val i = position
        val found = found
        val model = model

        // 使用viewBinding
        val viewBinding = GameAssistLineItemBinding.bind(holder.itemView)

        // 绑定名称
        with(viewBinding.nameText) {
            text = item.name
        }

        // 绑定开关状态
        with(viewBinding.eyeIcon) {
            // Unpack icon when the group is in use, off icon otherwise.
            this.setImageResource(if (item.isUsing) R.drawable.icon_game_assist_lines_unpack else R.drawable.icon_game_assist_lines_off)
        }

        // 数据渲染后立即更新布局状态
        viewBinding.extraExpandLyt
            .setVisibleOrGone(show = item.isExpand)

        // 绑定展开图标
        with(viewBinding.expandIcon) {
            this.setImageResource(if (item.isExpand) R.drawable.icon_game_assists_lines_pack_up else R.drawable.icon_game_assist_lines_unfold)
            this.setOnClickListener {
                onExpandClick(item, viewBinding, it)
            }
        }

        // The name row's tap goes to AssistLineClickListener2 with the same captured values;
        // onEditClick also triggers it through performClick.
        viewBinding.nameLayout
            .setOnClickListener(
                AssistLineClickListener2(item, actions, activity, i, found, model, adapter)
            )

        viewBinding.renameText
            .setOnClickListener { onRenameClick(i, activity, actions, item, model, adapter, it) }

        viewBinding.deleteText
            .setOnClickListener { onDeleteClick(i, actions, activity, item, adapter, found, model, it) }

        viewBinding.editText
            .setOnClickListener { onEditClick(item, viewBinding, i, activity, actions, model, it) }
    }

    /**
     * Flips only the in-memory isExpand flag and updates this row's views directly without
     * notifying the adapter. The flag is not saved here, but convert restores it on rebind.
     */
    private fun onExpandClick(item: ConfigData, viewBinding: GameAssistLineItemBinding, view: View) {
        item.isExpand = item.isExpand.not()
        // 绑定展开图标
        with(viewBinding.expandIcon) {
            this.setImageResource(if (item.isExpand) R.drawable.icon_game_assists_lines_pack_up else R.drawable.icon_game_assist_lines_unfold)
        }

        viewBinding.extraExpandLyt
            .setVisibleOrGone(show = item.isExpand)
    }

    private fun onRenameClick(
        i: Int,
        activity: Activity,
        actions: AssistLineActions,
        item: ConfigData,
        model: GameAssistLinesAllConfigModel,
        adapter: AssistLinesAdapter,
        pView: View
    ) {
        // With position 2 the tag is ASSIST_LINES_FLOAT_TAG_RENAME_2 for every row, so a rename
        // box that is already open is closed before a new one is built.
        val tag = "ASSIST_LINES_FLOAT_TAG_RENAME_$i"
        if (EasyFloat.isShow(tag)) {
            EasyFloat.dismiss(tag, true)
        }
        EasyFloat.with(activity).run {
            setTag(tag)
            setLevel(3)
            // The title view starts with the current name. Dismiss only closes the float; confirm
            // writes the new name, saves and redraws.
            setLayout(
                AssistLineActions.createTitleViewOf(actions, activity, AppServiceManager.getStringRes(R.string.rename), item.name, RenameDismissAction(tag), RenameConfirmAction(tag, item, actions, model, adapter))
            )
            hasEditText(true)
            setImmersionStatusBar(true)
            setShowPattern(ShowPattern.ALL_TIME)
            setDragEnable(true)
            // Offsetting y by the status bar height keeps the box just below it.
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, BarUtils.getStatusBarHeight())
            setGlobalAnim(false)
            setAnimator(null)
        }.show()

        // Records the tag against the position through AssistLineActions.
        AssistLineActions.saveFloatTagOf(actions, tag, i)
    }

    private fun onDeleteClick(i: Int, actions: AssistLineActions, activity: Activity, item: ConfigData, adapter: AssistLinesAdapter, found: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>, model: GameAssistLinesAllConfigModel, pView: View) {
        val tag = "ASSIST_LINES_FLOAT_TAG_DELETE_$i"
        if (EasyFloat.isShow(tag)) {
            EasyFloat.dismiss(tag, true)
        }
        // The message quotes the group name. Cancel only closes the dialog, while confirm runs
        // onDeleteConfirmClick.
        AssistLineActions.showDialogOf(actions, activity, i, tag, AppServiceManager.getStringRes(R.string.delete), AppServiceManager.getFormattedString(R.string.delete_assist_lines_tips, "“${item.name}”"), AppServiceManager.getStringRes(R.string.cancel), AppServiceManager.getStringRes(R.string.confirm), { onDeleteCancelClick(tag, it) }, { onDeleteConfirmClick(item, actions, i, tag, adapter, found, model, it) })
    }

    private fun onDeleteCancelClick(tag: String, view: View) {
        EasyFloat.dismiss(tag, true)
    }

    private fun onDeleteConfirmClick(
        item: ConfigData,
        actions: AssistLineActions,
        i: Int,
        tag: String,
        adapter: AssistLinesAdapter,
        found: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>,
        model: GameAssistLinesAllConfigModel,
        view: View
    ) {
        // If the group is in use, its lines are dismissed before the row goes away.
        if (item.isUsing) {
            AssistLineActions.dismissAssistLinesOf(actions, i)
        }
        EasyFloat.dismiss(tag, true)
        // Removes the item from both the adapter and the config list before saving, so the saved
        // model no longer holds the group.
        adapter.remove(item)
        found.element?.assistLinesGroupList?.remove(item)
        AssistLineActions.saveConfigModelOf(actions, model)
    }

    private fun onEditClick(
        item: ConfigData,
        viewBinding: GameAssistLineItemBinding,
        i: Int,
        activity: Activity,
        actions: AssistLineActions,
        model: GameAssistLinesAllConfigModel,
        view: View
    ) {
        // The in-use flag is cleared before the simulated name tap, so that tap's listener sees
        // the group as not in use.
        item.isUsing = false
        viewBinding.nameLayout.performClick()
        val tag = "ASSIST_LINES_FLOAT_TAG_EDIT_$i"
        if (EasyFloat.isShow(tag)) {
            EasyFloat.dismiss(tag, true)
        }
        // Unlike the rename float, this one has no edit-text flag and sits at the top with no
        // status-bar offset.
        EasyFloat.with(activity).run {
            setTag(tag)
            setLevel(3)
            // Closing the editor through ShowHomeFloatAction dismisses it and shows the home float
            // again; RefreshListAction only saves the model.
            setLayout(
                AssistLineActions.createEditorViewOf(
                    actions,
                    activity,
                    item.name,
                    i,
                    item,
                    ShowHomeFloatAction(tag, actions, i),
                    RefreshListAction(actions, model)
                )
            )
            setImmersionStatusBar(true)
            setShowPattern(ShowPattern.ALL_TIME)
            setDragEnable(true)
            setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            setGlobalAnim(false)
            setAnimator(null)
        }.show()

        AssistLineActions.saveFloatTagOf(actions, tag, i)

        // Hides the home float recorded for this position rather than dismissing it, so
        // ShowHomeFloatAction can show it later. Nothing happens if there is no helper entry or
        // tag.
        AssistLineActions.getHelperConfigMapOf(actions).get(i)
            ?.homeFloatTag
            ?.let { EasyFloat.hide(it) }
    }

    companion object {
        /**
         * Static entry point that gives outside code access to the private onUsingClick on a given
         * adapter.
         */
        @JvmStatic
        fun delegateUsingClick(
            item: ConfigData,
            assistLineActions: AssistLineActions,
            activity: Activity,
            i: Int,
            found: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>,
            model: GameAssistLinesAllConfigModel,
            adapter: AssistLinesAdapter,
            view: View
        ) {
            adapter.onUsingClick(item, assistLineActions, activity, i, found, model, adapter, view)
        }
    }

    private fun onUsingClick(
        item: ConfigData,
        actions: AssistLineActions,
        activity: Activity,
        i: Int,
        found: Ref.ObjectRef<GameAssistLinesAllConfigModel.GameAssistLinesConfigModel?>,
        model: GameAssistLinesAllConfigModel,
        adapter: AssistLinesAdapter,
        pView: View
    ) {
        // Flips the in-use flag, then shows or dismisses the lines for the position to match.
        item.isUsing = item.isUsing
            .not()
        if (item.isUsing) {
            AssistLineActions.showAssistLinesOf(actions, activity, i, item)
        } else {
            AssistLineActions.dismissAssistLinesOf(actions, i)
        }
        // Runs only when turning a group on: each group gets isUsing = (it == item). For example,
        // with A in use, tapping B sets B to true and A to false. Turning a group off leaves the
        // other flags as they are.
        found.element?.assistLinesGroupList?.forEach {
            if (item.isUsing) {
                it.isUsing = it == item
            }
        }
        AssistLineActions.saveConfigModelOf(actions, model)
        // Does a full redraw because several rows' eye icons may have changed.
        adapter.notifyDataSetChanged()
    }
}
