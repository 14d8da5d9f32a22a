/*
 * Shows a centered popup for one game's dictionary file that counts its lines, rewrites the file
 * to keep only a chosen line range, and can then export it. onCreate binds the views, clamps the
 * two line fields and starts getDictFileNum on a worker thread. That thread sets totalLines and
 * clears counting through refreshCountLabel. Both buttons refuse to act while counting is true;
 * otherwise they call keepLineRange, which validates against totalLines, rewrites the file in the
 * background and then runs an optional callback on the UI thread. The export button passes
 * exportDict as that callback, so export always reads the already trimmed file.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import androidx.core.content.FileProvider
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.lxj.xpopup.core.CenterPopupView
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlin.concurrent.thread
import kotlin.text.Charsets
import app.ui.binding.LineSettingBinding
import com.blankj.utilcode.util.ThreadUtils

// 快速测试翻译词库弹窗：统计词条行数、保留指定区间并导出
class QuicklyTestTranslationDictionaryPopup(
    activity: Activity,
    private val game: GameListBean.Game,
    private val filePath: String
) : CenterPopupView(activity) {

    /**
     * Stays 0 until the counting thread finishes; range validation and both field clamps read it.
     */
    private var totalLines: Int = 0
    /**
     * Set on the UI thread before the counting thread starts, so a click in between is refused; it
     * is cleared only in refreshCountLabel.
     */
    private var counting: Boolean = false

    // 导出词库文件：逐行 Base64 解码后写入下载目录
    private fun exportDict() {
        AppServiceManager.logLongMessage("QuicklyTestTranslationDictionaryPopup-->exportDict-->filePath:$filePath")
        AdNavigator.showLoadingDialog("正在处理中...")

        thread {
            try {
                val inputFile = File(filePath)
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!downloadsDir.exists()) downloadsDir.mkdirs()
                // For example, an input named dict.dat becomes "<cn_name>_dict.dat.txt" in the
                // public Downloads directory.
                val outputFile = File(downloadsDir, "${game.cn_name}_${inputFile.name}.txt")

                BufferedReader(FileReader(inputFile)).use { reader ->
                    BufferedWriter(FileWriter(outputFile)).use { writer ->
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            // Each source line is one Base64 record that decodes to one UTF-8 text
                            // line; a line that is not valid Base64 makes decode throw, which is
                            // caught below together with IOException.
                            val decodedBytes = Base64.decode(line, Base64.DEFAULT)
                            val decodedLine = String(decodedBytes, Charsets.UTF_8)
                            writer.write(decodedLine)
                            writer.newLine()
                        }
                    }
                }

                // The file is opened only on success; on failure the loading dialog is dismissed
                // and a message is shown instead.
                ThreadUtils.runOnUiThread {
                    AdNavigator.dismissLoadingDialog()
                    // 打开导出后的文件
                    openFile(context, outputFile)
                }
            } catch (e: IOException) {
                // Both failure branches do the same thing: close the loading dialog and show the
                // export failure toast on the UI thread.
                e.printStackTrace()
                ThreadUtils.runOnUiThread {
                    AdNavigator.dismissLoadingDialog()
                    ToastHelper.showTextToast("导出失败")
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                ThreadUtils.runOnUiThread {
                    AdNavigator.dismissLoadingDialog()
                    ToastHelper.showTextToast("导出失败")
                }
            }
        }
    }

    /**
     * Opens the exported text file in any app that handles ACTION_VIEW for text/plain.
     */
    private fun openFile(context: Context, file: File) {
        // 使用 FileProvider 获取 URI
        val fileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(fileUri, "text/plain")
            // NEW_TASK is set because the given context need not be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // If no app can view text, nothing happens and no message is shown.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    // 保留指定区间的行
    private fun keepLineRange(startLine: Int, endLine: Int, onDone: (() -> Unit)? = null) {
        AppServiceManager.logLongMessage("QuicklyTestTranslationDictionaryPopup-->setDict-->startLine:$startLine, endLine:$endLine")

        // 参数校验
        if (startLine < 0) {
            ToastHelper.showTextToast("开始行数不能小于0")
            return
        }

        if (endLine < 0) {
            ToastHelper.showTextToast("结束行数不能小于0")
            return
        }

        if (startLine >= endLine) {
            ToastHelper.showTextToast("结束行数必须大于开始行数")
            return
        }

        // Line numbers are 1-based and the range is inclusive; with totalLines 100, start 10 and
        // end 100 pass, while end 101 is rejected here.
        if (startLine > totalLines) {
            ToastHelper.showTextToast("开始行数不能大于最大行数")
            return
        }

        if (endLine > totalLines) {
            ToastHelper.showTextToast("结束行数不能大于最大行数")
            return
        }

        if (startLine == endLine) {
            ToastHelper.showTextToast("开始行数和结束行数不能相同")
            return
        }

        AdNavigator.showLoadingDialog("正在处理中...")
        thread {
            try {
                AppServiceManager.logLongMessage("QuicklyTestTranslationDictionaryPopup-->setDict-->start handle dict file")
                val file = File(filePath)
                // The temp file sits next to the original so the later rename stays in the same
                // directory.
                val tempFile = File("$filePath.tmp")

                // Lines are copied unchanged, still in their encoded form.
                BufferedReader(InputStreamReader(file.inputStream(), Charsets.UTF_8)).use { reader ->
                    BufferedWriter(OutputStreamWriter(tempFile.outputStream(), Charsets.UTF_8)).use { writer ->
                        var lineNumber = 0
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            lineNumber++
                            if (lineNumber in startLine..endLine) {
                                writer.write(line)
                                writer.newLine()
                            }
                            // This is reached after reading line endLine+1, which is not written.
                            if (lineNumber > endLine) break // 已经读到目标区间之后，可以提前退出
                        }
                    }
                }

                // The original is replaced only if it can be deleted; otherwise it is left as it
                // was and the temp file remains.
                if (file.delete()) {
                    tempFile.renameTo(file)
                    println("只保留第 $startLine 到 $endLine 行，操作完成。")
                } else {
                    println("无法删除原文件。请确认权限。")
                }

                ThreadUtils.runOnUiThread {
                    AdNavigator.dismissLoadingDialog()
                    // This runs in both branches above; for the export button it starts
                    // exportDict.
                    onDone?.invoke()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ThreadUtils.runOnUiThread {
                    AdNavigator.dismissLoadingDialog()
                    ToastHelper.showTextToast("处理失败")
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_quickly_test_translation_dictionary
    }

    override fun onCreate() {
        // The layout is bound to LineSettingBinding.
        val v = LineSettingBinding.bind(popupImplView)

        // 标题
        v.titleTv.text = game.cn_name

        // 关闭
        v.closeIv.setOnClickListener { onCancelClick() }

        // 初始文案
        v.msgTv.text = "词条数量: 获取中请等待..."

        // 开始行约束到 <= totalLines-1
        v.startLineEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (totalLines > 0) {
                    // Empty or non-numeric text counts as 0 and is left alone.
                    val value = s.toString().toIntOrNull() ?: 0
                    if (value >= totalLines) {
                        // With totalLines 100, typing 150 becomes 99; setText triggers this
                        // watcher again, but 99 is below 100, so it stops there.
                        v.startLineEt.setText((totalLines - 1).toString())
                        // This keeps the cursor at the end after the text is replaced.
                        v.startLineEt.setSelection(v.startLineEt.text.length)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 结束行约束到 <= totalLines
        v.endLineEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (totalLines > 0) {
                    val value = s.toString().toIntOrNull() ?: 0
                    if (value > totalLines) {
                        // With totalLines 100, typing 150 becomes 100.
                        v.endLineEt.setText(totalLines.toString())
                        v.endLineEt.setSelection(v.endLineEt.text.length)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 设置区间
        v.setBtn.setOnClickListener { onKeepRangeClick(v) }

        // 保留区间后导出词条
        v.exportBtn.setOnClickListener { onKeepAndExportClick(v) }

        // This must come before getDictFileNum, which writes to binding.msgTv.
        binding = v

        // 触发统计
        getDictFileNum()
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun onKeepRangeClick(v: LineSettingBinding) {
        // While counting, totalLines is still 0, so every range would fail validation anyway.
        if (counting) {
            ToastHelper.showTextToast("正在统计词条行数，请稍后!!!")
            return
        }
        // An empty field parses as 0.
        val startLine = v.startLineEt.text.toString().toIntOrNull() ?: 0
        val endLine = v.endLineEt.text.toString().toIntOrNull() ?: 0
        keepLineRange(startLine, endLine, null)
    }

    private fun onKeepAndExportClick(v: LineSettingBinding) {
        if (counting) {
            ToastHelper.showTextToast("正在统计词条行数，请稍后!!!")
            return
        }
        val startLine = v.startLineEt.text.toString().toIntOrNull() ?: 0
        val endLine = v.endLineEt.text.toString().toIntOrNull() ?: 0
        // The trailing lambda is the onDone callback, so export starts only after the range has
        // been kept.
        keepLineRange(startLine, endLine) { exportDict() }
    }

    private fun refreshCountLabel() {
        // This runs on the UI thread after the background count is done.
        binding.msgTv.text = "词条数量: ${totalLines}条"
        counting = false
    }

    private fun getDictFileNum() {
        AppServiceManager.logLongMessage("QuicklyTestTranslationDictionaryPopup-->getDictFileNum-->filePath:$filePath")
        counting = true
        binding.msgTv.text = "词条数量: 获取中请等待..."
        thread {
            try {
                val file = File(filePath)
                // 迭代读取文件行数
                BufferedReader(InputStreamReader(file.inputStream(), Charsets.UTF_8)).use { br ->
                    totalLines = br.lineSequence().count()
                    ThreadUtils.runOnUiThread { refreshCountLabel() }
                }
            } catch (e: IOException) {
                // On failure the label keeps its waiting text and counting stays true.
                e.printStackTrace()
            }
        }
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: LineSettingBinding
}
