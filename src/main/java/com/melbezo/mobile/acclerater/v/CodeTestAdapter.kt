/*
 * Binds each label string to a row's TextView and attaches the listener stored under that label in
 * the activity's map. A label with no entry gets no listener set.
 */
package com.melbezo.mobile.acclerater.v

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.R

class CodeTestAdapter(private val activity: CodeTestActivity) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_code_test) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val tvView = holder.itemView.findViewById<TextView>(R.id.textTv)
        tvView.text = item
        val action = CodeTestActivity.clickActionMapOf(activity)[item]
        action?.let { tvView.setOnClickListener(it) }
    }
}
