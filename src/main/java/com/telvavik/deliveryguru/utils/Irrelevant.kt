/*
 * A single placeholder object; INSTANCE returns the object itself.
 */
package com.telvavik.deliveryguru.utils

/** The "no value" result of Rx mappers, which must not return null. */
object Irrelevant {
    val INSTANCE: Irrelevant get() = this
}
