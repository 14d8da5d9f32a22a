/*
 * Provides a draggable floating ball that lets a tester enter an owner name, dump JaCoCo coverage
 * data to a file and upload it. showFloatBall must be called first with the Application; it
 * registers JacocoActivityCallbacks, which call startShowFloatBall on each resume and
 * dismissFloatBall on each pause. Submitting the panel goes through onJacocoSaveFileEvent to
 * generateCoverageReport and then, in its success callback, to uploadEcFile. The owner text and
 * the last dragged screen position are kept in fields of the shared instance, so they carry over
 * from one activity to the next.
 */
package jacoco

import android.app.Activity
import android.app.Application
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.blankj.utilcode.util.FileUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.jacoco.JacocoInstrumentation
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.utils.InputMethodUtils
import app.ui.binding.FloatInputBinding
import events.JacocoSaveFileEvent
import logging.logDebug
import upload.uploadEcFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class JacocoFloatBallTools {

    /**
     * Last owner text typed; it is restored into each newly inflated input, so it carries across
     * activities.
     */
    private var mInputStr: String? = null
    /**
     * Screen coordinates of the ball after its last drag, starting at 0,0; they are applied
     * through setLocation on every show.
     */
    private var locationX = 0
    private var locationY = 0
    private var mApp: Application? = null

    companion object {

        const val FLOAT_TAG_JACOCO_BALL = "FLOAT_TAG_JACOCO_BALL"

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { JacocoFloatBallTools() }
    }

    /**
     * Created once, so every registration hands the same callbacks object to the Application.
     */
    private val mActivityLifecycleCallbacks by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        JacocoActivityCallbacks(
            this
        )
    }

    interface SaveFileSuccessCallBack {
        fun saveSuccess()
    }

    private fun generateCoverageReport(callBack: SaveFileSuccessCallBack?) {
        var fos: FileOutputStream? = null
        try {
            // Opens with append set to false, so each dump replaces the previous coverage file
            // instead of adding to it.
            fos = FileOutputStream(JacocoInstrumentation.coverageFile, false)
            // Dump the execution data from the JaCoCo runtime agent via reflection
            val agent = Class.forName("org.jacoco.agent.rt.RT")
                .getMethod("getAgent").invoke(null)
            // getExecutionData(false) returns the serialized probe data without resetting it, so
            // later dumps still include earlier coverage.
            val execdata = agent.javaClass.getMethod("getExecutionData", Boolean::class.javaPrimitiveType)
                .invoke(agent, false) as ByteArray
            fos.write(execdata)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                    // The callback runs only when the stream was opened and then closed without an
                    // IOException; if opening failed, fos stays null and nothing is reported.
                    callBack?.saveSuccess()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun onJacocoSaveFileEvent(event: JacocoSaveFileEvent) {
        Toast.makeText(
            App.instance.applicationContext,
            "应用覆盖率提交中...",
            Toast.LENGTH_LONG
        ).show()
        generateCoverageReport(object : SaveFileSuccessCallBack {
            override fun saveSuccess() {
                "save jacoco file success".logDebug()
                if (FileUtils.isFileExists(JacocoInstrumentation.coverageFile)) {
                    val fileSize =
                        FileUtils.getFileSize(JacocoInstrumentation.coverageFile)
                    "jacoco file isFileExists fileSize:$fileSize".logDebug()
                    // FileUtils.getFileSize returns a formatted size string, so an empty file is
                    // detected by matching the text 0.000B rather than by a byte count.
                    if ("0.000B" == fileSize) {
                        "jacoco ec FileLines is 0.000B".logDebug()
                        Toast.makeText(
                            App.instance.applicationContext,
                            "EC文件是空的",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // event.owner carries the submitted owner text to the upload.
                        uploadEcFile(
                            App.instance.applicationContext, File(
                                JacocoInstrumentation.coverageFile
                            ), event.owner
                        )
                    }
                } else {
                    Toast.makeText(
                        App.instance.applicationContext,
                        "EC文件不存在",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    private fun saveFloatBallLocation() {
        // Does nothing if no float with this tag is currently shown.
        EasyFloat.getFloatView(FLOAT_TAG_JACOCO_BALL)?.let { view ->
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            locationX = location[0]
            locationY = location[1]
        }
    }

    fun dismissFloatBall() {
        EasyFloat.dismiss(FLOAT_TAG_JACOCO_BALL, true)
    }

    fun showFloatBall(application: Application) {
        mApp = application
        // Must run before any float appears; after that, each resumed activity gets its own ball
        // through the callbacks.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
    }

    fun startShowFloatBall(activity: Activity) {
        val binding = FloatInputBinding.inflate(activity.layoutInflater)
        binding.ballLayout.visibility = View.VISIBLE
        // Each new view starts collapsed to the ball, with the input panel hidden.
        binding.inputLayout.visibility = View.GONE
        binding.inputOwner.setText(mInputStr)
        binding.inputOwner.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Saved on every edit, so the text survives the view being dismissed on pause.
                mInputStr = binding.inputOwner.text.toString()
            }

        })
        binding.ballLayout.setOnClickListener {
            binding.ballLayout.visibility = View.GONE
            binding.inputLayout.visibility = View.VISIBLE
        }
        binding.cancelButton.setOnClickListener {
            binding.ballLayout.visibility = View.VISIBLE
            binding.inputLayout.visibility = View.GONE
            // Also hides the soft keyboard that was opened for this float's owner field.
            InputMethodUtils.closedInputMethod(FLOAT_TAG_JACOCO_BALL)
        }
        binding.submitButton.setOnClickListener {
            val input = binding.inputOwner.text.toString()
            // A blank owner stops submission with a toast, so nothing is written or uploaded.
            if (TextUtils.isEmpty(input)) {
                Toast.makeText(
                    App.instance.applicationContext,
                    "请输入owner",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            onJacocoSaveFileEvent(JacocoSaveFileEvent(input))
            // Reuses the cancel handler to collapse back to the ball and close the keyboard after
            // submitting.
            binding.cancelButton.performClick()
        }
        // The float shows only in the passed activity, which is why it is rebuilt on every resume
        // and dismissed on pause.
        EasyFloat.with(activity)
            .setTag(FLOAT_TAG_JACOCO_BALL)
            .setLayout(binding.root)
            .setAnimator(DefaultAnimator(0))
            .setDragEnable(true)
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .hasEditText(true)
            .setLocation(locationX, locationY)
            .registerCallbacks(object : OnFloatCallbacks {
                override fun createdResult(
                    isCreated: Boolean,
                    msg: String?,
                    view: View?
                ) = Unit

                override fun show(view: View) = Unit

                override fun hide(view: View) = Unit

                override fun dismiss() = Unit

                override fun touchEvent(view: View, motionEvent: MotionEvent) = Unit

                override fun drag(view: View, motionEvent: MotionEvent) = Unit
                // Recording the position when a drag ends lets the next activity's float start
                // where the user left it.
                override fun dragEnd(view: View) {
                    saveFloatBallLocation()
                }
            })
            .show()
    }
}
