package ordermvp

import cart.CalculatorResult
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.WorkingHour

/** [calculated] is false until a calculation for the current cart has arrived. */
data class CartOrderInfo(val region: Region, val calculated: Boolean, val calculatorResult: CalculatorResult, val workingHour: WorkingHour?)
