/*
 * Runs a per-game set of floating countdown tools built on EasyFloat: a draggable home button, an
 * edit panel for up to four named timers of up to 9 min 59 s each, and a detail window that shows
 * those timers. setToolVisible must run first. It rebuilds the three window tags from the game id,
 * then either opens the home button (asking for overlay permission when it is missing) or tears
 * everything down. Tapping or dragging the home button toggles the edit panel. The panel's add,
 * edit, delete and reorder actions update the home adapter, copy the change into the detail
 * adapter by index, and persist the list. All timer lists are stored as one JSON map keyed by game
 * id under a single MMKV key. A once-a-second poll keeps isGameRunning in step with landscape
 * orientation.
 */
package com.melbezo.mobile.acclerater.tool.gameTimerTool

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kyleduo.switchbutton.SwitchButton
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.popup.AccessFloatPermissionPopup
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.permission.PermissionUtils
import com.tencent.mmkv.MMKV
import logging.AppLogger
import java.util.HashMap
import java.util.TreeMap
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils

class GameTimerTool {

    /**
     * The default tag values are replaced on every setToolVisible call, so they only matter before
     * the first call.
     */
    private var homeTag: String = "GameTimeToolHome"
    /**
     * Readable from outside so callers can ask EasyFloat whether this game's edit panel is open;
     * only setToolVisible changes it.
     */
    var editTag: String = "GameTimeToolHomeEdit"
        private set
    /**
     * Names the detail floating window and also serves as the MMKV key for that window's saved
     * "x,y" position.
     */
    private var detailTag: String = "GameTimerTag"

    /**
     * Built again each time the edit panel is created, and never cleared when the panel closes, so
     * dismissEditWindow saves the list from the most recently built panel.
     */
    private var homeAdapter: GameTimeAdapter? = null

    /**
     * Set only while a detail window exists. It is set to null when that window is dismissed, so
     * every use goes through safe calls.
     */
    var detailAdapter: GameTimeDetailAdapter? = null
        private set

    /**
     * True while the screen is in landscape. It is set in setToolVisible and refreshed by the poll
     * in startRunningTimer.
     */
    var isGameRunning: Boolean = false

    /**
     * The single orientation poll. startRunningTimer cancels any earlier one before it creates a
     * new one, so only one ticks at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Holds the edit panel's switch state in memory only. It decides whether opening the panel or
     * adding a timer also opens the detail window.
     */
    private var showTimerWindow = true

    /**
     * authTask reports whether the tool could be shown: false right away when overlay permission
     * is missing, true from the permission popup's callback, and true on the other paths.
     */
    fun setToolVisible(
        context: Activity,
        isVisible: Boolean,
        gameId: Int,
        gameName: String? = null,
        authTask: ((result: Boolean) -> Unit)? = null
    ) {
        // Per-game tags keep each game's windows and saved position apart. For example, gameId 7
        // gives "GameTimeToolHome7", "GameTimeToolHomeEdit7" and "GameTimerTag7".
        homeTag = "GameTimeToolHome$gameId"
        editTag = "GameTimeToolHomeEdit$gameId"
        detailTag = "GameTimerTag$gameId"
        if (isVisible) {
            // 显示
            val hasOverlayPermission: Boolean = PermissionUtils.checkPermission(context)
            // With permission already granted, the home button opens at once. Otherwise it opens
            // from the popup's callback.
            if (hasOverlayPermission) {
                showHomeWindow(gameId)
            } else {
                AnalyticsTracker.trackFirebaseEvent("tool_authorization_pop_show", mapOf(
                    "tool_name" to (gameName ?: ""),
                ))
                AccessFloatPermissionPopup.show(
                    context,
                    AppServiceManager.getStringRes(R.string.timer_tool_grant_permission_title),
                    AppServiceManager.getStringRes(R.string.timer_tool_grant_permission_msg)
                ) {
                    AnalyticsTracker.trackFirebaseEvent("game_acc_tool_authorization_pop_click", mapOf(
                        "click_name" to "Allow",
                        "tool_name" to (gameName ?: ""),
                    ))
                    // Inside the popup callback, the home window opens first, and only then is
                    // authTask told true.
                    showHomeWindow(gameId)
                    if (authTask != null) {
                        authTask(true)
                    }
                }
                // When a callback is supplied, it hears false straight away, and the method
                // returns before the orientation poll is restarted. Without a callback, execution
                // falls through to the code below.
                if (authTask != null) {
                    authTask(false)
                    return
                }
            }
        } else {
            // 关闭
            hideAllWindows(gameId)
            countDownTimer?.cancel()
            countDownTimer = null
        }

        // Reached on the granted path, on the hide path, and on the missing-permission path when
        // no callback was given; in each of these cases the callback receives true.
        authTask?.let {
            it(true)
        }

        // Sets the starting orientation state before the poll begins, so the first tick only
        // reacts to a real change.
        isGameRunning = ScreenUtils.isLandscape()
        startRunningTimer()
    }

