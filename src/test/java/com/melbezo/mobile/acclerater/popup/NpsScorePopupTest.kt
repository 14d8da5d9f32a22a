/*
 * Finds the NPS popup entry in CodeTestActivity's action list, rates two stars with a comment and
 * submits. It then waits until the BackendRule server has recorded the score and the thanks popup
 * is attached to the decor view. The class rule runs one server for the whole class. The test
 * counts scores() before the submit, so earlier entries don't affect the result.
 */
package com.melbezo.mobile.acclerater.popup

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.v.CodeTestActivity
import com.melbezo.mobile.acclerater.widget.StarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The NPS popup (opened from the developer page): a score and comment go to the server, then the thanks popup shows. */
@RunWith(RobolectricTestRunner::class)
class NpsScorePopupTest {

    companion object {
        /**
         * The rule is a static class rule, so the server starts once before the class and stops
         * after it.
         */
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun scoreIsSentAndThanked() {
        val activity = Robolectric.buildActivity(CodeTestActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listV)
        // The search text filters the action list so that the NPS popup entry becomes its first
        // child.
        activity.findViewById<EditText>(R.id.searchFuncEt).setText("Nps评分弹窗")
        shadowOf(Looper.getMainLooper()).idle()
        // Both specs are 0, that is UNSPECIFIED, so the list sizes itself. The layout pass then
        // creates the child rows that are clicked below.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        list.getChildAt(0).findViewById<TextView>(R.id.textTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val decor = activity.window.decorView
        // The star at index 1 gives score 2, as the sent request shows below.
        decor.findViewById<StarLayout>(R.id.starGradeV).getChildAt(1).performClick()
        decor.findViewById<EditText>(R.id.commentE).setText("lags at night")
        // Counting before the submit makes the wait end on this submission's entry.
        val before = backend.server.scores().size
        decor.findViewById<TextView>(R.id.submitT).performClick()

        // The request is answered on a worker thread. awaitOnMain keeps idling the main looper
        // until the server holds one more score.
        BackendRule.awaitOnMain { backend.server.scores().size > before }
        val sent = backend.server.scores().last()
        assertEquals(2, sent.get("score").asInt)
        // The popup sends "NPS" as selected_server.
        assertEquals("NPS", sent.get("selected_server").asString)
        assertEquals("lags at night", sent.get("content").asString)
        // The thanks popup is added as a direct child of the decor view once the response reaches
        // the main thread.
        BackendRule.awaitOnMain { (decor as ViewGroup).children.any { it is NpsSuccessBottomPopup } }
        val thanks = (decor as ViewGroup).children.filterIsInstance<NpsSuccessBottomPopup>().first()
        // The thanks popup shows its later button, and its submit button carries the string the
        // assertion below names.
        assertTrue(thanks.findViewById<TextView>(R.id.laterT).isShown)
        assertEquals(activity.getString(R.string.nps_success_jump_discord),
            thanks.findViewById<TextView>(R.id.submitT).text.toString())
    }
}
