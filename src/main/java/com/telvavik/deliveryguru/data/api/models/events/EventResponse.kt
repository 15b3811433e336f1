/*
 * Wraps one Event; the no-argument form holds an empty Event.
 */
package com.telvavik.deliveryguru.data.api.models.events

data class EventResponse(val event: Event = Event())
