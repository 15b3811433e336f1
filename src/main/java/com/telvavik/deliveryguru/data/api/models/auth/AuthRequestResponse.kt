package com.telvavik.deliveryguru.data.api.models.auth

/** "Code sent"; [retry] is the wait in seconds before a new code may be asked for. */
data class AuthRequestResponse(val retry: Int = 0)
