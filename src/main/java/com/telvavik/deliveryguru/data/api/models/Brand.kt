/*
 * A brand's settings: display texts and images, extra sign-in methods, and which profile fields
 * and options the brand requires or enables.
 */
package com.telvavik.deliveryguru.data.api.models

data class Brand(
    val id: Int = 0,
    val name: String = "",
    val subtitle: String? = null,
    val imageHeader: String = "",
    val bigImage: String? = null,
    val additionalAuthMethods: List<String> = emptyList(),
    val showSmsSubscriptionOnAuth: Boolean = false,
    val emailRequired: Boolean = false,
    val birthdayRequired: Boolean = false,
    val genderRequired: Boolean = false,
    val promoEnabled: Boolean = false,
)
