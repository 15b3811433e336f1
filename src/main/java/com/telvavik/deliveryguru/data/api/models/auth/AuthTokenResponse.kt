/*
 * Holds an auth token, empty by default, and an optional refresh token.
 */
package com.telvavik.deliveryguru.data.api.models.auth

data class AuthTokenResponse(val authToken: String = "", val refreshToken: String? = null)
