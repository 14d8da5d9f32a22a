/*
 * Holds minimum and maximum width and height limits for a view. copyFrom overwrites all four
 * values in place and returns this, so calls can be chained.
 */
package fx.layout

/**
 * 宽高范围配置
 */
data class FxBoundaryConfig(
    var minW: Float = 0F,     //最小宽，View的最小宽
    var maxW: Float = 0F,     //最大宽，View的最大宽
    var minH: Float = 0F,     //最小高，View的最小高
    var maxH: Float = 0F      //最大高，View的最大高
) {
    fun copyFrom(fxBoundaryConfig: FxBoundaryConfig): FxBoundaryConfig {
        minW = fxBoundaryConfig.minW
        maxW = fxBoundaryConfig.maxW
        minH = fxBoundaryConfig.minH
        maxH = fxBoundaryConfig.maxH

        return this
    }
}
