/*
 * Holds one clip as a Room row and a Gson-mapped JSON object, and lets it travel through Android
 * Parcels. writeToParcel writes the ten fields in declaration order, and Creator.createFromParcel
 * reads them back in that same order. Both lists must change together, or values land in the wrong
 * fields. CREATOR in the companion exposes this Creator as the static field Android looks up.
 */
package com.dralabex.videodownloadefast.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A row of Clip_Table, keyed by Id. Gson reads it by the JSON keys in the annotations.
 */
@Entity(tableName = "Clip_Table")
data class ClipListDataModel(
    @PrimaryKey @SerializedName("Id") val id: Int,
    @SerializedName("Address") val address: String,
    @SerializedName("Thumbnail") val thumbnail: String,
    @SerializedName("Tags") val tags: String,
    @SerializedName("CreateDate") val CreateDate: String,
    @SerializedName("Likes") var likes: Int,
    @SerializedName("Seens") val seens: Int,
    @SerializedName("ClipType") val ClipType: String,
    @SerializedName("HasSeen") var hasSeen: Boolean = false,
    @SerializedName("HasLike") var hasLike: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(address)
        parcel.writeString(thumbnail)
        parcel.writeString(tags)
        parcel.writeString(CreateDate)
        parcel.writeInt(likes)
        parcel.writeInt(seens)
        parcel.writeString(ClipType)
        // Booleans are written as ints, true as 1 and false as 0; the reader treats any nonzero
        // value as true.
        parcel.writeInt(if (hasSeen) 1 else 0)
        parcel.writeInt(if (hasLike) 1 else 0)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ClipListDataModel> {
        override fun createFromParcel(parcel: Parcel): ClipListDataModel {
            // Reads must follow the write order exactly; each readString() is forced non-null with
            // !!, so a null string in the parcel throws NullPointerException here.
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

        /**
         * Returns an array of nulls of the requested size for the parcel framework to fill.
         */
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
