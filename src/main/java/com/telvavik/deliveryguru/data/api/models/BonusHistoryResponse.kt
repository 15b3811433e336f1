/*
 * Every field has a default, so a missing JSON key reads as zero, empty or false.
 */
package com.telvavik.deliveryguru.data.api.models

/** One page of the bonus points history, newest first; [hasMore] is false on the last page. */
data class BonusHistoryResponse(val balance: Float = 0f, val items: List<Entry> = emptyList(), val hasMore: Boolean = false) {
    /**
     * One history row; date stays the server's text.
     */
    data class Entry(val date: String = "", val description: String = "", val points: Float = 0f)
}
