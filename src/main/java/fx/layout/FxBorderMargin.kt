package fx.layout

/**
 * 边框间隙，4个方向的间隙
 */
data class FxBorderMargin(
    var t: Float = 0F,      //top
    var l: Float = 0F,      //left
    var b: Float = 0F,      //bottom
    var r: Float = 0F      //right

)
