package com.telvavik.deliveryguru.data.api.models

/** Calculator code sent by the server; [app.calculator.CalculatorEngine] evaluates it. */
data class CalculatorResponse(val function: String? = null, val serverContext: ServerContext = ServerContext()) {
    /** [value] is a JSON object of named numbers the code may read. */
    data class ServerContext(val value: String? = null)
}
