/*
 * Finds the hook-update popup in CodeTestActivity's action list and opens it. The test checks the
 * popup's progress text, then posts a PlayerAssistantUpdatingEvent on the default EventBus and
 * checks the text again. The event carries a Game whose HookConfData holds the download progress,
 * and the popup renders that progress with a speed into progressTv.
 */
package com.melbezo.mobile.acclerater.popup

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.PlayerAssistantUpdatingEvent
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean
import com.melbezo.mobile.acclerater.v.CodeTestActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The hook-update progress popup, opened from the developer page, follows the progress events of its game. */
@RunWith(RobolectricTestRunner::class)
class PlayerAssistantUpdatingPopupTest {

    @Test
    fun thePopupShowsTheProgressItsGameReports() {
        val activity = Robolectric.buildActivity(CodeTestActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.searchFuncEt).setText("玩家助手更新弹窗")
        shadowOf(Looper.getMainLooper()).idle()
        val actions = activity.findViewById<RecyclerView>(R.id.listV)
        // Exact 1080 × 4000 specs lay out a list tall enough for its rows to exist as children
        // before the click.
        actions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        actions.layout(0, 0, 1080, 4000)
        actions.getChildAt(0).findViewById<TextView>(R.id.textTv).performClick()
        // idleFor moves the main looper clock 500 ms ahead, so work the click scheduled with a
        // delay also runs before the popup is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val text = activity.window.decorView.findViewById<TextView>(R.id.progressTv)
        // Before any event arrives, the popup shows 0% at 0.00KB/s.
        assertEquals("Downloading 0% (0.00KB/s)", text.text.toString())

        val progress = GameListBean.Game()
        // All nine fields are null; only downloadProgress is set on the bean.
        progress.selvaNorConfigBean = GameListHookConfigBean.HookConfData(null, null, null, null, null, null, null, null, null)
            .apply { downloadProgress = 40.7f }
        EventBus.getDefault().post(PlayerAssistantUpdatingEvent(progress))
        shadowOf(Looper.getMainLooper()).idle()
        // 40.7 shows as 40%, because the fraction is dropped rather than rounded, and the speed
        // stays 0.00KB/s.
        assertEquals("Downloading 40% (0.00KB/s)", text.text.toString())
    }
}
