/*
 * The order model keeps money as BigDecimal and has nested value types for points, certificate,
 * shipping, items and gifts. Its five timestamps are kept as the raw server strings. The public
 * time methods parse those strings into epoch milliseconds with Joda's DateTime.parse on every
 * call. They return null, or a fallback, when the text is null or blank. The status checks compare
 * the raw status string with two constants, and cancelability combines the server flag with both
 * checks.
 */
package com.telvavik.deliveryguru.data.api.models

import com.google.gson.annotations.SerializedName
import com.telvavik.deliveryguru.cartmanager.Discount
import com.telvavik.deliveryguru.entity.Address
import com.telvavik.deliveryguru.entity.ShippingType
import org.joda.time.DateTime
import java.math.BigDecimal

/** An order as the server returns it; times come as ISO-8601 strings and are read as epoch ms. */
data class Order(
    val id: Long = 0,
    val number: String = "",
    val brandId: Int = 0,
    val brandName: String? = null,
    val status: String = "",
    val statusLabel: String? = null,
    val userName: String? = null,
    val comment: String? = null,
    val peopleCount: Int = 0,
    val itemsPrice: BigDecimal = BigDecimal.ZERO,
    val totalPrice: BigDecimal = BigDecimal.ZERO,
    val totalDiscount: BigDecimal = BigDecimal.ZERO,
    val deliveryPrice: BigDecimal = BigDecimal.ZERO,
    val serviceFee: BigDecimal = BigDecimal.ZERO,
    val firstDiscountName: String? = null,
    val serviceFeeName: String? = null,
    val serviceFeeDescription: String = "",
    val discounts: List<Discount> = emptyList(),
    val bonusPoints: BonusPoints = BonusPoints(),
    val certificate: Certificate = Certificate(),
    val paymentMethod: PaymentMethod? = null,
    val shippingMethod: ShippingInfo? = null,
    val items: List<Item> = emptyList(),
    val gifts: List<Item> = emptyList(),
    val cancelable: Boolean = false,
    /** The user's 1 to 5 stars; null until the order is rated. */
    val rating: Int? = null,
    @SerializedName("createdAt") private val createdAtText: String? = null,
    @SerializedName("updatedAt") private val updatedAtText: String? = null,
    @SerializedName("expectedAt") private val expectedAtText: String? = null,
    @SerializedName("desiredAt") private val desiredAtText: String? = null,
    @SerializedName("regulatedAt") private val regulatedAtText: String? = null,
) {
    data class BonusPoints(val pointsUsed: BigDecimal = BigDecimal.ZERO, val pointsExpected: BigDecimal = BigDecimal.ZERO)
    data class Certificate(val discount: BigDecimal = BigDecimal.ZERO)
    /**
     * type, address and point are all nullable; the model requires none of them.
     */
    data class ShippingInfo(val type: ShippingType? = null, val address: Address? = null, val point: Point? = null)
    data class Point(val name: String? = null, val landmark: String? = null)
    data class Image(val thumbUrl: String = "", val mainUrl: String? = null)
    data class MenuItem(val id: Long = 0, val name: String = "", val image: Image = Image())
    data class Item(
        val menuItem: MenuItem = MenuItem(),
        val count: Int = 0,
        val oneItemPrice: BigDecimal = BigDecimal.ZERO,
        val modifiersDescription: String = "",
    ) {
        /**
         * Blank text, such as only spaces, counts as no modifiers.
         */
        fun hasModifiers(): Boolean = modifiersDescription.isNotBlank()
    }

    /**
     * An exact, case-sensitive match against the constant.
     */
    fun isCancelled(): Boolean = status == STATUS_CANCELLED

    fun isDelivered(): Boolean = status == STATUS_DELIVERED

    /** The server decides the cancel window; a finished order is never cancelable. */
    fun isCancelable(): Boolean = cancelable && !isCancelled() && !isDelivered()

    /**
     * A missing createdAt reads as 0 rather than null, so an ascending sort puts such orders
     * first.
     */
    fun createdAt(): Long = millis(createdAtText) ?: 0L

    /** An order never updated reads as updated when it was created. */
    fun updatedAt(): Long = millis(updatedAtText) ?: createdAt()

    /**
     * Null when the server sent no expected time; desiredAt and regulatedAt behave the same way.
     */
    fun expectedAt(): Long? = millis(expectedAtText)

    fun desiredAt(): Long? = millis(desiredAtText)

    fun regulatedAt(): Long? = millis(regulatedAtText)

    private fun millis(text: String?): Long? =
        if (text.isNullOrBlank()) null else DateTime.parse(text).millis

    companion object {
        /**
         * Only these exact strings match; any other status counts as neither cancelled nor
         * delivered.
         */
        const val STATUS_CANCELLED = "cancelled"
        const val STATUS_DELIVERED = "delivered"
    }
}
