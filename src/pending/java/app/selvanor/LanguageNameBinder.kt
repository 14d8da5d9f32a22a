/*
 * Handles a language choice. It shows the chosen language's name, or the none string when no
 * language is given, and then re-applies the hook toggle through
 * HookConfigItemAdapter.toggleCheckedStatic.
 */
package app.selvanor

import app.ui.binding.GameItemBinding2
import app.ui.binding.LanguageSettingBinding
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean
import com.blankj.utilcode.util.StringUtils

/**
 * Shows the chosen language name (or a "none" text) and then re-applies the hook toggle
 * with the captured state.
 */
private class LanguageNameBinder(
    private val binding: LanguageSettingBinding,
    private val mSelvaNorConf: GameListHookConfigBean.HookConfData.SelvaNorConfData,
    private val position: Int,
    private val isInnerCheck: Boolean,
    private val item: GameListBean.Game,
    private val mHookConfList: GameListHookConfigBean.HookConfData,
    private val itemBinding: GameItemBinding2
) : Function1<GameListHookConfigBean.Lan?, Unit> {
    override fun invoke(language: GameListHookConfigBean.Lan?) {
        // A null language, or a language with a null name, shows the translate_none string
        // instead.
        binding.tvSelectedLanName.text =
            language?.name
                ?: com.melbezo.mobile.acclerater.R.string.translate_none_11600.ResourceStrings()
        // Runs only after the text is set and passes position, isInnerCheck and the other values
        // captured when this binder was built, not values read at callback time.
        HookConfigItemAdapter.toggleCheckedStatic(
            mSelvaNorConf, position, binding, isInnerCheck,
            item, mHookConfList, itemBinding
        )
    }
}
