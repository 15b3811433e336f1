/*
 * The Telegram link that sign-in starts from; empty when absent.
 */
package com.telvavik.deliveryguru.data.api.models

data class TelegramAuthStartResponse(val telegramUrl: String = "")
