// Stand-in for Yandex Varioqub's fetch result (obfuscated internal; static a posted by DispatchTask kind 25).
package com.yandex.varioqub.config.impl

import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.Varioqub

class B_2(val fetched: Map<String, String>) {
    companion object {
        /** Applies the fetched flags, then tells the listener the fetch is complete. */
        @JvmStatic
        fun a(result: B_2, listener: OnFetchCompleteListener?) {
            Varioqub.values.putAll(result.fetched)
            listener?.onSuccess()
        }
    }
}
