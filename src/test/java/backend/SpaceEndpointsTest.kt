package backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melbezo.mobile.acclerater.model.SelvaNorDetailBean
import com.melbezo.mobile.acclerater.model.SpaceGoogleSuiteConfigModel
import com.melbezo.mobile.acclerater.playerassistant.tools.SelvaNorManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class SpaceEndpointsTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        com.tencent.mmkv.MMKV.initialize(org.robolectric.RuntimeEnvironment.getApplication())
        server = BackendServer.start(0, Paths.get(BackendServer.DEFAULT_DATA_FILE))
    }

    @After
    fun tearDown() = server.stop()

    private fun data(path: String, form: String? = null): com.google.gson.JsonElement {
        val c = URL("http://127.0.0.1:${server.port()}$path").openConnection() as HttpURLConnection
        if (form != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(form.toByteArray()) }
        }
        val envelope = JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
        assertEquals(0, envelope["status"].asInt)
        return envelope["data"]
    }

    // The hook switch's job: pre-check lists the game's tools, the detail names the zips, and the
    // files download with progress and pass the md5 check
    @Test
    fun hookFilesOfASpaceGameDownloadAndVerify() {
        val preCheck = JsonParser.parseString(data("/api/common_bll/v2/game_hook/pre_check", "game_ids=2001,2002").asString).asJsonObject
        val confs = preCheck.getAsJsonArray("hook_conf_data")
        assertEquals(1, confs.size())
        assertEquals(2001, confs[0].asJsonObject["game_id"].asInt)

        val detail = Gson().fromJson(data("/api/common_bll/v1/game_hook/detail?game_id=2001").asString, SelvaNorDetailBean::class.java)
        val manager = SelvaNorManager.getInstance()
        manager.clearFiles(2001)
        val progress = mutableListOf<Float>()
        var end: String? = null
        manager.downloadHookFiles(2001, detail.hook_file_data!!.file_address!!, detail.trans_file_data?.file_address,
            (detail.hook_file_data?.file_size ?: 0) + (detail.trans_file_data?.file_size ?: 0),
            onDownloadStart = {}, onProgress = { _, p, _, _, _ -> progress.add(p) },
            onDownloadCompleted = { end = "completed" }, onDownloadError = { end = "error" }, onDownloadCanceled = { end = "canceled" })
        BackendRule.awaitOnMain { end != null }
        assertEquals("completed", end)
        assertTrue(manager.verifyZipFile(manager.getHookZipFile(2001).path, detail.hook_file_data?.file_md5))
        assertTrue(manager.verifyZipFile(manager.getResourceZipFile(2001).path, detail.trans_file_data?.file_md5))
    }

    @Test
    fun spaceListSuiteAndDictionary() {
        val games = data("/api/common_bll/v1/game/virtual_space/list").asJsonObject.getAsJsonArray("game_list")
        assertEquals("com.example.islandquest", games[0].asJsonObject["app_name"].asString)

        val suite = Gson().fromJson(data("/api/common_bll/v1/virtual_space/plugin_config"), SpaceGoogleSuiteConfigModel::class.java)
        assertEquals(listOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending"), suite.data?.map { it.package_name })

        val dict = JsonParser.parseString(data("/api/translate_bff/v1/vocabulary_url?game_id=2001&target_lan=en").asString).asJsonObject
        val c = URL(dict["url"].asString).openConnection() as HttpURLConnection
        assertEquals(200, c.responseCode)
        assertNotNull(dict["update_time"].asString)
    }
}
