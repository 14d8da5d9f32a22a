package app.selvanor

import app.ui.binding.GameItemBinding2
import com.daimajia.swipe.SwipeLayout

/**
 * Only the callbacks named e and f act; all others are left empty on purpose so swipe motion
 * itself drives nothing here.
 */
class SwipeListener(private val binding: GameItemBinding2) : SwipeLayout.SwipeListener {
    override fun a(layout: SwipeLayout) {

    }

    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {

    }

    override fun b(layout: SwipeLayout) {

    }

    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {

    }

    override fun e(layout: SwipeLayout) {
        binding.removeLottieAnimV.v()
    }

    /**
     * Stops the removal animation and rewinds it to the start, so the next swipe replays it from
     * frame zero.
     */
    override fun f(layout: SwipeLayout) {
        binding.removeLottieAnimV.j()
        binding.removeLottieAnimV.progress = 0f
    }
}
