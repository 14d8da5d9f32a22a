/*
 * Binds rows of AccelerateAdditionalAdapter in a real RecyclerView and flips each row's switch to
 * see what the adapter saves through AppServiceManager. The adapter is built with a game id: the
 * auto-launch setting is kept per game id, while dual channel is read as one setting for the whole
 * app. MMKV is initialized before each test so the settings store is ready before any row binds.
 */
package app.selvanor

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.SettingItemBinding
import com.melbezo.mobile.acclerater.model.AccelerateAdditionalBean
import com.melbezo.mobile.acclerater.model.AccelerateAdditionalBean.AdditionalType
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccelerateAdditionalAdapterTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    /**
     * The holder is created and bound by hand instead of waiting for a layout pass; the
     * RecyclerView only gives inflation a parent and a context.
     */
    private fun bindRow(adapter: AccelerateAdditionalAdapter, bean: AccelerateAdditionalBean): SettingItemBinding {
        adapter.setList(listOf(bean))
        val parent = RecyclerView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        parent.layoutManager = LinearLayoutManager(parent.context)
        parent.adapter = adapter
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        return SettingItemBinding.bind(holder.itemView)
    }

    @Test
    fun dualChannelSwitchStaysOffWhileTheGuardRefuses() {
        // A click guard that returns false refuses every change.
        val adapter = AccelerateAdditionalAdapter(7).apply { setClickGuard { false } }
        val row = bindRow(adapter, AccelerateAdditionalBean(AdditionalType.DualChannel, "Dual channel"))
        assertFalse(row.operationSb.isChecked)

        // Setting isChecked fires the switch's change listener, which the guard refuses, so the
        // switch goes back to off.
        row.operationSb.isChecked = true

        assertFalse(row.operationSb.isChecked)
        // Dual channel also stays disabled in the stored setting.
        assertFalse(AppServiceManager.isDualChannelEnabled())
    }

    @Test
    fun autoLaunchSwitchIsKeptPerGame() {
        val row = bindRow(AccelerateAdditionalAdapter(7), AccelerateAdditionalBean(AdditionalType.AutoLaunchGame, "Auto launch"))
        // Auto launch shows as on for a game with no stored value.
        assertTrue(row.operationSb.isChecked)

        row.operationSb.isChecked = false

        // Turning it off for game 7 leaves game 8 at its default of on.
        assertFalse(AppServiceManager.isAutoOpenEnabled(7))
        assertTrue(AppServiceManager.isAutoOpenEnabled(8))
    }

    @Test
    fun switchRowReboundAsDualChannelLeavesTheAutoLaunchSettingAlone() {
        val adapter = AccelerateAdditionalAdapter(9)
        adapter.setList(listOf(AccelerateAdditionalBean(AdditionalType.AutoLaunchGame, "Auto launch"),
            AccelerateAdditionalBean(AdditionalType.DualChannel, "Dual channel")))
        val parent = RecyclerView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        parent.layoutManager = LinearLayoutManager(parent.context)
        parent.adapter = adapter
        // One holder is bound first as the auto-launch row and then as the dual-channel row, the
        // way a recycled row gets rebound.
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)

        // After the rebind the switch shows dual channel's off state, yet auto launch for game 9
        // is still on, so the first bind's listener did not store the changed check state.
        assertFalse(SettingItemBinding.bind(holder.itemView).operationSb.isChecked)
        assertTrue(AppServiceManager.isAutoOpenEnabled(9))
    }
}
