package app.selvanor

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.tool.AssistLineActions
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.widget.LoopLayoutManager
import com.melbezo.mobile.acclerater.widget.ToolVipGuidePopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** A game's tool rows on the boost list, for a signed-in user without membership. */
@RunWith(RobolectricTestRunner::class)
class GameAccToolRowsTest {

    private fun tool(type: String, title: String, payLimit: String) = Gson().fromJson(
        """{"title":"$title","tool_model_type":"$type","login_limit":"1","pay_limit":"$payLimit","enable":"1"}""",
        GameToolsBean.ItemTool.ToolModel::class.java
    )

    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The switch of the row named [title]. */
    private fun switchOf(list: RecyclerView, title: String): View {
        var row = find(list, title)!!
        while (row.findViewById<View>(R.id.toolSwitchBtnLyt) == null) row = row.parent as View
        return row.findViewById(R.id.toolSwitchBtnLyt)
    }

    @Test
    fun aFreeToolOpensItsFloatAndAToolForMembersShowsTheVipGuide() {
        UserManager.saveUser("u-1", "a@b.example", "token-1", "Ann", null, syncAccount = false)
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = GameAccAdapter()
        list.adapter = adapter
        activity.setContentView(list)
        val game = GameListBean.Game(game_id = 7, cn_name = "Game")
        game.mGameToolsList = listOf(tool("game_assist_lines_tool", "Lines", "0"), tool("aion_dps_tool", "DPS", "1"))
        adapter.setList(listOf(game))
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)

        switchOf(list, "Lines").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AssistLineActions.getInstance().isAssistLinesShowing(7))

        switchOf(list, "DPS").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(find(activity.window.decorView, activity.getString(R.string.subscribe_toolset_12000)) != null ||
            (activity.window.decorView as ViewGroup).let { d -> (0 until d.childCount).any { d.getChildAt(it) is ToolVipGuidePopup } })
        assertFalse(cyvilin.CyviLinFloatHelper.getInstance().isShowing(7))
        AssistLineActions.getInstance().disableAssistLines(7)
    }

    @Test
    fun theLoopingIconRowFillsALongScrollStepWithTheNextIconsAndEmptiesWithItsList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LoopLayoutManager(RecyclerView.HORIZONTAL)
        var count = 5
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(activity).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 350, 100)
        val positions = { (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) } }

        list.scrollBy(160, 0)
        assertEquals(listOf(1, 2, 3, 4, 0), positions())
        assertTrue(list.getChildAt(list.childCount - 1).right >= 350)

        count = 0
        list.adapter!!.notifyDataSetChanged()
        list.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 350, 100)
        assertEquals(0, list.childCount)
        list.scrollBy(100, 0)
    }
}
