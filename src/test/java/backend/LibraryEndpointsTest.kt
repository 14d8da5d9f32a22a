package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melbezo.mobile.acclerater.model.DownloadDetailsResponseBean
import com.melbezo.mobile.acclerater.model.GamePackAgeListBean
import com.melbezo.mobile.acclerater.model.SearchCdkResultModel
import com.melbezo.mobile.acclerater.tool.CipherHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Paths

/** Under Robolectric: the app's CipherHelper needs the "BC" provider Android has. */
@RunWith(RobolectricTestRunner::class)
class LibraryEndpointsTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0, Paths.get(BackendServer.DEFAULT_DATA_FILE))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun get(path: String): ByteArray {
        val c = URL("http://127.0.0.1:${server.port()}$path").openConnection() as HttpURLConnection
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).use { it.readBytes() }
    }

    private fun envelope(path: String): JsonObject = JsonParser.parseString(String(get(path))).asJsonObject

    @Test
    fun tagsListTheirGamesInTheAppsFormAndPage() {
        val first = envelope("${LibraryEndpoints.BY_TAG}?tag_id=-1").getAsJsonObject("data").getAsJsonArray("tag_list")
        assertEquals(listOf("MOBA", "Racing", "Strategy"), first.map { it.asJsonObject.get("tag_name").asString })
        val moba = first[0].asJsonObject
        assertEquals(1, moba.get("is_selected").asInt)
        val game = moba.getAsJsonArray("selected_tag_games")[0].asJsonObject
        assertEquals("Sky Arena", game.get("en_name").asString)
        assertEquals("com.example.skyarena", game.get("app_name").asString)
        assertEquals(listOf(11, 12), game.getAsJsonArray("zone_info").map { it.asJsonObject.get("zone_id").asInt })

        val racingPage2 = envelope("${LibraryEndpoints.BY_TAG}?tag_id=2&page=2&page_size=1")
            .getAsJsonObject("data").getAsJsonArray("tag_list")[1].asJsonObject
        assertEquals(0, racingPage2.getAsJsonArray("selected_tag_games").size())
        assertEquals(1, racingPage2.get("total_page").asInt)

        assertNotEquals(0, envelope("${LibraryEndpoints.BY_TAG}?tag_id=9").get("status").asInt)
    }

    @Test
    fun searchFindsAGameByKeywordInTheAppsFormAndNothingForAnUnknownOne() {
        val search = "/api/common_bll/v1/games/mobile_game_list/search/by_keyword"
        val found = envelope("$search?keyword=racer&app_type=android").getAsJsonObject("data").getAsJsonArray("games")
        assertEquals(listOf("Street Racer"), found.map { it.asJsonObject.get("en_name").asString })
        assertEquals(0, envelope("$search?keyword=zzzz").getAsJsonObject("data").getAsJsonArray("games").size())

        val byIds = envelope("/api/common_bll/v1/games/mobile_game_list?selected_game_ids=1003")
            .getAsJsonObject("data").getAsJsonArray("games")
        assertEquals("com.example.castletactics", byIds.single().asJsonObject.get("app_name").asString)
        val detail = envelope("/api/common_bll/v1/games/mobile_game_list/1001/detail")
            .getAsJsonObject("data").getAsJsonObject("data")
        assertEquals("Sky Arena", detail.get("en_name").asString)

        val packages = Gson().fromJson(envelope(LibraryEndpoints.PACKAGES).getAsJsonObject("data"), GamePackAgeListBean::class.java)
        assertEquals(listOf("com.example.skyarena", "com.example.streetracer", "com.example.castletactics"),
            packages.game_package_list!!.map { it.package_name })
    }

    @Test
    fun downloadDetailAddressDecodesToTheGameFile() {
        val data = envelope("${LibraryEndpoints.DOWNLOAD_DETAIL}1002?method=AES-ECB").getAsJsonObject("data")
        val detail = Gson().fromJson(data, DownloadDetailsResponseBean::class.java).download_detail!!
        // decoded the way DownloadDetailCallback does it
        val url = CipherHelper.instance.decode(detail.game_id.toString(), detail.download_addr)
        assertEquals("http://127.0.0.1:${server.library.filePort()}/files/game/1002.apk", url)
        assertArrayEquals(LibraryEndpoints.gameFileBytes(1002, "com.example.streetracer"), URL(url).readBytes())
        assertEquals(false, detail.isNeedShowPopup())

        assertNotEquals(0, envelope("${LibraryEndpoints.DOWNLOAD_DETAIL}4242").get("status").asInt)
    }

    @Test
    fun cdkSearchFindsOnlyCatalogueCodes() {
        val found = envelope("${LibraryEndpoints.CDK_SEARCH}?cdk_key=LIBRARY-TEST-1&product=melbezo")
        val awards = Gson().fromJson(found.getAsJsonObject("data"), SearchCdkResultModel::class.java).award_list!!
        assertEquals("Game tools badge", awards.single().award_name)
        assertNotEquals(0, envelope("${LibraryEndpoints.CDK_SEARCH}?cdk_key=NOPE").get("status").asInt)
    }
}
