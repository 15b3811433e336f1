/*
 * Turns discount lists and dish options into display strings. formatLabel and discountsTitle
 * return the text of formatNames, and discountsDescription returns that of formatTotal.
 * dishPriceText starts from the dish price and adds the price of each Option, skipping list
 * entries of any other type, then passes the sum to PriceFormatter.
 */
package com.telvavik.deliveryguru.utils

import android.content.Context
import com.telvavik.deliveryguru.cartmanager.Discount
import formatting.PriceFormatter
import menu.ModifierMenuItem

object DiscountFormatter {
    /** The summed percentage, e.g. "-15%"; "" without discounts. */
    fun formatTotal(context: Context, discounts: List<Discount>): String =
        if (discounts.isEmpty()) "" else "-${discounts.sumOf { it.percent }}%"

    /**
     * Gives the same text as formatTotal, so an empty list gives "" here too.
     */
    fun discountsDescription(context: Context, discounts: List<Discount>): String = formatTotal(context, discounts)

    /** The discount names, comma-separated. */
    fun formatLabel(discounts: List<Discount>): CharSequence = formatNames(discounts)

    /**
     * Names joined by comma and space, e.g. "Lunch, Student"; an empty list gives an empty string.
     */
    fun formatNames(discounts: List<Discount>): String = discounts.joinToString(", ") { it.name }

    fun discountsTitle(discounts: List<Discount>): CharSequence = formatNames(discounts)

    /** Price of one dish with the chosen options. */
    fun dishPriceText(dish: ModifierMenuItem, options: List<*>): String =
        PriceFormatter.format(options.filterIsInstance<ModifierMenuItem.Option>().fold(dish.price) { sum, o -> sum.add(o.price) })
}
