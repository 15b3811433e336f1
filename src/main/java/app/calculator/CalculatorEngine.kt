/*
 * Computes a cart's prices by running a small script. Numeric values from the server context JSON
 * and the cart totals fill a fresh variable map. Each script line is parsed and evaluated by
 * Parser straight into that map, so later lines see earlier results. calculate then reads the
 * named results, fills any gaps from the fallbacks, and rounds money to two decimals. Discounts
 * come from the context JSON rather than the script. A malformed line, an unknown function or a
 * division by zero throws out of calculate.
 */
package app.calculator

import android.content.Context
import cart.CalculatorResult
import cart.CartItem
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telvavik.deliveryguru.cartmanager.Discount
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Evaluates the server's calculator code for a cart. The code is a list of assignments
 * `name = expression` split by `;` or new lines; expressions use numbers, names, + - * /,
 * comparisons (1 or 0), parentheses, min(a, b), max(a, b), round(a) and if(c, a, b).
 * The inputs are `itemsPrice` and `itemsCount` of the cart plus every number in [serverContext]
 * (a JSON object, whose `discounts` array lists the applied discounts). Names the code leaves
 * unset fall back: discountedPrice = itemsPrice, total = discountedPrice + deliveryPrice +
 * serviceFeePrice, totalPrice = total, subtractedAmount = discountedPrice, the rest 0.
 */
