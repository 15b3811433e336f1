package logging

fun log(message: String) = Log2.log(message)
