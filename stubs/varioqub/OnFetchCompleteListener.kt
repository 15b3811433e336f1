// Stand-in for Yandex Varioqub's OnFetchCompleteListener.
package com.yandex.varioqub.config

fun interface OnFetchCompleteListener {
    fun onSuccess()
}
