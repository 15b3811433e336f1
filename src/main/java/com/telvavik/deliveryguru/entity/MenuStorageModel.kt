/*
 * Stored menu data keyed by an integer brand id, empty by default.
 */
package com.telvavik.deliveryguru.entity

data class MenuStorageModel(val brands: Map<Int, BrandMenuStorageModel> = emptyMap())
