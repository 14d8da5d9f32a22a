package com.qy.log.recorder

import android.app.Activity
import backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QyLogRecorderUploadTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun aRecordedLogIsUploadedToTheBackend() {
        val recorder = QyLogRecorder.getInstance()
        recorder.init(
            RuntimeEnvironment.getApplication(),
            QyLogConfigs(
                isDebug = false, isShowUploadFloatBall = false, isPreRecordLog = true,
                commitServerHost = "https://report.accel.example",
                commitServerAddr = "/api/common_bll/v1/external/all_log/action/upload"
            )
        )
        // results are reported on the screen in front
        Robolectric.buildActivity(Activity::class.java).setup()
        recorder.appendSelfLog("boost started for game 1001", "Acc")

        var uploadEnd: Pair<Boolean, String?>? = null
        recorder.commitSelfLog(
            false, false,
            headerMap = mapOf("Login-Credential" to "token-1"),
            paramMap = mapOf("log_type" to "application", "encrypted" to "1"),
            onCommitCallback = object : QyLogRecorder.OnLogUploadEventCallback {
                override fun onLogUploadStart(hintMsg: String?) {}
                override fun onLogUploadEnd(isSuccess: Boolean, curUploadNum: Int, sumUploadNum: Int, errFlag: Int?, errMsg: String?) {
                    uploadEnd = isSuccess to errMsg
                }
            }
        )
        BackendRule.awaitOnMain { uploadEnd != null }

        assertEquals(true, uploadEnd!!.first)
        val upload = backend.server.uploads().single()
        assertEquals("/api/common_bll/v1/external/all_log/action/upload", upload.path)
        assertTrue(String(upload.content).contains("Acc: boost started for game 1001"))
        assertEquals("application", upload.fields["log_type"])
        assertEquals("token-1", upload.headers["login-credential"])
    }
}
