package com.telvavik.deliveryguru.utils

/** Outcome of an operation; [Failure] is the failed one. */
open class Result
