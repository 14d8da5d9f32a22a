/*
 * A custom SmartRefreshLayout footer that inflates a load-more layout into itself and keeps a
 * reference to its loading view. setNoMoreData, called by the refresh layout, hides that view once
 * no more data exists and shows it again otherwise. The remaining RefreshFooter callbacks either
 * do nothing or only log, so the footer has no drag-driven animation.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.melbezo.mobile.acclerater.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import logging.AppLogger

@SuppressLint("RestrictedApi")
class ClassicsFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context), RefreshFooter {
    /**
     * Assigned by initView during construction, before any callback can touch it.
     */
    private lateinit var loadingView: View
    
    init {
        initView(context)
    }
    
    private fun initView(context: Context){
        // With this as root, the layout is attached to the footer and the footer itself is
        // returned, so findViewById searches the inflated content.
        loadingView = View.inflate(context, R.layout.layout_load_more_view, this).findViewById(R.id.loadingView)
    }
    
    @SuppressLint("RestrictedApi")
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 150
    }
    
    /**
     * Returning true tells the refresh layout that the footer has handled the no-more-data state
     * itself.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        AppLogger.log("ClassicsFooter setNoMoreData $noMoreData ")
        setNoMoreDataVisible(noMoreData)
        return true
    }
    
    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
    }
    
    /**
     * Horizontal drag is not supported, so onHorizontalDrag stays empty.
     */
    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }
    
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
    }
    
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        AppLogger.log("ClassicsFooter $newState ")
    }
    
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsFooter onInitialized ")
    }
    
    override fun getSpinnerStyle(): SpinnerStyle {
        // The footer stays in place and is drawn in front of the content instead of being pulled
        // with it.
        return SpinnerStyle.FixedFront
    }
    
    override fun getView(): View {
        return this
    }
    
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsFooter onInitialized ")
    }
    
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }
    
    override fun setPrimaryColors(vararg colors: Int) {
    }

    /**
     * Automatic opening is not supported.
     */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false
    
    /**
     * true sets the loading view to GONE, and false makes it VISIBLE.
     */
    fun setNoMoreDataVisible(visible: Boolean){
        loadingView.visibility = if (visible) View.GONE else View.VISIBLE
    }
}
