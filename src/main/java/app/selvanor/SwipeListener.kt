package app.selvanor

import app.ui.binding.GameItemBinding2
import com.daimajia.swipe.SwipeLayout

/**
 * Only onOpen and onClose act; all others are left empty on purpose so swipe motion
 * itself drives nothing here.
 */
class SwipeListener(private val binding: GameItemBinding2) : SwipeLayout.SwipeListener {
    override fun onStartOpen(layout: SwipeLayout) {

    }

    override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {

    }

    override fun onStartClose(layout: SwipeLayout) {

    }

    override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {

    }

    override fun onOpen(layout: SwipeLayout) {
        binding.removeLottieAnimV.playAnimation()
    }

    /**
     * Stops the removal animation and rewinds it to the start, so the next swipe replays it from
     * frame zero.
     */
    override fun onClose(layout: SwipeLayout) {
        binding.removeLottieAnimV.cancelAnimation()
        binding.removeLottieAnimV.progress = 0f
    }
}
