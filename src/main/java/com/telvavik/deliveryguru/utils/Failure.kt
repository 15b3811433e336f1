package com.telvavik.deliveryguru.utils

/** A failed operation, with the [Throwable] that caused it. */
class Failure(val e: Throwable) : Result()
