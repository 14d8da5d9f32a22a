/*
 * Drives the floating assist-lines tool of game 7 through EasyFloat windows found by their tags
 * (HOME, ADD, EDIT), first adding a line group. It then edits the group's first line, setting a
 * width and a colour, closes the tool and reopens it. Finally it checks that both the editor and
 * the line drawn on screen keep the edit. Every click that opens a float is followed by an idle of
 * the main looper, because the float views only appear once posted work has run. AssistLineActions
 * is a singleton, so every enableAssistLines(7) is paired with disableAssistLines(7) before the
 * next one.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.os.Looper
import android.view.View
import app.ui.binding.EllipseLayoutBinding
import app.ui.binding.FloatGameAssistLinesEditBinding
import app.ui.binding.GameAssistLineColorItemBinding
import app.ui.binding.GameAssistLineItemBinding
import app.ui.binding.GameAssistLineRenameBinding
import app.ui.binding.RollListBinding
import com.blankj.utilcode.util.SizeUtils
import com.lzf.easyfloat.EasyFloat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Assist lines: a line set in the editor keeps its width and colour, on screen and in the editor, after the tool is closed and opened again. */
@RunWith(RobolectricTestRunner::class)
class AssistLinesEditTest {
    /**
     * A single shared instance, so state set in one open is what the next open reads back.
     */
    private val lines = AssistLineActions.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the tool of game 7 and the editor of its first group; returns the editor. */
    private fun openEditor(activity: Activity): FloatGameAssistLinesEditBinding {
        lines.enableAssistLines(activity, 7, "Game") {}
        idle()
        val home = RollListBinding.bind(EasyFloat.getFloatView("ASSIST_LINES_FLOAT_TAG_HOME_7")!!)
        // The float is not laid out by a real window, so the list is measured (at most 1080 by
        // 1920) and laid out by hand; without this step getChildAt(0) would have no row to return.
        home.root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        home.root.layout(0, 0, home.root.measuredWidth, home.root.measuredHeight)
        GameAssistLineItemBinding.bind(home.listView.getChildAt(0)).editText.performClick()
        idle()
        return FloatGameAssistLinesEditBinding.bind(EasyFloat.getFloatView("ASSIST_LINES_FLOAT_TAG_EDIT_7")!!)
    }

    @Test
    fun aLineEditedInTheEditorComesBackAfterTheToolIsReopened() {
        // Overlay permission is granted before any enable, since the tool's windows are drawn over
        // other apps.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        lines.enableAssistLines(activity, 7, "Game") {}
        idle()
        val home = RollListBinding.bind(EasyFloat.getFloatView("ASSIST_LINES_FLOAT_TAG_HOME_7")!!)
        val adapter = home.listView.adapter as AssistLinesAdapter
        // The footer's first child opens the ADD float; saving there creates the group whose first
        // row openEditor later clicks.
        adapter.footerLayout!!.getChildAt(0).performClick()
        GameAssistLineRenameBinding.bind(EasyFloat.getFloatView("ASSIST_LINES_FLOAT_TAG_ADD_7")!!).saveBtn.performClick()
        lines.disableAssistLines(7)

        var editor = openEditor(activity)
        editor.startSetButton.performClick()
        // Progress 50 is read back later as the width text "60" and as 60dp on the drawn line, so
        // the shown width is not the raw seek bar value.
        editor.widthSeekBar.progress = 50
        // Picks the second colour; after reopening, index 1 must be the only one with its selected
        // mark visible.
        editor.lineColorLayout.getChildAt(1).performClick()
        editor.closeIcon.performClick()
        lines.disableAssistLines(7)

        editor = openEditor(activity)
        assertEquals("60", editor.widthText.text.toString())
        // Maps each colour item to whether its selected mark shows, so indexOf(true) gives the
        // chosen index.
        val colours = (0 until editor.lineColorLayout.childCount).map {
            GameAssistLineColorItemBinding.bind(editor.lineColorLayout.getChildAt(it)).selectedIv.visibility == View.VISIBLE
        }
        assertEquals(1, colours.indexOf(true))
        // The helper config of game 7 holds the view actually drawn, so the edit is checked on
        // screen as well as in the editor; dp2px turns the expected 60dp into pixels for the
        // comparison.
        val drawn = EllipseLayoutBinding.bind(AssistLineActions.getHelperConfigMapOf(lines)[7]!!.linesView!!).ellipseView1
        assertEquals(SizeUtils.dp2px(60f), drawn.layoutParams.width)
        lines.disableAssistLines(7)
    }
}
