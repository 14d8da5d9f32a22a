/*
 * Holds mutable form state for one input, including a countdown that starts at zero and two error
 * messages.
 */
package com.melbezo.mobile.acclerater.model

data class RegisterInputBean(
    val type: Int,
    var areaCode:String? = null,
    var inputText:String? = null,
    var password:String? = null,
    var verificationCode:String? = null,
    var countDownSecond:Int = 0,
    var errorMsg:String? = null,
    var errorMsg2:String? = null) {


    /**
     * Constants that the type field is compared against, telling email input from phone input.
     */
    companion object {
        const val TYPE_EMAIL = 1
        const val TYPE_PHONE = 2
    }
}
