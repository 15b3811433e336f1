/*
 * Four fixed values naming where a product was opened from.
 */
package com.telvavik.deliveryguru.utils

enum class ProductOpenSource { MENU, CART, SEARCH, RECOMMENDED }
