/*
 * A notification; unread marks it as new, and image and link may be absent.
 */
package com.telvavik.deliveryguru.data.api.models

data class Notification(
    val id: Long = 0,
    val date: String = "",
    val title: String = "",
    val text: String = "",
    val unread: Boolean = false,
    val image: String? = null,
    val link: String? = null,
)
