package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.widget.ImageView
import com.blankj.utilcode.util.LanguageUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.lxj.xpopup.core.BottomPopupView
import fi.ConfigStore
import java.util.Locale
import of.LanguageBinding
import qh.KeyValueStore
import uf.setVisible

class LanguagePopup(private val activity: Activity) : BottomPopupView(activity) {

    /**
     * With nothing stored, the popup starts in follow-system mode.
     */
    private var followSystemLanguage = KeyValueStore.get("languageSystem", true)
    /**
     * With nothing stored, this falls back to the language that LanguageUtils.g() reports.
     */
    private var selectedLanguage = getCurrentLanguage()

    override fun getImplLayoutId(): Int {
        return R.layout.view_dialog_language
    }

    override fun onCreate() {
        super.onCreate()
        val mBinding = LanguageBinding.bind(popupImplView)

        // The option buttons only change the pending choice. Nothing is stored or applied until
        // this button is pressed.
        mBinding.applyButton.setOnClickListener {
            setLanguage(selectedLanguage)
        }
        mBinding.systemLanguageButton.setOnClickListener {
            followSystemLanguage = true
            selectedLanguage = LanguageUtils.g().language
            updateIcons(mBinding)
        }
        mBinding.englishButton.setOnClickListener {
            followSystemLanguage = false
            selectedLanguage = Locale.ENGLISH.language
            updateIcons(mBinding)
        }
        mBinding.arabicButton.setOnClickListener {
            followSystemLanguage = false
            selectedLanguage = "ar"
            updateIcons(mBinding)
        }
        mBinding.russianButton.setOnClickListener {
            followSystemLanguage = false
            selectedLanguage = "ru"
            updateIcons(mBinding)
        }
        updateIcons(mBinding)
    }

    private fun getCurrentLanguage(): String {
        return KeyValueStore.get("languageUser", LanguageUtils.g().language)
    }

    private fun setLanguage(language: String) {
        // Both keys are written before the locale is applied.
        KeyValueStore.put("languageSystem", followSystemLanguage)
        KeyValueStore.put("languageUser", language)

        // Any code other than en, ru or ar applies English. For example, a system language of "fr"
        // applies English while languageSystem stays true.
        val value = when (language) {
            Locale.ENGLISH.language -> Locale.ENGLISH
            "ru" -> {
                Locale("ru", "IL")
            }

            "ar" -> {
                Locale("ar", "IL")
            }

            else -> Locale.ENGLISH
        }

        ConfigStore.getInstance().updateConfig(App.instance().config)

        LanguageUtils.applyLanguage(value, true)
    }

    fun updateIcons(mBinding: LanguageBinding) {
        // In system mode, the selection is re-read from the system language on every refresh. It
        // overrides whatever code was chosen before.
        if (followSystemLanguage) {
            selectedLanguage = LanguageUtils.g().language
            updateIcon(mBinding.systemIcon, mBinding.enIcon, mBinding.ruIcon, mBinding.arIcon)
        } else when (selectedLanguage) {
            Locale.ENGLISH.language -> {
                updateIcon(mBinding.enIcon, mBinding.systemIcon, mBinding.ruIcon, mBinding.arIcon)
            }

            "ru" -> {
                updateIcon(mBinding.ruIcon, mBinding.systemIcon, mBinding.enIcon, mBinding.arIcon)
            }

            "ar" -> {
                updateIcon(mBinding.arIcon, mBinding.systemIcon, mBinding.enIcon, mBinding.ruIcon)
            }

            else -> {
                updateIcon(mBinding.systemIcon, mBinding.enIcon, mBinding.ruIcon, mBinding.arIcon)
            }
        }
    }

    /**
     * Exactly one icon ends up visible: the one passed first. All icons in the vararg list are
     * hidden.
     */
    private fun updateIcon(showIcon: ImageView, vararg hideIcons: ImageView) {
        showIcon.setVisible(true)
        hideIcons.map { it.setVisible(false) }
    }
}
