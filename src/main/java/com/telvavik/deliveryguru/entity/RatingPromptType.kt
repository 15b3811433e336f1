/*
 * Two rating prompt kinds, MANUAL and AUTOMATIC.
 */
package com.telvavik.deliveryguru.entity

enum class RatingPromptType { MANUAL, AUTOMATIC }