    private fun showHomeWindow(gameId: Int) {
        EasyFloat.with(App.getContext())
            .setTag(homeTag)
            .setLayout(
                R.layout.layout_game_time_tool_home,
                invokeView = { view ->
                    view.setOnClickListener {
                        // Each click toggles the edit panel: it closes the panel if this game's
                        // panel is showing, and opens it otherwise.
                        if (EasyFloat.isShow(editTag)) dismissEditWindow(gameId)
                        else showEdit(gameId)
                    }
                })
            .setGlobalAnim(true)
            .setGravity(Gravity.START, 0, SizeUtils.dp2px(50f))
            .setAnimator(DefaultAnimator(0L))
            .setShowPattern(ShowPattern.ALL_TIME)
            .setDragEnable(true)
            .registerCallback {
                // These two locals are captured by the drag callbacks, so each home window
                // instance keeps its own drag state.
                var isTouchMove = false
                var lastMoveTime = 0L
                // Every drag event stamps the time and marks that a drag took place.
                drag { _, _ ->
                    lastMoveTime = System.currentTimeMillis()
                    if (!isTouchMove) {
                        isTouchMove = true
                    }
                }
                // When a drag ends, a check runs 200 ms later. If no move arrived in the last 100
                // ms and a drag did happen, the view's click listener fires, so a drag also
                // toggles the edit panel. The flag is then cleared for the next gesture.
                dragEnd { view ->
                    Handler().postDelayed({
                        if ((System.currentTimeMillis() - lastMoveTime) >= 100) {
                            if (isTouchMove) {
                                view.performClick()
                                isTouchMove = false
                            }
                        }
                    }, 200)
                }
            }
            .show()
    }

