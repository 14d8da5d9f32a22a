package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.LanguageUtils
import java.util.Locale

/**
 * 应用语言：跟随系统或应用内选择的语言（由 blankj LanguageUtils 保存并应用）。
 */
object LanguageHelper {

    data class Language(val languageCode: String, val displayName: String)

    /** 设置页可选的应用语言 */
    private val selectableLanguages = listOf("en", "ru", "es", "pt", "zh")

    fun isFollowSystem(): Boolean = LanguageUtils.getAppliedLanguage() == null

    private fun currentLocale(): Locale = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getSystemLanguage()

    fun getSelectedLanguage(): Language {
        val locale = currentLocale()
        return Language(locale.language, locale.getDisplayLanguage(locale))
    }

    /** 应用当前使用的语言代码，如 en、zh，用于 Client-Language 等 */
    fun getLanguageCode(): String = currentLocale().language

    /** 系统语言标签，如 zh-TW、en-US */
    fun getSystemLanguage(): String = LanguageUtils.getSystemLanguage().toLanguageTag()

    fun isChineseLanguage(): Boolean = LanguageUtils.getSystemLanguage().language == "zh"

    /**
     * 语言选择：第一项为跟随系统，选择后重启当前界面生效。
     */
    fun showLanguageDialog(activity: Activity) {
        val locales = selectableLanguages.map { Locale(it) }
        val names = arrayOf(LanguageUtils.getSystemLanguage().getDisplayLanguage(LanguageUtils.getSystemLanguage()) + " (System)") +
            locales.map { it.getDisplayLanguage(it) }
        val checked = if (isFollowSystem()) 0 else selectableLanguages.indexOf(getLanguageCode()) + 1
        AlertDialog.Builder(activity)
            .setSingleChoiceItems(names, checked) { dialog, which ->
                dialog.dismiss()
                if (which == checked) return@setSingleChoiceItems
                if (which == 0) {
                    LanguageUtils.applySystemLanguage(false)
                } else {
                    LanguageUtils.applyLanguage(locales[which - 1], false)
                }
            }
            .show()
    }
}
