/*
 * Three fixed values naming where the shipping type was switched.
 */
package com.telvavik.deliveryguru.utils

enum class ShippingSwitchSource { MENU, CART, CHECKOUT }
