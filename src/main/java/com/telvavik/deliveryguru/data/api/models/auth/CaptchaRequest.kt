/*
 * Wraps a single optional token string, null unless one is given.
 */
package com.telvavik.deliveryguru.data.api.models.auth

data class CaptchaRequest(val token: String? = null)
