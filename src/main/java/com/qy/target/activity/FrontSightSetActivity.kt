/*
 * Edits one game's crosshair settings and saves them to preferences keyed by that game's id.
 * onCreate loads the four stored values into a SightInfoBean, which then serves as the single
 * working copy. Sliders, preset rows and the icon and color pickers all write into it and redraw
 * the preview through updatePreview. Nothing is stored until save, which writes the preferences,
 * refreshes a crosshair already on screen, returns the values as the activity result and closes
 * the page.
 */
package com.qy.target.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qy.target.FrontSightHelper
import com.qy.target.R
import com.qy.target.base.PreConstants
import com.qy.target.bean.Constant
import com.qy.target.bean.SightAlphaBean
import com.qy.target.bean.SightColorBean
import com.qy.target.bean.SightIconBean
import com.qy.target.bean.SightInfoBean
import com.qy.target.bean.SightSizeBean
import com.qy.target.util.PreUtils
import com.qy.target.util.UIUtils
import com.qy.target.view.CommonRadioButton
import com.qy.target.view.WithTextSeekBar

/**
 * 准星设置页: 图标, 颜色, 大小, 透明度, 按游戏id保存
 */
class FrontSightSetActivity : Activity() {

    /**
     * The stored icon value is the 1-based position in this array, not a drawable id, so
     * reordering it changes which icon saved settings show.
     */
    private val icons = intArrayOf(
        R.drawable.icon_sight_1, R.drawable.icon_sight_2, R.drawable.icon_sight_3,
        R.drawable.icon_sight_4, R.drawable.icon_sight_5
    )
    /**
     * Stored colors are matched against these values exactly; a saved color outside the list
     * selects no swatch but is kept.
     */
    private val colors = intArrayOf(Color.WHITE, Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA)

