/*
 * Wraps an optional search query string, null when none is given.
 */
package com.telvavik.deliveryguru.entity

data class ItemSearchQuery(val query: String? = null)
