package widgets

/** Declaration order is the dgCounterStyle attribute value (filled=0, outlined=1). */
enum class CounterStyle { FILLED, OUTLINED }
