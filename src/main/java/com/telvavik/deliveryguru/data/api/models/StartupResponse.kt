/*
 * Startup settings: map and locale, currency, navigation, shipping and region settings, the auth
 * method, checkout texts and flags, and the client's status and points. The nested settings may be
 * null, while the scalar fields fall back to empty strings, false or 0.
 */
package com.telvavik.deliveryguru.data.api.models

import com.telvavik.deliveryguru.entity.AuthMethodType
import com.telvavik.deliveryguru.entity.ClientStatus

/** App settings sent at start; they are copied into AppPreferences. */
data class StartupResponse(
    val mapServer: String = "",
    val mapPrimaryLanguage: String = "",
    val currencyCode: String = "",
    val language: String = "",
    val isSingleRestaurant: Boolean = false,
    val navigation: NavigationJson? = null,
    val shippingMethods: ShippingMethods? = null,
    val vatMessage: String = "",
    val personCountEnabled: Boolean = false,
    val onlinePaymentMaxTime: Int = 0,
    val multibrandCardStyle: String = "",
    val multibrandBannersPosition: String = "",
    val authMethodType: AuthMethodType? = null,
    val regionSettings: RegionSettings? = null,
    val useExtendedTerms: Boolean = false,
    val checkoutInfoText: String = "",
    val hideCheckoutComment: Boolean = false,
    val client: Client = Client(),
) {
    /**
     * Defaults to ACTIVE with zero points when the server sends no client.
     */
    data class Client(val status: ClientStatus = ClientStatus.ACTIVE, val points: Float = 0f)
}
