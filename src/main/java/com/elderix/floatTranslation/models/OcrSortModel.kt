/*
 * A list type whose items each pair an optional game id with a sort string.
 */
package com.elderix.floatTranslation.models

 class OcrSortModel:ArrayList<OcrSortModel.OcrSortModelItem>() {

    data class OcrSortModelItem(
        val gameId:Int? =null,
        val sort:String? = null,
        )
}
