package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.melbezo.mobile.acclerater.R
import e9.AppLogger
import jm.c_2
import jm.e_2
import jm.f_2
import km.b_2

/**
 * This is a load-more footer for the refresh layout: the loading view shows until the no-more-data
 * flag is set, and then it is hidden.
 */
@SuppressLint("RestrictedApi")
class ClassicsFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context), c_2 {
    private lateinit var loadingView: View
    
    init {
        initView(context)
    }
    
    private fun initView(context: Context){
        // The layout is inflated into this view; the constructor passes only the context to the
        // parent, so attrs and defStyleAttr are not applied.
        loadingView = View.inflate(context, R.layout.layout_load_more_view, this).findViewById(R.id.loadingView)
    }
    
    @SuppressLint("RestrictedApi")
    override fun a(refreshLayout: f_2, success: Boolean): Int {
        // This delay in ms is returned regardless of the success flag.
        return 150
    }
    
    /**
     * Returning true means the no-more-data state was handled here and only toggles the loading
     * view.
     */
    override fun b(noMoreData: Boolean): Boolean {
        AppLogger.log("ClassicsFooter setNoMoreData $noMoreData ")
        setNoMoreDataVisible(noMoreData)
        return true
    }
    
    override fun c(percentX: Float, offsetX: Int, offsetMax: Int) {
    }
    
    override fun d(): Boolean {
        return false
    }
    
    override fun e(refreshLayout: f_2, height: Int, maxDragHeight: Int) {
    }
    
    override fun f(refreshLayout: f_2, oldState: b_2, newState: b_2) {
        AppLogger.log("ClassicsFooter $newState ")
    }
    
    override fun g(kernel: e_2, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsFooter onInitialized ")
    }
    
    override fun getSpinnerStyle(): km.c_2 {
        return km.c_2.d
    }
    
    /**
     * The footer is itself the view that the refresh layout hosts.
     */
    override fun getView(): View {
        return this
    }
    
    override fun h(refreshLayout: f_2, height: Int, maxDragHeight: Int) {
        AppLogger.log("ClassicsFooter onInitialized ")
    }
    
    override fun i(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
    }
    
    override fun setPrimaryColors(vararg colors: Int) {
    }
    
    fun setNoMoreDataVisible(visible: Boolean){
        loadingView.visibility = if (visible) View.GONE else View.VISIBLE
    }
}
