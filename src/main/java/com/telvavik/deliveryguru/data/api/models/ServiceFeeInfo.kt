/*
 * A service fee's name and description, both empty when none is sent.
 */
package com.telvavik.deliveryguru.data.api.models

data class ServiceFeeInfo(val name: String = "", val description: String = "")
