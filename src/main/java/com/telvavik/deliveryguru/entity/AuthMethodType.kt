package com.telvavik.deliveryguru.entity

/** How the sign-in code arrives; anything but SMS uses a 4-digit code. */
enum class AuthMethodType { SMS, CALL }
