/*
 * Parcels an optional order id and type by hand; createFromParcel reads them in the same order
 * that writeToParcel writes them.
 */
package com.telvavik.deliveryguru.entity

import android.os.Parcel
import android.os.Parcelable

data class PushInfo(val orderId: Long? = null, val type: String? = null) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags the boxed Long, so a null id reads back as null rather than 0.
        dest.writeValue(orderId)
        dest.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<PushInfo> {
        override fun createFromParcel(source: Parcel): PushInfo =
            PushInfo(source.readValue(Long::class.java.classLoader) as Long?, source.readString())

        override fun newArray(size: Int): Array<PushInfo?> = arrayOfNulls(size)
    }
}
