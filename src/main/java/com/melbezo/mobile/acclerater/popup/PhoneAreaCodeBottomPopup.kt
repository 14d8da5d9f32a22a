/*
 * Lists phone country codes in a bottom sheet with an alphabet side bar and returns the tapped
 * entry to the caller. onCreate closes the soft keyboard and parses the areaCode.json asset into
 * one flat list, in which entries with titleFlag true start a section. That list goes to the
 * adapter and is also read by the side bar's lookup lambdas. The list and the side bar each get an
 * insets listener so their bottom edges clear the system bars. A tap on a row passes that entry to
 * selectedCallback and then dismisses the sheet.
 */
package com.melbezo.mobile.acclerater.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.PhoneAreaCodeBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.widget.PhoneAreaCodeSideBarView
import com.lxj.xpopup.core.BottomPopupView
import com.blankj.utilcode.util.ScreenUtils

/**
 * 手机区号底部弹窗
 */
class PhoneAreaCodeBottomPopup(
    context: Context,
    private val initAreaWord: String?,
    private val selectedCallback: (PhoneAreaCodeBean) -> Unit
) : BottomPopupView(context) {

    /**
     * Pads the list's bottom by the system bar inset; the clipToPadding = false set in onCreate lets rows
     * scroll beneath that padding.
     */
    private class PhoneAreaCodeListInsetsListener(
        private val insetTypes: Int,
        private val consume: Boolean = true
    ) : androidx.core.view.OnApplyWindowInsetsListener {
        /**
         * The padding equals the raw inset with no extra offset, and it is replaced on each
         * dispatch rather than accumulated.
         */
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bottomInset = insets.getInsets(insetTypes).bottom
            val recycler = v as RecyclerView
            recycler.setPadding(recycler.paddingLeft, recycler.paddingTop, recycler.paddingRight, bottomInset)
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

    private class PhoneAreaCodeSideBarInsetsListener(
        private val insetTypes: Int,
        private val consume: Boolean = true
    ) : androidx.core.view.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // The side bar is lifted with a bottom margin rather than padding, so the whole view
            // sits above the bars instead of only its content.
            val bottomInset = insets.getInsets(insetTypes).bottom
            val sideBarView = v as PhoneAreaCodeSideBarView
            val params = sideBarView.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = bottomInset
            sideBarView.layoutParams = params
            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_phone_area_code
    }

    /**
     * This leaves 157dp of screen above the sheet. At density 3, 157 * 3 + 0.5 = 471.5 truncates
     * to 471, so a 2400px screen allows 1929px.
     */
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getScreenHeight() -
                (157 * App.getInstance().resources.displayMetrics.density + 0.5f).toInt())
    }

    override fun onCreate() {
        super.onCreate()

        // Any soft keyboard still open when the sheet is created is closed before the list is
        // built.
        KeyboardUtils.hideSoftInput(this)
        val data = mutableListOf<PhoneAreaCodeBean>()
        val fileName = "areaCode.json"
        val fileContent = ResourceUtils.readAssets2String(fileName)
        val list = JsonUtils.fromJson<ArrayList<PhoneAreaCodeBean>>(
            fileContent,
            object : TypeToken<ArrayList<PhoneAreaCodeBean>>() {})
        // A null parse result leaves data empty, and the list then shows no rows.
        list?.let { data.addAll(it) }
        val rvPhoneAreaCodeList = findViewById<RecyclerView>(R.id.recyclerView)
        rvPhoneAreaCodeList.clipToPadding = false
        ViewCompat.setOnApplyWindowInsetsListener(
            rvPhoneAreaCodeList,
            PhoneAreaCodeListInsetsListener(WindowInsetsCompat.Type.systemBars())
        )
        rvPhoneAreaCodeList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val adapter = PhoneAreaCodeAdapter(data, this)
        rvPhoneAreaCodeList.adapter = adapter

        findViewById<PhoneAreaCodeSideBarView>(R.id.sideBarView).apply {
            ViewCompat.setOnApplyWindowInsetsListener(
                this,
                PhoneAreaCodeSideBarInsetsListener(WindowInsetsCompat.Type.systemBars())
            )
            // Both lambdas read the same data list given to the adapter. The first maps a list
            // position to its letter, and the second finds the section header for a letter.
            setupWithRecyclerView(
                rvPhoneAreaCodeList,
                { position -> data[position]?.initials },
                { initials ->
                    data.indexOfFirst { it.titleFlag!! && it.initials == initials }
                }
            )
            // This runs only when both initAreaWord and the side bar's listener are non-null.
            // Because it comes after setupWithRecyclerView, it sees any listener that call set.
            initAreaWord?.let { indexChangedListener?.onIndexChanged(it) }
        }
    }

    private class PhoneAreaCodeAdapter(
        data: MutableList<PhoneAreaCodeBean>,
        private val popup: PhoneAreaCodeBottomPopup
    ) : BaseQuickAdapter<PhoneAreaCodeBean, BaseViewHolder>(
        R.layout.item_phone_area_code, data
    ) {
        override fun convert(holder: BaseViewHolder, item: PhoneAreaCodeBean) {
            item?.let {
                // A null titleFlag counts as not a header, so the title row is hidden. The divider
                // needs titleFlag == false, so it is hidden for null too, and such a row shows
                // neither.
                holder.setGone(R.id.titleLy, it.titleFlag != true)
                holder.getView<TextView>(R.id.textTitle).text =
                    if (it.initials == "Hot") {
                        AppServiceManager.getStringRes(R.string.hot)
                    } else {
                        it.initials
                    }
                holder.getView<TextView>(R.id.textName).text = it.country
                // A plus sign is prefixed to the stored code, so 44 is shown as "+44".
                holder.getView<TextView>(R.id.number).text = "+${it.code}"
                holder.getView<View>(R.id.dividerV).setVisibleOrGone(it.titleFlag == false)
                // The listener is set again on every bind because holders are recycled, so a tap
                // always reaches the item the row currently shows.
                holder.getView<View>(R.id.relContent).setOnClickListener { _ -> onItemClicked(popup, it) }
            }
        }

        private fun onItemClicked(popup: PhoneAreaCodeBottomPopup, item: PhoneAreaCodeBean) {
            // The caller receives the entry before the sheet is dismissed.
            popup.selectedCallback.invoke(item)
            popup.dismiss()
        }
    }
}
