/*
 * Wraps a single Result string and passes it through Parcels by writing and reading that one
 * value.
 */
package com.dralabex.videodownloadefast.model

import android.os.Parcel
import android.os.Parcelable

data class LikeAndSeenResult(
    val Result:String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Result)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<LikeAndSeenResult> {
        override fun createFromParcel(parcel: Parcel): LikeAndSeenResult {
            // The !! throws NullPointerException if the parcel yields a null string.
            return LikeAndSeenResult(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LikeAndSeenResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Static CREATOR field required by the Parcelable contract
        @JvmField
        val CREATOR: Parcelable.Creator<LikeAndSeenResult> = Creator()
    }
}
