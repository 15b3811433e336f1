// Stand-in for Yandex Varioqub's config client: flag values by key, filled by fetches (B_2) or by a test.
package com.yandex.varioqub.config

object Varioqub {
    val values: MutableMap<String, String> = HashMap()

    fun getString(key: String): String? = values[key]
}
