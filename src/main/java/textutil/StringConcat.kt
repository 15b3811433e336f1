package textutil

object StringConcat {
    fun concat(a: String, b: String): String = a + b

    /** concatNumber(7, "+") gives "+7". */
    fun concatNumber(n: Int, prefix: String): String = prefix + n
}
