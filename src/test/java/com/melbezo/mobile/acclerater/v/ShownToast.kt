package com.melbezo.mobile.acclerater.v

import android.widget.TextView
import com.melbezo.mobile.acclerater.R
import org.robolectric.shadows.ShadowToast

/** ToastHelper shows its text in the toast_common view through utilcode's ToastUtils (a system Toast here). */
fun shownToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.msgTv)?.text?.toString()
