package com.renvatec.dravotia.strategy

/** 空结果回调 */
val emptyResultCallback: (Boolean, String?) -> Unit = { _, _ ->

}