    private fun showEdit(gameId: Int) {
        // Builds the panel only when none with this tag is showing, which avoids a second window
        // under the same tag. The detail-window step at the end still runs either way.
        if (!EasyFloat.isShow(editTag)) {
            EasyFloat.with(App.getContext())
                .setTag(editTag)
                .setLayout(
                    R.layout.layout_game_time_tool_home_edit,
                    invokeView = { view ->
                        val homeLy = view.findViewById<LinearLayout>(R.id.homeLy)
                        val editLy = view.findViewById<LinearLayout>(R.id.editLy)
                        val scrollView = view.findViewById<HorizontalScrollView>(R.id.scrollView)
                        val close = view.findViewById<View>(R.id.close)
                        val addTime = view.findViewById<ImageView>(R.id.addTime)
                        val back = view.findViewById<View>(R.id.back)
                        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                        val dataMinute = view.findViewById<WheelView>(R.id.dataMinute)
                        val dataSec = view.findViewById<WheelView>(R.id.dataSec)
                        val edit = view.findViewById<EditText>(R.id.edit)
                        val deleteBtn = view.findViewById<View>(R.id.deleteBtn)
                        val finishBtn = view.findViewById<View>(R.id.finishBtn)
                        val switchBtn = view.findViewById<SwitchButton>(R.id.switchBtn)
                        switchBtn.setOnCheckedChangeListener { buttonView, isChecked ->
                            toggleDetailWindow(gameId, isChecked)
                            // The detail window is toggled before the field is stored, so
                            // toggleDetailWindow acts on the new choice. Later add actions then
                            // read the stored value.
                            showTimerWindow = isChecked
                        }
                        switchBtn.setChecked(showTimerWindow)
                        var minute = 0
                        var sec = 0
                        var editName = ""
                        var gameTimeBean: GameTimeBean? = null
                        var isEdit = false
                        //0-9
                        val dataMinuteList = arrayListOf<String>()
                        for (i in 0..9) {
                            dataMinuteList.add(i.toString())
                        }
                        //0-59
                        val dataSecList = arrayListOf<String>()
                        for (i in 0..59) {
                            dataSecList.add(i.toString())
                        }
                        dataSec.setData(dataSecList)
                        dataSec.setOnWheelChangedListener(object : OnWheelChangedListener {
                            override fun onWheelScrolled(view: WheelView, offset: Int) {}

                            // items are "0".."59", so the position is the value
                            override fun onWheelSelected(view: WheelView, position: Int) {
                                sec = position
                            }

                            override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}

                            override fun onWheelLoopFinished(view: WheelView) {}
                        })
                        dataMinute.setData(dataMinuteList)
                        dataMinute.setOnWheelChangedListener(object : OnWheelChangedListener {
                            override fun onWheelScrolled(view: WheelView, offset: Int) {}

                            // items are "0".."9", so the position is the value
                            override fun onWheelSelected(view: WheelView, position: Int) {
                                minute = position
                            }

                            override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}

                            override fun onWheelLoopFinished(view: WheelView) {}
                        })

                        //显示-编辑
                        addTime.setOnClickListener {
                            // Clears the form for a new entry. Delete is hidden because there is
                            // no existing item to remove.
                            homeLy.visibility = View.GONE
                            editLy.visibility = View.VISIBLE
                            deleteBtn.visibility = View.GONE

                            editName = ""
                            minute = 0
                            sec = 0
                            edit.setText("")
                            dataSec.setDefaultPosition(0)
                            dataMinute.setDefaultPosition(0)

                            isEdit = false
                        }
                        //隐藏-编辑
                        back.setOnClickListener {
                            // Only switches views back to the list. The form values stay until the
                            // next add or item click resets them.
                            homeLy.visibility = View.VISIBLE
                            editLy.visibility = View.GONE
                        }
                        //编辑-关闭
                        close.setOnClickListener {
                            dismissEditWindow(gameId)
                        }

                        edit.addTextChangedListener(object : TextWatcher {

                            override fun beforeTextChanged(
                                s: CharSequence?,
                                start: Int,
                                count: Int,
                                after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?,
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                                // Every apostrophe becomes a space. Then the cursor is moved to
                                // the end, because setText would otherwise leave it at the start.
                                if (s.toString().contains("\'")) {
                                    edit.setText(
                                        s!!.replace(
                                            "\'".toRegex(),
                                            " "
                                        ).toString()
                                    )
                                    edit.setSelection(edit.getText().length)
                                }
                            }

                            override fun afterTextChanged(s: Editable?) {
                                // Stores the trimmed name and caps it at 9 characters. For
                                // example, "Dragon Ult" (10 characters) becomes "Dragon Ul". The
                                // setText call fires this watcher again, but the second pass is
                                // already 9 characters long, so it stops there.
                                editName = s.toString().trim()
                                if (editName.length > 9) {
                                    edit.setText(editName.substring(0, 9))
                                    edit.setSelection(9)
                                    editName = edit.text.toString()
                                }
                            }
                        })
                        recyclerView.layoutManager = object : LinearLayoutManager(recyclerView.context, HORIZONTAL, false) {
                            // Turns off the RecyclerView's own horizontal scrolling.
                            override fun canScrollHorizontally(): Boolean = false
                        }
                        homeAdapter = GameTimeAdapter()
                        recyclerView.adapter = homeAdapter
                        //拖动监听
                        val onMoveFinish = object : IMoveFinish {
                            // After a drag reorder, the detail list is replaced by a copy of the
                            // home list. This keeps both adapters in the same order, which the
                            // edit path relies on when it matches items by index. Because it is a
                            // copy, the two adapters do not share one list object.
                            override fun moveFinished(sourceIndex: Int, targetIndex: Int) {
                                val list = arrayListOf<GameTimeBean>()
                                list.addAll(homeAdapter?.data ?: arrayListOf<GameTimeBean>())
                                detailAdapter?.setList(list)
                            }
                        }
                        val callback = ItemMoveCallback(homeAdapter!!, onMoveFinish)
                        val helper = ItemTouchHelper(callback)
                        helper.attachToRecyclerView(recyclerView)


                        if (loadTimeList(gameId).size >= 4) {
                            addTime.setImageResource(R.drawable.transparent)
                            addTime.isClickable = false
                        } else {
                            addTime.setImageResource(R.drawable.game_time_tool_add)
                            addTime.isClickable = true
                        }
                        homeAdapter?.setList(loadTimeList(gameId))
                        //点击 -编辑
                        homeAdapter?.setOnItemClickListener { baseQuickAdapter, itemView, position ->
                            AppLogger.log("adapter setOnItemClickListener position $position")
                            homeLy.visibility = View.GONE
                            editLy.visibility = View.VISIBLE
                            deleteBtn.visibility = View.VISIBLE
                            // Clicking a timer loads its values into the form and remembers the
                            // bean, so finish rewrites it and delete removes it.
                            val clickedBean = homeAdapter?.data?.get(position)
                            gameTimeBean = clickedBean
                            clickedBean?.let {
                                edit.setText(it.name)
                                dataSec.setDefaultPosition(it.sec)
                                dataMinute.setDefaultPosition(it.minute)
                                editName = it.name
                                minute = it.minute
                                sec = it.sec
                            }
                            isEdit = true
                        }

                        //删除
                        deleteBtn.setOnClickListener {
                            gameTimeBean?.let {
                                // The index is found in the detail list before anything is
                                // removed. It falls back to 0 only when there is no detail
                                // adapter.
                                val dataIndex = (detailAdapter?.data?.indexOf(it)) ?: 0
                                removeTimeRecord(gameId, it)
                                homeAdapter?.remove(it)
                                // resetTimer runs while the item is still at dataIndex, and the
                                // row is removed only after that. Reversing the order would reset
                                // a different row's timer.
                                detailAdapter?.resetTimer(dataIndex)
                                detailAdapter?.data?.removeAt(dataIndex)
                                detailAdapter?.notifyItemRemoved(dataIndex)
                                detailAdapter?.notifyItemChanged(dataIndex, detailAdapter?.data?.size)
                                // When the last timer is deleted, the detail window closes, which
                                // also cancels its timers and releases the adapter.
                                val hideDetailWindow = detailAdapter?.data.isNullOrEmpty()
                                if (hideDetailWindow) toggleDetailWindow(gameId, false)

                                back.performClick()
                                // Rechecks the four-item cap after the delete, so the add button
                                // comes back when the list drops to three.
                                if (homeAdapter?.data?.size!! >= 4) {
                                    addTime.setImageResource(R.drawable.transparent)
                                    addTime.isClickable = false
                                } else {
                                    addTime.setImageResource(R.drawable.game_time_tool_add)
                                    addTime.isClickable = true
                                }
                                scrollView.requestLayout()
                            }
                        }
                        //完成
                        finishBtn.setOnClickListener {
                            // A 0:00 duration is rejected with a toast, and nothing is saved.
                            if (minute == 0 && sec == 0) {
                                Toast.makeText(App.getContext(), AppServiceManager.getStringRes(R.string.timer_tool_choose_time), Toast.LENGTH_SHORT).show()
                            } else {
                                // set_time is the duration in seconds. For example, 2 minutes 30
                                // seconds is reported as "150".
                                AnalyticsTracker.trackFirebaseEvent("tool_timer_setting_success", mapOf(
                                    "skill_name" to if (editName.isEmpty()) AppServiceManager.getStringRes(R.string.timer_tool_timer) else editName,
                                    "set_time" to (minute * 60 + sec).toString()
                                ))
                                if (isEdit) {
                                    //编辑
                                    val homeIndex = homeAdapter?.data?.indexOf(gameTimeBean) ?: 0
                                    gameTimeBean?.let {
                                        // An empty name falls back to the default timer label. The
                                        // same rule applies to the detail copy and to new timers.
                                        it.name = if (editName.isEmpty()) AppServiceManager.getStringRes(R.string.timer_tool_timer) else editName
                                        it.minute = minute
                                        it.sec = sec
                                    }
                                    homeAdapter?.notifyItemChanged(homeIndex)
                                    // update data
                                    val list = arrayListOf<GameTimeBean>()
                                    list.addAll(homeAdapter?.data ?: arrayListOf<GameTimeBean>())
                                    // Saves the whole home list for this game, replacing the
                                    // stored one.
                                    saveTimeList(gameId, list)

                                    // The detail list may hold its own objects, loaded from
                                    // storage in initDetailView, so the matching row is updated
                                    // separately from the home bean.
                                    detailAdapter?.data?.get(homeIndex)?.let { detail ->
                                        detail.name = if (editName.isEmpty()) AppServiceManager.getStringRes(R.string.timer_tool_timer) else editName
                                        detail.minute = minute
                                        detail.sec = sec
                                    }
                                    // The timer for this row is reset after its duration changes.
                                    detailAdapter?.resetTimer(homeIndex)
                                    detailAdapter?.notifyItemChanged(homeIndex)
                                    back.performClick()
                                } else {
                                    //添加
                                    val newGameTimeBean = GameTimeBean(
                                        if (editName.isEmpty()) AppServiceManager.getStringRes(R.string.timer_tool_timer) else editName,
                                        minute,
                                        sec
                                    )

                                    // Storage prepends the new timer, and both adapters insert it
                                    // at index 0 too, so all three lists keep the same order.
                                    addTimeRecord(gameId, newGameTimeBean)
                                    homeAdapter?.addData(0, newGameTimeBean)
                                    detailAdapter?.addData(0, newGameTimeBean)

                                    // The add button is hidden as soon as the fourth timer is
                                    // added.
                                    if (homeAdapter?.data?.size!! >= 4) {
                                        addTime.setImageResource(R.drawable.transparent)
                                        addTime.isClickable = false
                                    } else {
                                        addTime.setImageResource(R.drawable.game_time_tool_add)
                                        addTime.isClickable = true
                                    }
                                    scrollView.requestLayout()
                                    val timerMap: HashMap<Int, String> = hashMapOf()
                                    var priority = 0
                                    homeAdapter?.data?.forEach {
                                        timerMap[++priority] = (it.minute * 60 + it.sec).toString()
                                    }
                                    // If the switch is on, adding a timer also opens the detail
                                    // window when it is not already showing.
                                    if (showTimerWindow) {
                                        if (!EasyFloat.isShow(detailTag)) toggleDetailWindow(gameId, isShow = true)
                                    }
                                    back.performClick()
                                }
                            }

                        }
                        back.performClick()
                    })
                .setGlobalAnim(true)
                .setGravity(Gravity.START or Gravity.CENTER_VERTICAL, SizeUtils.dp2px(10f), 0)
                .setAnimator(DefaultAnimator(0L))
                .setSidePattern(SidePattern.RESULT_SIDE)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setDragEnable(false)
                .hasEditText(true)
                .show()
        }
        // Runs on every showEdit call, including when the panel was already open.
        // toggleDetailWindow does nothing if the detail window is already showing.
        if (showTimerWindow) {
            toggleDetailWindow(gameId, true)
        }
    }

    /**
     * Closing the panel also persists the home list, which is how drag reorders reach storage. The
     * save happens only when a current activity exists, overlay permission is granted, and a home
     * adapter has been built.
     */
    private fun dismissEditWindow(gameId: Int) {
        EasyFloat.dismiss(editTag)
        val list = arrayListOf<GameTimeBean>()
        list.addAll(homeAdapter?.data ?: arrayListOf<GameTimeBean>())
        // Permission is checked against the app's current activity, because this class holds no
        // context of its own.
        val activity = App.instance.globalModel.mCurrentActivity
        if (activity != null) {
            val hasOverlayPermission: Boolean = PermissionUtils.checkPermission(activity)
            if (hasOverlayPermission && homeAdapter != null) {
                saveTimeList(gameId, list)
            }
        }
    }

    /**
     * The detail timers are cancelled before the adapter reference is dropped, since without it
     * they could no longer be reached.
     */
    private fun hideAllWindows(gameId: Int) {
        detailAdapter?.cancelAllTimers()
        detailAdapter = null
        EasyFloat.dismiss(homeTag)
        dismissEditWindow(gameId)
        EasyFloat.dismiss(detailTag)
    }


    fun startRunningTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
        // Long.MAX_VALUE with a 1 s interval turns the countdown into a poll that runs until it is
        // cancelled.
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val isRunning = ScreenUtils.isLandscape()
                if (isGameRunning != isRunning) {
                    isGameRunning = isRunning
                    // When orientation changes, an open edit panel moves to 10 dp from the left
                    // and half the screen height minus 70 dp from the top. For example, on a 2000
                    // px tall screen at density 3, y = 1000 − 210 = 790.
                    if (EasyFloat.isShow(editTag)) {
                        EasyFloat.updateFloat(
                            editTag,
                            SizeUtils.dp2px(10f),
                            ScreenUtils.getScreenHeight() / 2 - SizeUtils.dp2px(70f)
                        )
                    }
                }
            }
            override fun onFinish() {

            }
        }
        countDownTimer?.start()
    }

    fun loadTimeList(gameId: Int): ArrayList<GameTimeBean> {
        // The whole map for all games is read and parsed on each call. An empty or missing value
        // gives an empty list, as does a game id with no entry.
        val jsonData = MMKV.defaultMMKV().decodeString("GameTimeToolData", "")
        if (jsonData.isNullOrBlank()) {
            return arrayListOf()
        } else {
            val timeMapType = object : TypeToken<TreeMap<Int, ArrayList<GameTimeBean>>>() {}.type
            val map: TreeMap<Int, ArrayList<GameTimeBean>> = Gson().fromJson(jsonData, timeMapType)
            return map[gameId] ?: arrayListOf()
        }
    }

    /**
     * Runs when the detail window's layout is inflated. Each time, it builds a fresh detail
     * adapter filled from storage.
     */
    private fun initDetailView(view: View, gameId: Int) {

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        detailAdapter = GameTimeDetailAdapter(gameId)
        recyclerView.adapter = detailAdapter
        val timeList = loadTimeList(gameId)
        detailAdapter?.setList(timeList)
        val timerMap: HashMap<Int, String> = hashMapOf()
        var priority = 0
        timeList.forEach {
            timerMap[++priority] = (it.minute * 60 + it.sec).toString()
        }
    }

    fun isHomeShowing(gameId: Int): Boolean {
        // Builds the tag from the argument instead of reading homeTag, so it answers correctly for
        // any game id, even one that is not the current one.
        return EasyFloat.isShow("GameTimeToolHome$gameId")
    }

    /**
     * Prepends the timer to the game's stored list. If the list already holds four or more, it
     * shows a toast and writes nothing. When no data is stored yet, or this game has no entry, a
     * new single-item list is created for it.
     */
    fun addTimeRecord(gameId: Int, data: GameTimeBean) {
        val jsonData = MMKV.defaultMMKV().decodeString("GameTimeToolData", "")
        if (jsonData.isNullOrBlank()) {
            val timeMap = TreeMap<Int, ArrayList<GameTimeBean>>()
            val list = arrayListOf<GameTimeBean>()
            list.add(0, data)
            timeMap[gameId] = list
            MMKV.defaultMMKV().encode("GameTimeToolData", Gson().toJson(timeMap))
        } else {
            val timeMapType = object : TypeToken<TreeMap<Int, ArrayList<GameTimeBean>>>() {}.type
            val timeMap = Gson().fromJson<TreeMap<Int, ArrayList<GameTimeBean>>>(jsonData, timeMapType)
            if (timeMap.containsKey(gameId)) {
                val list = timeMap[gameId] as ArrayList<GameTimeBean>
                list.let {
                    if (it.isNotEmpty() && it.size >= 4) {
                        Toast.makeText(App.getContext(), AppServiceManager.getStringRes(R.string.timer_tool_max_num_tips), Toast.LENGTH_SHORT).show()
                    } else {
                        if (it.isEmpty()) {
                            val tempList = arrayListOf<GameTimeBean>()
                            tempList.add(0, data)
                            timeMap[gameId] = tempList
                        } else {
                            it.add(0, data)
                            timeMap[gameId] = it
                        }
                        MMKV.defaultMMKV().encode("GameTimeToolData", Gson().toJson(timeMap))
                    }
                }
            } else {
                val list = arrayListOf<GameTimeBean>()
                list.add(0, data)
                timeMap[gameId] = list
                MMKV.defaultMMKV().encode("GameTimeToolData", Gson().toJson(timeMap))
            }
        }
    }

    /**
     * The stored list holds freshly parsed objects, so removal depends on how GameTimeBean defines
     * equality. Only the first equal element is removed. The map is rewritten even when nothing
     * matched.
     */
    private fun removeTimeRecord(gameId: Int, data: GameTimeBean) {
        val jsonData = MMKV.defaultMMKV().decodeString("GameTimeToolData", "")
        if (!jsonData.isNullOrBlank()) {
            val timeMapType = object : TypeToken<TreeMap<Int, ArrayList<GameTimeBean>>>() {}.type
            val timeMap = Gson().fromJson<TreeMap<Int, ArrayList<GameTimeBean>>>(jsonData, timeMapType)
            val list = timeMap[gameId]
            list?.let {
                it.remove(data)
            }
            MMKV.defaultMMKV().encode("GameTimeToolData", Gson().toJson(timeMap))
        }
    }

    /**
     * Replaces this game's whole list and leaves the other games' entries unchanged. A blank store
     * starts a new map.
     */
    private fun saveTimeList(
        gameId: Int,
        list: ArrayList<GameTimeBean>
    ) {
        val jsonData = MMKV.defaultMMKV().decodeString("GameTimeToolData", "")
        if (jsonData.isNullOrBlank()) {
            val timeMap = TreeMap<Int, ArrayList<GameTimeBean>>()
            timeMap[gameId] = list
            MMKV.defaultMMKV().encode("GameTimeToolData", Gson().toJson(timeMap))
        } else {
            val timeMapType = object : TypeToken<TreeMap<Int, ArrayList<GameTimeBean>>>() {}.type
            val timeMap = Gson().fromJson<TreeMap<Int, ArrayList<GameTimeBean>>>(jsonData, timeMapType)
            timeMap[gameId] = list
            MMKV.defaultMMKV().encode("GameTimeToolData", Gson().toJson(timeMap))
        }
    }

    private fun toggleDetailWindow(gameId: Int, isShow: Boolean) {
        if (isShow) {
            if (!EasyFloat.isShow(detailTag)) {
                // The saved position is read as "x,y". It defaults to 70 dp in from the right edge
                // and 140 dp down. For example, on a 1080 px wide screen at density 3, the default
                // is "870,420".
                val location = MMKV.defaultMMKV().decodeString(detailTag, "${ScreenUtils.getScreenWidth() - SizeUtils.dp2px(70f)},${SizeUtils.dp2px(140f)}")?.split(",")?.toTypedArray()
                var easyFloatBuilder = EasyFloat.with(App.getContext())
                    .setTag(detailTag)
                    .setLayout(
                        R.layout.layout_game_time_detail,
                        invokeView = { view ->
                            initDetailView(view, gameId)
                        })
                    .setGlobalAnim(true)
                    .setGravity(Gravity.END or Gravity.TOP, 0, 0)
                    .setAnimator(DefaultAnimator(0L))
                    .setShowPattern(ShowPattern.ALL_TIME)
                    .setDragEnable(true)
                    .registerCallback { dragEnd { saveDetailPosition() } }
                location?.let {
                    // The saved location is applied only when the stored string split into at
                    // least two parts.
                    if (it.size > 1) {
                        easyFloatBuilder = easyFloatBuilder.setLocation(it[0].toInt(), it[1].toInt())
                    }
                }
                easyFloatBuilder.show()
            }
        } else {
            // Closing also cancels the detail timers and drops the adapter. initDetailView builds
            // a new one the next time the window opens.
            EasyFloat.dismiss(detailTag)
            detailAdapter?.cancelAllTimers()
            detailAdapter = null
        }
    }

    private fun saveDetailPosition() {
        // Nothing is saved if no view with this tag exists.
        val detailView = EasyFloat.getFloatView(detailTag)
        detailView?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            val x = location[0]
            // The stored y is the top edge on screen minus the view's height. For example, a view
            // at (870, 600) that is 150 px tall is saved as "870,450".
            val y = location[1] - it.height
            MMKV.defaultMMKV().encode(detailTag, "$x,$y")
        }
    }

}
