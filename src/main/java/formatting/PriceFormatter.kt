/*
 * Formats amounts as a grouped number followed by the symbol from AppPreferences.currency, all
 * through the private number function; the top-level functions forward to the object.
 */
package formatting

import android.content.Context
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.LocaleResources
import model.Product
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Prices in the app currency: groups of three split by a space, at most two decimals, e.g. "1 250.5 ₽". */
object PriceFormatter {
    fun format(context: Context, price: BigDecimal): String = format(price)

    fun format(price: BigDecimal): String = "${number(price)} ${AppPreferences.currency.symbol}"

    /**
     * Numbers that are not BigDecimal are converted through their string form, so a Double 0.1
     * formats as 0.1.
     */
    fun formatPrice(context: Context, price: Number): String = format(price.toBigDecimal())

    /** An amount typed or stored as text; text that is not a number is shown as it is. */
    fun formatAmount(context: Context, amount: String): String =
        amount.trim().toBigDecimalOrNull()?.let { format(it) } ?: "$amount ${AppPreferences.currency.symbol}"

    /** "" when the dish has no portion size. */
    fun formatPortion(res: LocaleResources, region: Region, portion: Product.Portion?): String =
        if (portion == null || portion.amount.signum() <= 0) "" else "${number(portion.amount)} ${portion.unit}".trim()

    private fun number(value: BigDecimal): String {
        // Locale.ROOT fixes the decimal mark to a dot, and the grouping separator is set to a
        // space.
        val symbols = DecimalFormatSymbols(Locale.ROOT).apply { groupingSeparator = ' ' }
        // Example: 1250.499 rounds half-up to 1250.50, and the pattern drops trailing zeros,
        // giving 1 250.5; 3 gives 3.
        return DecimalFormat("#,##0.##", symbols).format(value.setScale(2, RoundingMode.HALF_UP))
    }

    private fun Number.toBigDecimal(): BigDecimal = this as? BigDecimal ?: BigDecimal(toString())
}

fun formatPrice(context: Context, price: BigDecimal): String = PriceFormatter.format(context, price)

fun formatPriceText(context: Context, text: String): String = PriceFormatter.formatAmount(context, text)
