package com.melbezo.mobile.acclerater.popup

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.CheckableItemBinding
import app.ui.binding.LanguageSelectBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean.Lan
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible

/**
 * Picks the target language of a hook translation tool from the languages the tool supports.
 * Confirm hands the chosen language on (changed = it differs from curLan) and closes the popup;
 * with nothing chosen, confirm only closes it.
 */
class TranslateLanguageSelectPopup(
    context: Context,
    private val supportLans: List<Lan>,
    curLan: Lan?,
    private val onConfirm: (selectedLan: Lan, changed: Boolean) -> Unit
) : BottomPopupView(context) {

    private val initialLan = curLan
    private var selectedLan: Lan? = curLan

    override fun getImplLayoutId(): Int = R.layout.dialog_language_select

    override fun onCreate() {
        super.onCreate()
        val binding = LanguageSelectBinding.bind(popupImplView)
        val listAdapter = object : BaseQuickAdapter<Lan, BaseViewHolder>(R.layout.item_checkable, supportLans.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: Lan) {
                val itemBinding = CheckableItemBinding.bind(holder.itemView)
                itemBinding.tvName.text = item.name
                itemBinding.icChecked.setVisibleOrInvisible(item.code == selectedLan?.code)
            }
        }
        listAdapter.setOnItemClickListener { _, _, position ->
            selectedLan = supportLans[position]
            listAdapter.notifyDataSetChanged()
        }
        binding.languageListRv.layoutManager = LinearLayoutManager(context)
        binding.languageListRv.adapter = listAdapter
        binding.confirm.setOnClickListener {
            selectedLan?.let { onConfirm(it, it.code != initialLan?.code) }
            dismiss()
        }
    }
}
