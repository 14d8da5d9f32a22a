/*
 * Drives the rating popup from AppStarTools.showAppStarDialog in a plain FragmentActivity and
 * checks where each score leads, against the backend that BackendRule starts once for the whole
 * class. A two-star rating opens the feedback form, and its chosen tag and score reach the
 * server's score list. A four-star rating's next button starts a view intent for the app's store
 * page and also sends the score. Each test counts the scores before rating, so a score stored by
 * the other test on the shared server cannot satisfy its wait.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AppStarTools
import com.melbezo.mobile.acclerater.tool.AppStarTools.FeedbackTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rating popup: few stars lead to the feedback form sent to the server, many to the store page. */
@RunWith(RobolectricTestRunner::class)
class AppStarPopupTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    /**
     * Opens the dialog and idles so it is laid out. It then clicks the star child at index stars -
     * 1 (two stars clicks child 1) and lets 500 ms of looper time pass so the popup can react to
     * the rating.
     */
    private fun rate(stars: Int): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AppStarTools.showAppStarDialog(activity, 1) {}
        shadowOf(Looper.getMainLooper()).idle()
        val starLayout = activity.window.decorView.findViewById<StarLayout>(R.id.starLayout)
        starLayout.getChildAt(stars - 1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }

    @Test
    fun twoStarsLeadToTheFeedbackFormSentToTheServer() {
        val before = backend.server.scores().size
        val activity = rate(2)
        val decor = activity.window.decorView
        val tags = decor.findViewById<ViewGroup>(R.id.feedbackGroup)
        (0 until tags.childCount).map { tags.getChildAt(it) }
            .first { it.tag == FeedbackTag.Stable }.performClick()
        decor.findViewById<View>(R.id.btnSubmit).performClick()

        // The score reaches the server some time after the click, so the test waits until the
        // server holds one more score than before.
        BackendRule.awaitOnMain { backend.server.scores().size > before }
        val sent = backend.server.scores().last()
        assertEquals(2, sent.get("score").asInt)
        // The chosen tag's text must appear somewhere in the sent score, not just the number.
        assertTrue(sent.toString().contains(activity.getString(R.string.feedback_stable_12400)))
    }

    @Test
    fun fourStarsLeadToTheStorePage() {
        val before = backend.server.scores().size
        val activity = rate(4)
        activity.window.decorView.findViewById<View>(R.id.btnNext).performClick()

        // nextStartedActivity is the intent the activity launched, taken from Robolectric's record
        // of started activities.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", store.dataString)
        BackendRule.awaitOnMain { backend.server.scores().size > before }
        assertEquals(4, backend.server.scores().last().get("score").asInt)
    }
}
