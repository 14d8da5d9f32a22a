/*
 * Types into SearchActivity's search box against the BackendRule backend and checks what comes
 * back. A keyword can return a game list or an empty result with the footer, and a code sent with
 * the search button returns an award popup. Typed keywords are searched only after the input
 * settles, so the tests move the main looper past that delay before polling. A code goes through
 * the button instead and is added to the view model's search history.
 */
package com.melbezo.mobile.acclerater.v

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.selvanor.GameLibraryAdapter
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A catalogue keyword lists its game; one the catalogue does not hold opens the results with the "tell us" footer; a submitted CDK code shows its awards. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun unknownKeywordShowsTheTellUsFooter() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val adapter = activity.binding.recyclerView.adapter as GameLibraryAdapter
        activity.binding.titleBar.searchInput.setText("no such game")
        // the keyword is searched once it has stayed unchanged for 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The footer is added only once the empty answer arrives, so waiting on it also covers the
        // round trip to the backend.
        BackendRule.awaitOnMain { adapter.footerLayoutCount == 1 }
        assertEquals(View.VISIBLE, activity.binding.relList.visibility)
        // Zero rows plus one footer is the no-match state.
        assertEquals(0, adapter.data.size)
    }

    @Test
    fun keywordFindsTheCatalogueGame() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val adapter = activity.binding.recyclerView.adapter as GameLibraryAdapter
        activity.binding.titleBar.searchInput.setText("racer")
        // 600 ms clears the 500 ms quiet period with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        BackendRule.awaitOnMain { adapter.data.isNotEmpty() }
        assertEquals(listOf("Street Racer"), adapter.data.map { (it as GameListBean.Game).en_name })
        // A keyword with hits adds no footer.
        assertEquals(0, adapter.footerLayoutCount)
    }

    @Test
    fun submittedCdkCodeIsKeptInHistoryAndShowsItsAwards() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity.binding.titleBar.searchInput.setText("LIBRARY-TEST-1")
        // The code is sent with the button rather than by waiting out the typing delay.
        activity.binding.titleBar.searchButton.performClick()
        // rewardTv exists only once the popup with the code's awards is shown, so this waits for
        // it to appear.
        BackendRule.awaitOnMain { activity.window.decorView.findViewById<TextView>(R.id.rewardTv) != null }
        assertEquals("Game tools badge", activity.window.decorView.findViewById<TextView>(R.id.rewardTv).text.toString())
        // first() is the newest entry, given the newest-first order that SearchHistoryTest checks.
        assertEquals("LIBRARY-TEST-1", activity.viewModel.searchHistoryLiveData.value?.first())
    }
}
