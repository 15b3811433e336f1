/*
 * Telegram sign-in status; a missing flag reads as not authorized.
 */
package com.telvavik.deliveryguru.data.api.models

data class TelegramAuthStatusResponse(val isAuthorized: Boolean = false)