class CalculatorEngine(private val context: Context, private val function: String?, private val serverContext: String?) {
    /**
     * Parsed once, at construction. Null or blank text gives null, while malformed JSON or a JSON
     * value that is not an object throws here.
     */
    private val contextJson: JsonObject? = serverContext?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject }

    fun calculate(items: List<CartItem>): CalculatorResult {
        // A new map per call, so the engine can run repeatedly without earlier results leaking in.
        val vars = HashMap<String, BigDecimal>()
        // Only numeric primitives are copied. For example, deliveryPrice 150 becomes a variable,
        // but a text zone or the discounts array does not.
        contextJson?.entrySet()?.forEach { (key, value) ->
            if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) vars[key] = value.asBigDecimal
        }
        // Set after the context, so it overrides a context value of the same name. For example,
        // 100 × 2 plus 50 × 1 gives 250.
        vars["itemsPrice"] = items.fold(BigDecimal.ZERO) { sum, item -> sum.add(item.price().multiply(BigDecimal(item.product.count))) }
        // For that cart, 2 + 1 gives 3.
        vars["itemsCount"] = BigDecimal(items.sumOf { it.product.count })
        // A null script runs no lines, so every result comes from the fallbacks below.
        function.orEmpty().split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            val eq = line.indexOf('=')
            // The first '=' must have a name before it and must not start '=='. For example, a
            // line starting with '=' or 'a == b' is rejected.
            require(eq > 0 && line.getOrNull(eq + 1) != '=') { "Not an assignment: $line" }
            // Lines run in order and may overwrite inputs. For example, with itemsPrice 250,
            // 'deliveryPrice = 150; total = itemsPrice + deliveryPrice' sets total to 400.
            vars[line.substring(0, eq).trim()] = Parser(line.substring(eq + 1), vars).parse()
        }
        fun valueOrZero(name: String) = vars[name] ?: BigDecimal.ZERO
        val discounted = vars["discountedPrice"] ?: valueOrZero("itemsPrice")
        // With no script total: itemsPrice 250, deliveryPrice 150 and no service fee give 400.
        val total = vars["total"] ?: discounted.add(valueOrZero("deliveryPrice")).add(valueOrZero("serviceFeePrice"))
        // Money results are rounded only here. totalPrice and subtractedAmount fall back to the
        // unrounded total and discounted price. bonusPoints is converted to a Float and not
        // rounded.
        return CalculatorResult(
            total = money(total),
            itemsPrice = money(valueOrZero("itemsPrice")),
            serviceFeePrice = money(valueOrZero("serviceFeePrice")),
            vatPrice = money(valueOrZero("vatPrice")),
            deliveryPrice = money(valueOrZero("deliveryPrice")),
            totalPrice = money(vars["totalPrice"] ?: total),
            discountedPrice = money(discounted),
            discounts = discounts(),
            bonusPoints = valueOrZero("bonusPoints").toFloat(),
            subtractedAmount = money(vars["subtractedAmount"] ?: discounted),
        )
    }

    /**
     * An absent array gives no discounts. A missing name becomes empty text, and a missing percent
     * becomes 0.
     */
    private fun discounts(): List<Discount> = contextJson?.getAsJsonArray("discounts")?.map {
        val discount = it.asJsonObject
        Discount(discount.get("name")?.asString.orEmpty(), discount.get("percent")?.asInt ?: 0)
    }.orEmpty()

    /**
     * For example, 2.345 becomes 2.35 and 2.344 becomes 2.34.
     */
    private fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP)

    /** Recursive-descent parser that evaluates while it reads. */
    private class Parser(private val text: String, private val vars: Map<String, BigDecimal>) {
        private var pos = 0

        // The whole text must be consumed. For example, '1 2' fails on the leftover '2'.
        fun parse(): BigDecimal = comparison().also { skip(); require(pos == text.length) { "Unexpected '${text.substring(pos)}'" } }

        private fun comparison(): BigDecimal {
            val left = sum()
            skip()
            // Two-character operators are tried first so that '>=' is not read as '>'. Only one
            // comparison is read per level, so chains need parentheses.
            val op = listOf(">=", "<=", "==", "!=", ">", "<").firstOrNull { text.startsWith(it, pos) } ?: return left
            pos += op.length
            // compareTo ignores scale, so 1.0 == 1 gives 1.
            val c = left.compareTo(sum())
            val result = when (op) { ">=" -> c >= 0; "<=" -> c <= 0; "==" -> c == 0; "!=" -> c != 0; ">" -> c > 0; else -> c < 0 }
            return if (result) BigDecimal.ONE else BigDecimal.ZERO
        }

        // Left-associative: 10 - 3 - 2 gives 5.
        private fun sum(): BigDecimal {
            var value = product()
            while (true) value = when (peek()) {
                '+' -> { pos++; value.add(product()) }
                '-' -> { pos++; value.subtract(product()) }
                else -> return value
            }
        }

        private fun product(): BigDecimal {
            var value = unary()
            while (true) value = when (peek()) {
                '*' -> { pos++; value.multiply(unary()) }
                '/' -> { pos++; value.divide(unary(), MathContext.DECIMAL64) }
                else -> return value
            }
        }

        // Binds tighter than * and /, so -2 * 3 is -6, and --2 is 2.
        private fun unary(): BigDecimal = if (peek() == '-') { pos++; unary().negate() } else atom()

        private fun atom(): BigDecimal {
            val c = peek() ?: throw IllegalArgumentException("Unexpected end of '$text'")
            // Parentheses restart at the comparison level, so (a > b) * 100 works.
            if (c == '(') { pos++; return comparison().also { expect(')') } }
            val start = pos
            if (c.isDigit() || c == '.') {
                // Digits and dots are read greedily. BigDecimal accepts .5, but 1.2.3 throws a
                // number format error.
                while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
                return BigDecimal(text.substring(start, pos))
            }
            require(c.isLetter() || c == '_') { "Unexpected '$c' in '$text'" }
            while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] == '_')) pos++
            val name = text.substring(start, pos)
            // An unset name reads as 0, so a misspelt variable gives 0 silently.
            if (peek() != '(') return vars[name] ?: BigDecimal.ZERO
            pos++
            val args = mutableListOf(comparison())
            while (peek() == ',') { pos++; args.add(comparison()) }
            expect(')')
            // min and max take any number of arguments. round uses only the first, rounding half
            // up, so round(2.5) gives 3. if picks its second argument for a non-zero condition, so
            // if(itemsCount > 3, 100, 0) with 5 items gives 100.
            return when (name) {
                "min" -> args.reduce { a, b -> a.min(b) }
                "max" -> args.reduce { a, b -> a.max(b) }
                "round" -> args[0].setScale(0, RoundingMode.HALF_UP)
                "if" -> if (args[0].signum() != 0) args[1] else args[2]
                else -> throw IllegalArgumentException("Unknown function $name")
            }
        }

        // Returns null at the end of the text, after skipping whitespace.
        private fun peek(): Char? { skip(); return text.getOrNull(pos) }

        private fun skip() { while (pos < text.length && text[pos].isWhitespace()) pos++ }

        private fun expect(c: Char) { require(peek() == c) { "Expected '$c' in '$text'" }; pos++ }
    }
}
