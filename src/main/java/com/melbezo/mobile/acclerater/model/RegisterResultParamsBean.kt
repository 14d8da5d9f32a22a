/*
 * Holds the parameters of a register or login step and writes them to an Android Parcel, where
 * CREATOR rebuilds an equal object from it.
 */
package com.melbezo.mobile.acclerater.model

import android.os.Parcel
import android.os.Parcelable

/**
 * description 注册,登录的结果参数
 */
data class RegisterResultParamsBean(val type: Int, val email: String, val areaCode: String, val phone: String, val verificationCode: String, val isResetPwd: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is the format: createFromParcel reads the fields in this exact order, so both
     * methods must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(email)
        parcel.writeString(areaCode)
        parcel.writeString(phone)
        parcel.writeString(verificationCode)
        parcel.writeInt(if (isResetPwd) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RegisterResultParamsBean> {
        override fun createFromParcel(parcel: Parcel): RegisterResultParamsBean {
            // Each !! holds because writeToParcel only writes non-null String properties, and any
            // nonzero int restores isResetPwd as true.
            return RegisterResultParamsBean(parcel.readInt(), parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<RegisterResultParamsBean?> {
            return arrayOfNulls(size)
        }

    }

}
