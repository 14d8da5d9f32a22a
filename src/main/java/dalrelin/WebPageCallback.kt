/*
 * Sets new FrameLayout params on the content layout, so any gravity or margins it had before go
 * back to defaults.
 */
package dalrelin

import android.widget.FrameLayout
import app.ui.binding.DalreLinToolBinding

/** The page asked for another panel size (px). */
class WebPageCallback(private val binding: DalreLinToolBinding) : (Int, Int) -> Unit {
    override fun invoke(widthPx: Int, heightPx: Int) {
        // Posted so the change runs on the view's UI thread.
        binding.contentLayout.post {
            binding.contentLayout.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
        }
    }
}
