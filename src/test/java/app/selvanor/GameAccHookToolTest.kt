/*
 * Shows that GameAccAdapter renders the hook translation tool's row next to another tool once the
 * virtual space is enabled. MainBoostViewModel.initData loads the space flag from the shared
 * backend, and the test waits for it to turn true before building the list. The game carries two
 * tools parsed from JSON with both limits at "0". The list is laid out at a fixed size and its
 * visible texts are checked for both titles.
 */
package app.selvanor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendRule
import com.google.gson.Gson
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.viewmodel.MainBoostViewModel
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A space game's hook translation tool on the boost list, once the server has opened the space. */
@RunWith(RobolectricTestRunner::class)
class GameAccHookToolTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /**
     * Parses a ToolModel from JSON in which every field, numbers included, is a string, with
     * login_limit and pay_limit "0" and enable "1".
     */
    private fun tool(type: String, title: String) = Gson().fromJson(
        """{"title":"$title","tool_model_type":"$type","login_limit":"0","pay_limit":"0","enable":"1"}""",
        GameToolsBean.ItemTool.ToolModel::class.java
    )

    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theHookToolRowShowsBesideTheOtherTools() {
        val boost = MainBoostViewModel()
        boost.initData()
        // The rows are bound only after the space flag has turned true.
        BackendRule.awaitOnMain { boost.virtualSpaceEnabled.value == true }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = GameAccAdapter()
        list.adapter = adapter
        activity.setContentView(list)
        val game = GameListBean.Game(game_id = 2001, cn_name = "Island Quest")
        game.mGameToolsList = listOf(tool("game_hook_translation_tool", "Hook"), tool("game_assist_lines_tool", "Lines"))
        adapter.setList(listOf(game))
        shadowOf(Looper.getMainLooper()).idle()
        // Laying out at 1080 by 4000 makes the list create its rows, so their texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)

        val texts = shownTexts(list)
        // Comparing a list of booleans shows which title is missing, and the message prints every
        // visible text.
        assertEquals(texts.toString(), listOf(true, true), listOf("Hook", "Lines").map { it in texts })
    }
}
