package com.melbezo.mobile.acclerater.v

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.ui.binding.SettingsFuncItemBinding
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.viewmodel.LoginViewModel
import com.melbezo.mobile.acclerater.viewmodel.RegisterViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.melbezo.mobile.acclerater.vm.RegisterViewModel as SetPwdViewModel
import com.qy.log.recorder.QyLogRecorder
import com.qy.log.recorder.QyLogUtilsTool

/** The account jobs through the sign-in page's view models and UserManager, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Before
    fun signedOut() = UserManager.logout()

    /** The code page (email, captcha, code) then the password page, as RegisterActivity and SetPwdActivity join them. */
    private fun codeAndPassword(email: String, password: String, reset: Boolean) {
        val codePage = RegisterViewModel()
        codePage.setResetPwdPage(reset)
        codePage.onEmailChanged(email)
        codePage.sendVerificationCode()
        val purpose = if (reset) "reset" else "register"
        BackendRule.awaitOnMain { backend.server.account.lastCode(purpose, email) != null }
        codePage.onVerificationCodeChanged(backend.server.account.lastCode(purpose, email)!!)
        if (!reset) codePage.toggleAgreePolicy()
        codePage.submit()
        BackendRule.awaitOnMain { codePage.registerResultLive.value != null }

        val pwdPage = SetPwdViewModel()
        pwdPage.setRegisterParams(codePage.registerResultLive.value!!)
        pwdPage.setPassword(password)
        pwdPage.submit()
        BackendRule.awaitOnMain { UserManager.isLoggedIn() }
    }

    private fun signIn(viewModel: LoginViewModel, email: String, password: String) {
        viewModel.setInputText2(email)
        viewModel.setPassword2(password)
        viewModel.submitLogin()
        BackendRule.awaitOnMain { UserManager.isLoggedIn() }
    }

    @Test
    fun signUpByEmailLandsSignedInOnTheMainScreen() {
        val login = Robolectric.buildActivity(QuickLoginActivity::class.java).setup().get()
        codeAndPassword("signup@example.com", "secret12", reset = false)

        assertEquals("signup@example.com", UserManager.email)
        BackendRule.awaitOnMain { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInWithThePassword() {
        codeAndPassword("member@example.com", "secret12", reset = false)
        UserManager.logout()

        val login = Robolectric.buildActivity(QuickLoginActivity::class.java).setup().get()
        signIn(login.viewModel, "member@example.com", "secret12")
        assertEquals("member@example.com", UserManager.name)
        BackendRule.awaitOnMain { login.isFinishing }
    }

    @Test
    fun signUpByPhoneWithTheAreaCodeAndTheSmsCode() {
        val codePage = RegisterViewModel()
        codePage.switchInputType(2)
        codePage.onAreaCodeChanged("7")
        codePage.onEmailChanged("9161234567")
        codePage.sendVerificationCode()
        BackendRule.awaitOnMain { backend.server.account.lastCode("register", "+7-9161234567") != null }
        codePage.onVerificationCodeChanged(backend.server.account.lastCode("register", "+7-9161234567")!!)
        codePage.toggleAgreePolicy()
        codePage.submit()
        BackendRule.awaitOnMain { codePage.registerResultLive.value != null }

        val pwdPage = SetPwdViewModel()
        pwdPage.setRegisterParams(codePage.registerResultLive.value!!)
        pwdPage.setPassword("secret12")
        pwdPage.submit()
        BackendRule.awaitOnMain { UserManager.isLoggedIn() }
        assertEquals("+7-9161234567", UserManager.phone)
    }

    @Test
    fun aGoogleSignInTheServerCannotCheckShowsLoginFailed() {
        LoginViewModel().loginByGoogle("google-id-token")
        // an earlier test's sign-up toast may still land; the wait is for this sign-in's own
        BackendRule.awaitOnMain { shownToastText() == AppServiceManager.getStringRes(R.string.login_fail) }
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun aVkSignInTheServerCannotCheckShowsLoginFailed() {
        LoginViewModel().loginByVk("vk-access-token")
        // an earlier test's sign-up toast may still land; the wait is for this sign-in's own
        BackendRule.awaitOnMain { shownToastText() == AppServiceManager.getStringRes(R.string.login_fail) }
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun guestSignIn() {
        var result: Boolean? = null
        UserManager.guestLogin { result = it }
        BackendRule.awaitOnMain { result != null }
        assertTrue(result!!)
        assertTrue(UserManager.isLoggedIn())
    }

    @Test
    fun aResetPasswordSignsInAndTheNewOneSignsInAgain() {
        codeAndPassword("forgot@example.com", "oldpass12", reset = false)
        UserManager.logout()

        codeAndPassword("forgot@example.com", "newpass12", reset = true)
        assertEquals("forgot@example.com", UserManager.email)
        UserManager.logout()
        signIn(LoginViewModel(), "forgot@example.com", "newpass12")
    }

    @Test
    fun settingShowsTheAccountAndLogoutClearsTheSession() {
        codeAndPassword("setting@example.com", "secret12", reset = false)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("setting@example.com", setting.binding.tvAccount.text.toString())
        assertEquals(View.VISIBLE, setting.binding.logoutBtn.visibility)

        setting.binding.logoutBtn.performClick()
        BackendRule.awaitOnMain { !UserManager.isLoggedIn() }
        assertNull(UserManager.token)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun thePasswordPageFieldTakesTypedText() {
        val page = Robolectric.buildActivity(SetPwdActivity::class.java).setup().get()
        assertTrue(page.binding.pwdInputLyt.mBinding.inputText.onCheckIsTextEditor())
    }

    @Test
    fun settingChangePasswordOpensTheResetPage() {
        codeAndPassword("change@example.com", "secret12", reset = false)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val items = setting.binding.itemMainLy
        val change = (0 until items.childCount).map { SettingsFuncItemBinding.bind(items.getChildAt(it)) }
            .first { it.nameTv.text.toString() == setting.getString(R.string.setting_change_password) }
        change.itemLy.performClick()
        val next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isResetPwd", false))
    }

    @Test
    fun aLogUploadFromSettingsShowsItsResultAndClosesTheLoadingDialog() {
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        BackendRule.awaitOnMain { signedIn != null }
        QyLogRecorder.getInstance().appendSelfLog("boost started for game 1001", "Acc")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val items = setting.binding.itemMainLy
        (0 until items.childCount).map { SettingsFuncItemBinding.bind(items.getChildAt(it)) }
            .first { it.nameTv.text.toString() == setting.getString(R.string.setting_log_file_post) }.itemLy.performClick()
        val decor = setting.window.decorView as ViewGroup
        fun dialogs() = decor.children.filterIsInstance<CommonDialog>().map { it.findViewById<TextView>(R.id.commonDialogContent).text.toString() }
        decor.children.filterIsInstance<CommonDialog>().single().findViewById<TextView>(R.id.commonDialogLeft).performClick()

        BackendRule.awaitOnMain { setting.getString(R.string.log_uploaded_success_12000) in dialogs() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val upload = backend.server.uploads().last()
        assertEquals("/api/common_bll/v1/external/all_log/action/upload", upload.path)
        assertTrue(String(upload.content).contains("Acc: boost started for game 1001"))
        assertEquals("application", upload.fields["log_type"])
        assertEquals(UserManager.token, upload.headers["login-credential"])
    }

    @Test
    fun aLogUploadThatCanTakeNoFileStillEnds() {
        QyLogRecorder.getInstance().appendSelfLog("boost started for game 1002", "Acc")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // a folder left where the file's upload copy goes, so the file cannot be moved there
        java.io.File(app.getExternalFilesDir(null) ?: app.filesDir, "LogSdk/commit_self_log_0.txt").mkdirs()
        var endFlag: Int? = null
        QyLogRecorder.getInstance().commitSelfLog(false, false, onCommitCallback = object : QyLogRecorder.OnLogUploadEventCallback {
            override fun onLogUploadStart(hintMsg: String?) {}
            override fun onLogUploadEnd(isSuccess: Boolean, curUploadNum: Int, sumUploadNum: Int, errFlag: Int?, errMsg: String?) {
                endFlag = errFlag
            }
        })
        BackendRule.awaitOnMain { endFlag != null }
        assertEquals(1, endFlag)
    }

    @Test
    fun anUploadedLogFileKeepsItsExactBytes() {
        var uploaded: Boolean? = null
        QyLogUtilsTool.getInstance().doUpload(false, "http://127.0.0.1:18089/api/common_bll/v1/external/all_log/action/upload",
            "self_log_0.txt", "Acc: boost started\n".toByteArray()) { ok, _, _ -> uploaded = ok }
        BackendRule.awaitOnMain { uploaded != null }
        assertEquals("Acc: boost started\n", String(backend.server.uploads().last().content))
    }

    @Test
    fun aWrongCodeIsDroppedAndAnEmptyPasswordShowsTheLengthRule() {
        val codePage = RegisterViewModel()
        codePage.onEmailChanged("wrong.code@example.com")
        codePage.sendVerificationCode()
        BackendRule.awaitOnMain { shownToastText() == AppServiceManager.getStringRes(R.string.sent_successfully) }
        val code = backend.server.account.lastCode("register", "wrong.code@example.com")!!
        codePage.onVerificationCodeChanged(if (code == "000000") "111111" else "000000")
        codePage.toggleAgreePolicy()
        codePage.submit()
        BackendRule.awaitOnMain { codePage.currentInputLive.value!!.verificationCode == null }
        assertNull(codePage.registerResultLive.value)
        assertEquals("wrong or expired verification code", shownToastText())

        val pwdPage = SetPwdViewModel()
        pwdPage.submit()
        assertEquals(AppServiceManager.getStringRes(R.string.invalid_pwd_length_tips), pwdPage.errorMessage.value)
        assertFalse(UserManager.isLoggedIn())
    }
}
