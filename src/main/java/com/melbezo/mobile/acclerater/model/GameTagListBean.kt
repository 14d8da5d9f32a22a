/*
 * Holds a tag list and makes each Tag parcelable by hand, so it can be written to and rebuilt from
 * an Android Parcel. writeToParcel and Creator.createFromParcel share one fixed field order. Each
 * nullable Int is written as a presence flag followed by its value, strings go through
 * writeString, and the game list is written as a flag, a count, then each game serialized. The
 * reader calls parcel reads inside the constructor arguments and relies on Kotlin evaluating them
 * left to right, so any change to the order on one side must be made on the other.
 */
package com.melbezo.mobile.acclerater.model

import android.os.Parcel
import android.os.Parcelable

data class GameTagListBean(
    val tag_list: List<Tag>?
) {
    data class Tag(
        val is_selected: Int? = null,
        val now_page: Int? = null,
        val selected_tag_games: List<GameListBean.Game>? = null,
        val tag_icon: String? = null,
        val tag_id: Int? = null,
        val tag_name: String? = null,
        val tag_type: Int? = null,
        val total_count: Int? = null,
        val total_page: Int? = null
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Presence flag: null writes only 0, while a value writes 1 and then the value, so
            // is_selected=3 becomes 1,3; the reader takes the second int only when the flag is
            // nonzero.
            if(is_selected==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(is_selected)
            }
            if(now_page==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(now_page)
            }
            if(selected_tag_games==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // An empty list still writes flag 1 and count 0, so it reads back as an empty
                // list, not as null.
                parcel.writeInt(selected_tag_games.size)
                selected_tag_games.forEach {
                    parcel.writeSerializable(it)
                }
            }
            // writeString encodes null on its own, so tag_icon and tag_name need no presence flag.
            parcel.writeString(tag_icon)
            if(tag_id==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(tag_id)
            }
            parcel.writeString(tag_name)
            if(tag_type==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(tag_type)
            }
            if(total_count==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(total_count)
            }
            if(total_page==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(total_page)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<Tag> {
            override fun createFromParcel(parcel: Parcel): Tag {
                return Tag(
                    parcel.readInt().let{
                        if(it==0) null else parcel.readInt()
                    },
                    parcel.readInt().let {
                        if(it==0) null else parcel.readInt()
                    },
                    parcel.readInt().let {
                        if(it==0) null else
                            mutableListOf<GameListBean.Game>().apply {
                                repeat(parcel.readInt()){
                                    // The cast holds only while writer and reader keep the same
                                    // layout; the rebuilt list is a new mutable list.
                                    add(parcel.readSerializable() as GameListBean.Game)
                                }
                            }
                    },
                    parcel.readString(),
                    parcel.readInt().let {
                        if(it==0) null else parcel.readInt()
                    },
                    parcel.readString(),
                    parcel.readInt().let {
                        if(it==0) null else parcel.readInt()
                    },
                    parcel.readInt().let {
                        if(it==0) null else parcel.readInt()
                    },
                    parcel.readInt().let {
                        if(it==0) null else parcel.readInt()
                    })
            }

            override fun newArray(size: Int): Array<Tag?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Tag> = Creator()
        }
    }
}