    private var gameId = 0
    private lateinit var sightInfo: SightInfoBean
    private lateinit var ivPreview: ImageView
    private lateinit var seekBarSize: WithTextSeekBar
    private lateinit var seekBarAlpha: WithTextSeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_front_sight_set)
        // A missing extra gives 0, so settings are then read and saved under the keys for id 0.
        gameId = intent.getIntExtra("gameId", 0)
        // Defaults apply per key when nothing is stored: the first icon, white,
        // Constant.SIGHT_SIZE_SMALL and Constant.SIGHT_ALPHA_90.
        sightInfo = SightInfoBean(
            PreUtils.getInt(this, PreConstants.POSITION_IMG + gameId, 1),
            PreUtils.getInt(this, PreConstants.POSITION_COLOR + gameId, Color.WHITE),
            PreUtils.getFloat(this, PreConstants.POSITION_SIZE + gameId, Constant.SIGHT_SIZE_SMALL),
            PreUtils.getFloat(this, PreConstants.POSITION_ALPHA + gameId, Constant.SIGHT_ALPHA_90)
        )
        ivPreview = findViewById(R.id.iv_preview_sight)
        // Leaving here finishes without setResult, so the caller gets RESULT_CANCELED and nothing
        // is saved.
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.save_btn).setOnClickListener { save() }

        seekBarSize = findViewById(R.id.seek_bar_size)
        seekBarSize.seekBar.max = Constant.SIGHT_SIZE_MAX.toInt()
        seekBarSize.seekBar.progress = sightInfo.size.toInt()
        seekBarSize.onSeekBarChangeCallback = { _, progress, fromUser ->
            if (fromUser) {
                // The bar may sit below SIGHT_SIZE_MIN, but the stored size is raised to that
                // minimum; changes reported with fromUser false leave sightInfo alone.
                sightInfo.size = progress.coerceAtLeast(Constant.SIGHT_SIZE_MIN.toInt()).toFloat()
                updatePreview()
            }
        }
        seekBarAlpha = findViewById(R.id.seek_bar_alpha)
        seekBarAlpha.textFormatString = "%s%%"
        seekBarAlpha.seekBar.max = 100
        // Progress is alpha as a percentage of SIGHT_ALPHA_MAX: alpha equal to half the maximum
        // shows 50, and the maximum shows 100; the callback below applies the inverse.
        seekBarAlpha.seekBar.progress = (sightInfo.alpha * 100 / Constant.SIGHT_ALPHA_MAX).toInt()
        seekBarAlpha.onSeekBarChangeCallback = { _, progress, fromUser ->
            if (fromUser) {
                sightInfo.alpha = Constant.SIGHT_ALPHA_MAX * progress / 100
                updatePreview()
            }
        }

        // An icon starts selected when its 1-based index equals the stored value; the binder
        // writes the selected one back as an index as well.
        findViewById<CommonRadioButton>(R.id.crb_icon).showItems(
            icons.map { SightIconBean(it).apply { isSelected = icons.indexOf(it) + 1 == sightInfo.iconRes } },
            R.layout.item_sight_icon
        ) { bean, view ->
            bean as SightIconBean
            view.findViewById<ImageView>(R.id.iv_icon).setImageResource(bean.iconRes)
            view.setBackgroundResource(if (bean.isSelected) R.drawable.bg_selected else R.drawable.bg_unselected)
            if (bean.isSelected) {
                sightInfo.iconRes = icons.indexOf(bean.iconRes) + 1
                updatePreview()
            }
        }
        // The swatch background is mutated before recoloring so that tinting one item does not
        // change the drawable shared by the other swatches.
        findViewById<CommonRadioButton>(R.id.crb_color).showItems(
            colors.map { SightColorBean("", it).apply { isSelected = it == sightInfo.color } },
            R.layout.item_sight_color
        ) { bean, view ->
            bean as SightColorBean
            (view.findViewById<View>(R.id.v_color).background.mutate() as? GradientDrawable)?.setColor(bean.color)
            view.findViewById<View>(R.id.iv_check).visibility = if (bean.isSelected) View.VISIBLE else View.GONE
            if (bean.isSelected) {
                sightInfo.color = bean.color
                updatePreview()
            }
        }
        // Presets are selected by exact float equality, so a size set with the slider between
        // presets leaves none of them selected.
        findViewById<CommonRadioButton>(R.id.crb_size).showItems(
            listOf(
                SightSizeBean(getString(R.string.front_sight_size_small), Constant.SIGHT_SIZE_SMALL),
                SightSizeBean(getString(R.string.front_sight_size_middle), Constant.SIGHT_SIZE_CENTER),
                SightSizeBean(getString(R.string.front_sight_size_big), Constant.SIGHT_SIZE_BIG)
            ).onEach { it.isSelected = it.size == sightInfo.size },
            R.layout.item_sight_size
        ) { bean, view ->
            bean as SightSizeBean
            view.findViewById<TextView>(R.id.tv_name).apply {
                text = bean.name
                isSelected = bean.isSelected
            }
            if (bean.isSelected) {
                sightInfo.size = bean.size
                // Choosing a preset also moves the slider so both controls show the same size.
                seekBarSize.seekBar.progress = bean.size.toInt()
                updatePreview()
            }
        }
        // Labels are percentages of the maximum, truncated, so SIGHT_ALPHA_MAX itself reads 100%;
        // the alpha presets reuse the size item layout.
        findViewById<CommonRadioButton>(R.id.crb_alpha).showItems(
            listOf(Constant.SIGHT_ALPHA_30, Constant.SIGHT_ALPHA_60, Constant.SIGHT_ALPHA_90, Constant.SIGHT_ALPHA_MAX)
                .map { SightAlphaBean("${(it * 100 / Constant.SIGHT_ALPHA_MAX).toInt()}%", it).apply { isSelected = it == sightInfo.alpha } },
            R.layout.item_sight_size
        ) { bean, view ->
            bean as SightAlphaBean
            view.findViewById<TextView>(R.id.tv_name).apply {
                text = bean.name
                isSelected = bean.isSelected
            }
            if (bean.isSelected) {
                sightInfo.alpha = bean.alpha
                seekBarAlpha.seekBar.progress = (bean.alpha * 100 / Constant.SIGHT_ALPHA_MAX).toInt()
                updatePreview()
            }
        }
        updatePreview()
    }

    private fun updatePreview() {
        // coerceIn keeps the array index in range, so a stored icon value of 0 shows the first
        // icon and one above 5 shows the last.
        UIUtils.setImageResWithColor(ivPreview, icons[(sightInfo.iconRes - 1).coerceIn(0, icons.size - 1)], sightInfo.color, sightInfo.alpha.toInt())
        // Reassigning layoutParams makes the view lay out again; the size value is used directly
        // as width and height in pixels.
        ivPreview.layoutParams = ivPreview.layoutParams.apply {
            width = sightInfo.size.toInt()
            height = sightInfo.size.toInt()
        }
    }

    /**
     * Each value goes under its preference prefix joined with gameId, the same keys onCreate
     * reads.
     */
    private fun save() {
        PreUtils.putInt(this, PreConstants.POSITION_IMG + gameId, sightInfo.iconRes)
        PreUtils.putInt(this, PreConstants.POSITION_COLOR + gameId, sightInfo.color)
        PreUtils.putFloat(this, PreConstants.POSITION_SIZE + gameId, sightInfo.size)
        PreUtils.putFloat(this, PreConstants.POSITION_ALPHA + gameId, sightInfo.alpha)
        // 正在显示的准星按新设置重建
        if (FrontSightHelper.getInstance().isShowing(gameId)) {
            FrontSightHelper.getInstance().show(this, gameId)
        }
        // The caller receives RESULT_OK with the game id and the same four values just stored.
        setResult(RESULT_OK, Intent().apply {
            putExtra(FrontSightHelper.RESULT_EXTRA_GAME_ID, gameId)
            putExtra(FrontSightHelper.RESULT_EXTRA_COLOR, sightInfo.color)
            putExtra(FrontSightHelper.RESULT_EXTRA_ALPHA, sightInfo.alpha)
            putExtra(FrontSightHelper.RESULT_EXTRA_SIZE, sightInfo.size)
            putExtra(FrontSightHelper.RESULT_EXTRA_ICON, sightInfo.iconRes)
        })
        finish()
    }
}
