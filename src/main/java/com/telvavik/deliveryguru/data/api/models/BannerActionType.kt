/*
 * The kinds of banner action; NONE marks a banner with no action.
 */
package com.telvavik.deliveryguru.data.api.models

enum class BannerActionType { URL, EVENT, NONE }
