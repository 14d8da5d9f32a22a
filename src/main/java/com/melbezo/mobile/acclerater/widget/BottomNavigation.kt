/*
 * A bottom tab bar that lays out tab items as equal-width children of a horizontal container,
 * swaps each tab's image and text colour when the selection changes, and scales the old and new
 * icons with animators. setInitParams must run before any addTabItem, because it sets the
 * initialized flag that addTabItem checks and clears any previous tabs. Each added tab goes
 * through updateTabs, which appends to two parallel lists (views and items) and, once the view has
 * a width, selects the initial tab. selectTab drives the visuals, moves a bound ViewPager2 and
 * reports the selection to the listener when a chosen animation ends. bindViewPager routes page
 * swipes back into selectTab, so paging and tapping keep the same state.
 */
package com.melbezo.mobile.acclerater.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.singleClick
import logging.AppLogger

class BottomNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    
    /**
     * Called with the tab's flag and its index in tabTitleBarItems, either directly from
     * onTabClicked for non-anim tabs or when the scale animation started by selectTab ends.
     */
    fun interface OnItemClickListener {
        fun onItemClick(curTabFlag: TabFlag, position: Int)
    }
    
    /**
     * Tabs are matched by enum identity in indexOfTab and findTitleBarItem.
     */
    enum class TabFlag(private val flag: Int) {
        Home(1),
        ACC(2),
        Mine(4);
    }
    
    /**
     * Colour strings go through Color.parseColor, and a parse failure is only logged; image names
     * are passed to ViewStyleHelper.loadPicture. With anim true, a tap runs selectTab and the
     * listener fires after the animation; with anim false, a tap calls the listener at once and
     * the selection is not changed.
     */
    data class TitleBarItem(
        val tabFlag: TabFlag,
        val titleTxt: String,
        val focusTxtColorHex: String?,
        val normalTxtColorHex: String?,
        val focusImgResIdName: String?,
        val normalImgResIdName: String?,
        val anim: Boolean // false: Tab onItemClickListener; true: Tab selectTab
    )
    
    private lateinit var context: Context
    // A collection of TitleBarViews
    val allTabTitleViewList = ArrayList<View>()
    private val titleBarItems = ArrayList<TitleBarItem>()
    // TabItem Views
    private val tabItemViews = ArrayList<View>()
    private val tabTitleBarItems = ArrayList<TitleBarItem>()
    // OnItemClickListener
    private var onItemClickListener: OnItemClickListener? = null
    // Tab container
    private var tabContainer: LinearLayout? = null
    private var viewPager: ViewPager2? = null
    // Animation parameters
    private var tabTranDuration: Long = 200 // Displacement animation duration
    private var scaleDuration: Long = 200 // Shrink enlarge animation duration
    /**
     * Shrink animations run from scaleValueEnd to scaleValueStart, and the enlarge animation runs
     * start, center, end; for example, 0.8, 1.2, 1.0 gives a pop that settles at normal size.
     */
    private var scaleValueStart: Float = 1f // ObjectAnimator gets ImageView initialization scale value
    private var scaleValueCenter: Float = 1f // ObjectAnimator gets ImageView initialization scale value
    private var scaleValueEnd: Float = 1f // ObjectAnimator gets ImageView initialization scale value
    // Tag position information
    private var tabHalfWidth: Float = 0f // Width of each tab 1/2
    /**
     * Left x of the focused tab; while it is 0 (no tab selected yet, or the first tab selected),
     * updateTabs keeps calling selectTab.
     */
    private var focusTargetLastX: Float = 0f
    // Initialization result
    private var initialized: Boolean = false
    private var initTabFlag = TabFlag.Home // Enter the application TAB
    var curTabFlag: TabFlag? = null // Current Tab identifier
        private set
    /**
     * Stays -1 until the first successful selectTab.
     */
    var curTabIndex = -1 // Current Tab position
        private set
    private var lastTabIndex = -1
    
    init {
        init(context)
    }
    
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
    
    @SuppressLint("Range")
    fun selectTab(tabFlag: TabFlag, isForceRefresh: Boolean? = false) {
        if (!isForceRefresh!!) {
            if (curTabFlag == tabFlag) return
        }
        // An unknown flag returns before any state is changed.
        val curTitleBarItem = findTitleBarItem(tabFlag) ?: return
        
        // Saved before curTabIndex is overwritten so that the previous tab can be restored to its
        // normal image below.
        lastTabIndex = curTabIndex
        
        curTabIndex = indexOfTab(tabFlag)
        if (curTabIndex < 0) {
            // There is no valid switch between tabs. Assign it to the last tab
            curTabIndex = lastTabIndex
            return
        }
        
        val lastTabNormalImgV = ArrayList<ImageView>()
        var focusTabImgV: ImageView? = null
        // The focused tab gets its focus image at 25dp; reset tabs get their normal image and are
        // collected for the shrink animation.
        tabItemViews.forEachIndexed { index, tabItemV ->
            val tabNormalImgV = tabItemV.findViewById<ImageView>(R.id.itemImgV)
            val tabImgLayoutParams = tabNormalImgV.layoutParams
            if (index == curTabIndex) {// Switch to the current focus image
                // curTitleBarItem matches this view only because tabItemViews and tabTitleBarItems
                // are index-aligned.
                ViewStyleHelper.loadPicture(tabNormalImgV, curTitleBarItem.focusImgResIdName)
                tabImgLayoutParams.width = ViewStyleHelper.dpToPx(context, 25F)
                tabImgLayoutParams.height = ViewStyleHelper.dpToPx(context, 25F)
                tabNormalImgV.layoutParams = tabImgLayoutParams
                focusTabImgV = tabNormalImgV
            } else {
                var titleBarItem: TitleBarItem? = null
                if (isForceRefresh){
                    titleBarItem = tabTitleBarItems.getOrNull(index)
                }else if (index == lastTabIndex){ // Cut the recent tab to the original image
                    titleBarItem = tabTitleBarItems.getOrNull(lastTabIndex)
                }
                if (titleBarItem != null){
                    ViewStyleHelper.loadPicture(tabNormalImgV, titleBarItem.normalImgResIdName)
                    tabImgLayoutParams.width = ViewStyleHelper.dpToPx(context, 25F)
                    tabImgLayoutParams.height = ViewStyleHelper.dpToPx(context, 25F)
                    tabNormalImgV.layoutParams = tabImgLayoutParams
                    lastTabNormalImgV.add(tabNormalImgV)
                }
            }
            val itemT = tabItemV.findViewById<TextView>(R.id.itemTxtT)
            // If the hex string does not parse, the exception is logged and the text keeps its
            // previous colour.
            try {
                itemT.setTextColor(
                    Color.parseColor(
                        if (curTabIndex == index) {
                            curTitleBarItem.focusTxtColorHex
                        } else {
                            if (tabTitleBarItems.size > index)tabTitleBarItems[index].normalTxtColorHex else ""
                        }
                    )
                )
            } catch (e: Exception) {
                AppLogger.log("=====BottomNavigation====" + e.message)
            }
        }
        // Set before setCurrentItem, so the pager's onPageSelected callback reaches selectTab with
        // the same flag and returns early instead of running again.
        curTabFlag = tabFlag
        // Move the bound pager to the newly selected tab.
        viewPager?.setCurrentItem(curTabIndex)
        // Start the tab scale animations
        startTabAnimations(lastTabNormalImgV, focusTabImgV)
        // Left edge of the focused tab, for example index 2 × 360 = 720.
        setFocusTargetLastX(curTabIndex.toFloat() * (tabHalfWidth * 2))
    }
    
    /**
     * Called by addTabItem with the new view and item, and without arguments from the posted
     * refreshAfterLayout. While width is still 0 it only appends; once laid out, it recomputes
     * tabHalfWidth from the item count.
     */
    fun updateTabs(
        itemV: View? = null,
        titleBarItem: TitleBarItem? = null,
        isForceRefresh: Boolean? = false,
        changeTabFlag: TabFlag? = null
    ) {
        itemV?.let {
            tabItemViews.add(it)
        }
        titleBarItem?.let {
            tabTitleBarItems.add(it)
        }
        if (width <= 0) {
            return
        }
        tabHalfWidth = width.toFloat() / tabTitleBarItems.size / 2f
        
        // Passing changeTabFlag zeroes the position so the check below always reselects, this time
        // with that flag.
        if (changeTabFlag != null){// Change the previous TAB and initialize the selected TAB
            focusTargetLastX = 0f
        }
        
        // If initTabFlag names a tab not yet added (for example Mine while only Home exists),
        // selectTab finds no item and returns, and it is retried on the next add.
        if (focusTargetLastX <= 0f) {
            selectTab(changeTabFlag ?: initTabFlag, isForceRefresh)
        }
    }
    
    /**
     * Returns the first index whose flag matches, or -1; it searches tabTitleBarItems unless
     * another list is given.
     */
    fun indexOfTab(
        tabFlag: TabFlag, tmpTabTitleBeanList: List<TitleBarItem>? = null
    ): Int {
        val titleBeanList = tmpTabTitleBeanList ?: tabTitleBarItems
        for (i in titleBeanList.indices) {
            if (titleBeanList[i].tabFlag == tabFlag) {
                return i
            }
        }
        return -1 // Not found
    }
    
    /**
     * Same linear search as indexOfTab, but returns the item itself, or null when there is none.
     */
    fun findTitleBarItem(
        tabFlag: TabFlag, tmpTabTitleBeanList: List<TitleBarItem>? = null
    ): TitleBarItem? {
        val titleBeanList = tmpTabTitleBeanList ?: tabTitleBarItems
        for (i in titleBeanList) {
            if (i.tabFlag == tabFlag) {
                return i
            }
        }
        return null // Not found
    }
    
    /**
     * Also wipes any existing tabs and selection, so calling it again starts an empty bar that
     * must be refilled with addTabItem.
     */
    fun setInitParams(
        tranDurationMill: Long, scaleDurationMill: Long,
        scaleValueStart: Float, scaleValueCenter: Float, scaleValueEnd: Float, initTabFlag: TabFlag
    ) {
        initialized = true
        clearTabs()
        curTabFlag = null
        curTabIndex = -1
        lastTabIndex = -1
        focusTargetLastX = 0f
        // Animation parameters
        tabTranDuration = tranDurationMill
        scaleDuration = scaleDurationMill
        this.scaleValueStart = scaleValueStart
        this.scaleValueCenter = scaleValueCenter
        this.scaleValueEnd = scaleValueEnd
        this.initTabFlag = initTabFlag
    }
    
    /**
     * Leaves curTabFlag, curTabIndex and focusTargetLastX alone; setInitParams resets those
     * itself.
     */
    fun clearTabs() {
        tabContainer?.removeAllViews()
        allTabTitleViewList.clear()
        tabItemViews.clear()
        titleBarItems.clear()
        tabTitleBarItems.clear()
    }
    
    fun addTabItem(titleBarItem: TitleBarItem) {
        if (!initialized) {
            throw RuntimeException("There is no call BottomNavigation setInitParamInfo Method Initialization")
        }
        // Inflated without a parent; the weighted LayoutParams are supplied when it is added to
        // tabContainer.
        val tabItemV = LayoutInflater.from(context).inflate(R.layout.layout_bottom_navigation_item, null)
        // The tag lets onTabClicked recover the item from the clicked view.
        tabItemV.tag = titleBarItem
        val tabItemImgV = tabItemV.findViewById<ImageView>(R.id.itemImgV)
        ViewStyleHelper.loadPicture(tabItemImgV, titleBarItem.normalImgResIdName)
        val tabItemT = tabItemV.findViewById<TextView>(R.id.itemTxtT)
        tabItemT.text = titleBarItem.titleTxt
        try {
            tabItemT.setTextColor(
                Color.parseColor(titleBarItem.normalTxtColorHex)
            )
        } catch (e: Exception) {
            AppLogger.log("=====BottomNavigation====" + e.message)
        }
        allTabTitleViewList.add(tabItemV)
        // Use LinearLayout to evenly divide the width
        val params = LinearLayout.LayoutParams(
            0, // Width 0 means avg layout
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.weight = 1.0f // Assign the same weight to average the width
        tabContainer?.addView(tabItemV, params)
        titleBarItems.add(titleBarItem)
        // Appends to the parallel lists and may select the initial tab if the bar is already laid
        // out.
        updateTabs(tabItemV, titleBarItem)
        // Click event
        tabItemV.singleClick { onTabClicked(tabItemV) }
    }
    
    /**
     * The index comes from indexOf, which uses data-class equality, so two equal items both report
     * the first index.
     */
    private fun onTabClicked(v: View) {
        val tag = v.tag
        if (tag is TitleBarItem) {
            if (tag.anim) {
                selectTab(tag.tabFlag)
            } else {
                onItemClickListener?.onItemClick(tag.tabFlag, tabTitleBarItems.indexOf(tag))
            }
        }
    }
    
    /**
     * Page position is used as the index into tabTitleBarItems, so pages must follow tab order;
     * positions past the last tab are ignored.
     */
    fun bindViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
        this.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(pos: Int) {
                if (tabTitleBarItems.size > pos) {
                    selectTab(tabTitleBarItems[pos].tabFlag)
                }
            }
        })
    }
    
    /**
     * Adds a full-width, 64dp-tall horizontal container, then posts refreshAfterLayout so
     * updateTabs runs after the first layout, when width is non-zero.
     */
    private fun init(context: Context) {
        this.context = context
        tabContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        addView(tabContainer, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewStyleHelper.dpToPx(context, 64F)
        ))
        tabContainer?.removeAllViews()
        allTabTitleViewList.clear()
        tabItemViews.clear()
        titleBarItems.clear()
        tabTitleBarItems.clear()
        tabContainer?.post {
            refreshAfterLayout()
        }
    }
    
    private fun refreshAfterLayout() {
        updateTabs()
    }
    
    @SuppressLint("ObjectAnimatorBinding", "Recycle")
    private fun setFocusTargetLastX(focusTargetLastX: Float) {
        this.focusTargetLastX = focusTargetLastX
    }
    
    @SuppressLint("ObjectAnimatorBinding", "Recycle")
    private fun startTabAnimations(
        tabNormalImgVList: List<ImageView?>, tabFocusImgV: ImageView?
    ) {
        val scaleXYShrinkAnimList = ArrayList<ObjectAnimator>()
        tabNormalImgVList.forEach {
            it?.let { imgV ->
                val newObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    imgV,
                    PropertyValuesHolder.ofFloat("scaleX", scaleValueEnd, scaleValueStart),
                    PropertyValuesHolder.ofFloat("scaleY", scaleValueEnd, scaleValueStart),
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 1f)
                )
                newObjectAnimator.duration = scaleDuration
                newObjectAnimator.interpolator = DecelerateInterpolator()
                scaleXYShrinkAnimList.add(newObjectAnimator)
            }
        }
        val scaleXYEnlargeAnim = tabFocusImgV?.let {
            ObjectAnimator.ofPropertyValuesHolder(
                tabFocusImgV,
                PropertyValuesHolder.ofFloat("scaleX", scaleValueStart, scaleValueCenter, scaleValueEnd),
                PropertyValuesHolder.ofFloat("scaleY", scaleValueStart, scaleValueCenter, scaleValueEnd),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f)
            ).also {
                it.duration = scaleDuration
                it.interpolator = DecelerateInterpolator()
            }
        }
        // The end listener goes on exactly one animator. When scaleDuration exceeds
        // tabTranDuration it is the first shrink animator (or the enlarge animator if there is
        // none); otherwise it is the enlarge animator. With no animator at all, the listener is
        // not notified.
        val curAnimation: Animator? = if (scaleDuration > tabTranDuration) {
            if (scaleXYShrinkAnimList.isNotEmpty()) scaleXYShrinkAnimList[0]
            else scaleXYEnlargeAnim
        } else {
            scaleXYEnlargeAnim
        }
        curAnimation?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Reads curTabFlag and curTabIndex when the animation ends, so a selectTab that
                // happens during the animation changes what is reported.
                onItemClickListener?.onItemClick(curTabFlag!!, curTabIndex)
            }
        })
        scaleXYShrinkAnimList.forEach { it.start() }
        scaleXYEnlargeAnim?.start()
    }
    
}
