/*
 * A named discount with a whole-number percent; the defaults give an empty name and zero.
 */
package com.telvavik.deliveryguru.cartmanager

data class Discount(val name: String = "", val percent: Int = 0)
