/*
 * Certificate with a balance, a code and nominal text, all defaulted.
 */
package com.telvavik.deliveryguru.entity

import java.math.BigDecimal

data class Certificate(val balance: BigDecimal = BigDecimal.ZERO, val code: String = "", val nominalText: String = "")
