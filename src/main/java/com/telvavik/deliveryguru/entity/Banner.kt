/*
 * Banner with an image and an optional action: its type, URL and entity id.
 */
package com.telvavik.deliveryguru.entity

import com.telvavik.deliveryguru.data.api.models.BannerActionType

data class Banner(
    val id: Long = 0,
    val actionType: BannerActionType? = null,
    val actionUrl: String? = null,
    val actionEntityId: Long? = null,
    val image: String? = null,
)
