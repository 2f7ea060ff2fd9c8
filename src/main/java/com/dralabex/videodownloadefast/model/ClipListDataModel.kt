package com.dralabex.videodownloadefast.model

import android.os.Parcel
import android.os.Parcelable

data class ClipListDataModel(
    val Id: Int,
    val Address: String,
    val Thumbnail: String,
    val Tags: String,
    val CreateDate: String,
    var Likes: Int,
    val Seens: Int,
    val ClipType: String,
    var HasSeen: Boolean = false,
    var HasLike: Boolean = false
) : Parcelable {

    /**
     * Field order here must match the reads in createFromParcel; changing one without the other
     * shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Id)
        parcel.writeString(Address)
        parcel.writeString(Thumbnail)
        parcel.writeString(Tags)
        parcel.writeString(CreateDate)
        parcel.writeInt(Likes)
        parcel.writeInt(Seens)
        parcel.writeString(ClipType)
        // Booleans go out as ints, 1 or 0; the reader treats any nonzero as true.
        parcel.writeInt(if (HasSeen) 1 else 0)
        parcel.writeInt(if (HasLike) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ClipListDataModel> {
        override fun createFromParcel(parcel: Parcel): ClipListDataModel {
            // The !! calls cannot fire on parcels from writeToParcel, since every String field is
            // non-null.
            return ClipListDataModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ClipListDataModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Static CREATOR field required by the Parcelable contract
        @JvmField
        val CREATOR: Parcelable.Creator<ClipListDataModel> = Creator()
    }
}
