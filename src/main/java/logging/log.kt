package logging

fun log(message: String) = Logger.log(message)
