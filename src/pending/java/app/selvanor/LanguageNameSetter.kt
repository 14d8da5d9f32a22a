/*
 * Sets only the text: it shows the selected language name, or the none string for a null language,
 * and does not touch any toggle state, unlike LanguageNameBinder.
 */
package app.selvanor

import app.ui.binding.LanguageSettingBinding
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean
import com.blankj.utilcode.util.StringUtils

internal class LanguageNameSetter(private val binding: LanguageSettingBinding) :
    Function1<GameListHookConfigBean.Lan?, Unit> {
    override fun invoke(language: GameListHookConfigBean.Lan?) {
        binding.tvSelectedLanName.text = language?.name
            ?: com.melbezo.mobile.acclerater.R.string.translate_none_11600.ResourceStrings()
    }
}
