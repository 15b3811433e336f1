/*
 * An event record with id, title, description and an optional image.
 */
package com.telvavik.deliveryguru.data.api.models.events

data class Event(val id: Long = 0, val title: String = "", val description: String = "", val image: String? = null)
