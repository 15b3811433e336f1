/*
 * Client status enum with two values, ACTIVE and BLOCKED, in that order.
 */
package com.telvavik.deliveryguru.entity

enum class ClientStatus { ACTIVE, BLOCKED }
