/*
 * A mutable holder for the choices of an order in progress. Every choice starts null except
 * createPaymentBinding and usingPoints, which start false, and peopleCount, which starts at 1. It
 * is not a data class, so equality is by identity and a copy must be made field by field;
 * PickupPoint is built the same way.
 */
package com.telvavik.deliveryguru.entity

import com.telvavik.deliveryguru.data.api.models.LocationJson
import com.telvavik.deliveryguru.data.api.models.PaymentBinding
import com.telvavik.deliveryguru.data.api.models.PaymentMethod

/** The order being assembled; stored whole in the preferences. [desiredAt] is in seconds. */
class OrderDetails {
    var shippingType: ShippingType? = null
    var dataInfo: DataInfo? = null
    var address: Address? = null
    var pickupPoint: PickupPoint? = null
    var paymentMethod: PaymentMethod? = null
    var createPaymentBinding: Boolean = false
    var sbpBinding: PaymentBinding? = null
    var card: PaymentBinding? = null
    var changeFor: Int? = null
    var certificate: Certificate? = null
    var peopleCount: Int = 1
    var desiredAt: Long? = null
    var comment: String? = null
    var usingPoints: Boolean = false

    /** Where the contact data of the order comes from. */
    enum class DataInfo { PROFILE, HISTORY, CUSTOM }

    class PickupPoint {
        var id: Long = 0
        var name: String? = null
        var landmark: String? = null
        var workingHours: String? = null
        var region: Long = 0
        var location: LocationJson? = null
    }
}
