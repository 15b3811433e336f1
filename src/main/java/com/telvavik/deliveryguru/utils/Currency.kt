/*
 * Each currency carries its display symbol: three use a sign, while AED and KGS show their code.
 */
package com.telvavik.deliveryguru.utils

/** Exactly five, in this order: the change picker chooses its banknotes by ordinal. */
enum class Currency(val symbol: String) {
    RUB("\u20bd"),
    USD("$"),
    GBP("\u00a3"),
    AED("AED"),
    KGS("KGS"),
}
