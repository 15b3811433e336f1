/*
 * Holds a delivery address with coordinates, price limits and delivery time, parcelled by hand. A
 * parcel carries no field names, so writeToParcel and createFromParcel must keep the same fields,
 * in the same order, with the same types; a new field goes at the same place in both. For example,
 * getAddressString with street "Main", no building and city "Town" gives "Main, Town".
 */
package com.telvavik.deliveryguru.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.telvavik.deliveryguru.data.api.models.LocationJson
import java.math.BigDecimal

/** A delivery address; [deliveryTime] is in ms. */
data class Address(
    val city: String? = null,
    val street: String? = null,
    val building: String? = null,
    val coordinates: LocationJson? = null,
    val comment: String? = null,
    val minDeliveryPrice: BigDecimal? = null,
    val minOrderPriceForPaidDelivery: BigDecimal? = null,
    val deliveryTime: Long = 0,
) : Parcelable {
    /** Street and building first, the city last; blank parts are left out. */
    fun getAddressString(context: Context): String =
        listOf(street, building, city).filterNot { it.isNullOrBlank() }.joinToString(", ")

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(city)
        dest.writeString(street)
        dest.writeString(building)
        // A 1 or 0 flag says whether two doubles follow, since doubles cannot carry a null; the
        // reader checks the flag first.
        dest.writeInt(if (coordinates != null) 1 else 0)
        coordinates?.let { dest.writeDouble(it.latitude); dest.writeDouble(it.longitude) }
        dest.writeString(comment)
        // A null price writes a null string and reads back as null. toPlainString keeps the value
        // but not a negative scale: 1E+3 comes back as 1000, which BigDecimal.equals treats as
        // different.
        dest.writeString(minDeliveryPrice?.toPlainString())
        dest.writeString(minOrderPriceForPaidDelivery?.toPlainString())
        dest.writeLong(deliveryTime)
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        /**
         * Arguments are evaluated left to right, so the two doubles are read in the order they
         * were written.
         */
        override fun createFromParcel(source: Parcel): Address = Address(
            city = source.readString(),
            street = source.readString(),
            building = source.readString(),
            coordinates = if (source.readInt() == 1) LocationJson(source.readDouble(), source.readDouble()) else null,
            comment = source.readString(),
            minDeliveryPrice = source.readString()?.let { BigDecimal(it) },
            minOrderPriceForPaidDelivery = source.readString()?.let { BigDecimal(it) },
            deliveryTime = source.readLong(),
        )

        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
    }
}
