/*
 * Holds an image translation result: the detected source language, an allow flag with reason
 * fields, and nullable text blocks. Each block pairs the original and translated text with style
 * info and outline vertices. Its colors keep 0–1 float channels, which intColor packs into an
 * Android int through argb.
 */
package com.melbezo.mobile.acclerater.floattranslate

import androidx.annotation.Keep

@Keep
data class ImgTranslateResult(
    val source_lang: String?,
    val blocks: List<Block>?,
    val is_allow: Boolean,
    val reason: String?,
    val reason_type: String?
) {
    @Keep
    data class Block(
        val style_info: StyleInfo,
        val target_text: String,
        val text: String,
        val vertics: List<Vertic>
    ) {
        @Keep
        data class StyleInfo(
            val background_color: RGBColor,
            val font_size: Int,
            val font_type: String,
            val font_weight: Int,
            val pixel_font_size: Int,
            val text_color: RGBColor,
            val bold: Boolean
        )

        @Keep
        data class Vertic(
            val x: Int,
            val y: Int
        )

        @Keep
        data class RGBColor(
            val blue: Float,
            val green: Float,
            val red: Float
        ) {
            // 将 0-1 的浮点RGB值转换为 Android Int 颜色值
            val intColor: Int
                get() = Companion.argb(1.0f, red, green, blue)

            /**
             * Each channel is scaled to 0–255 and rounded by adding 0.5 before truncation. For
             * example, argb(1, 1, 0.5, 0) gives alpha 255, red 255, green 128 and blue 0, which is
             * 0xFFFF8000.
             */
            companion object {
                // 将 0-1 的浮点 ARGB 分量四舍五入后打包为 Int 颜色值
                fun argb(alpha: Float, red: Float, green: Float, blue: Float): Int =
                    ((alpha * 255.0f + 0.5f).toInt() shl 24) or
                        ((red * 255.0f + 0.5f).toInt() shl 16) or
                        ((green * 255.0f + 0.5f).toInt() shl 8) or
                        (blue * 255.0f + 0.5f).toInt()
            }
        }
    }

}
