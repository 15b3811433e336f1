package com.telvavik.deliveryguru.utils

/** Signal sent on the cart event streams whenever the cart's content changes. */
object CartChanged
