/*
 * Background task that turns the whole assist-lines model into JSON and writes it to
 * game_assist_lines_conf.txt in the app's external cache directory.
 */
package com.melbezo.mobile.acclerater.tool

import com.blankj.utilcode.util.FileIOUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.GameAssistLinesAllConfigModel

import java.io.File
import com.blankj.utilcode.util.ThreadUtils


class SaveConfigTask(private val model: GameAssistLinesAllConfigModel) : ThreadUtils.SimpleTask<Boolean>() {
    override fun doInBackground(): Boolean {
        val context = App.context
        FileIOUtils.writeFileFromString(File(context.externalCacheDir, "game_assist_lines_conf.txt"), JsonUtils.toJson(model))
        // Returns true without checking the write result, and onSuccess ignores the value.
        return true
    }

    override fun onSuccess(result: Boolean?) {
    }
}
