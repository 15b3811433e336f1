/*
 * The body sent to save a profile: the Profile fields without phone, with birthday written as ISO
 * text by LocalDateTimeJson.
 */
package com.telvavik.deliveryguru.data.api.models

import com.google.gson.annotations.JsonAdapter
import java.time.LocalDateTime

data class SaveProfileRequest(
    val name: String = "",
    val email: String = "",
    @JsonAdapter(LocalDateTimeJson::class) val birthday: LocalDateTime? = null,
    val gender: Gender? = null,
    val emailSubscriptionEnabled: Boolean = false,
    val smsSubscriptionEnabled: Boolean = false,
)
