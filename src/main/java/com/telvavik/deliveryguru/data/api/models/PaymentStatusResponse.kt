/*
 * A payment status; a missing status reads as IN_PROGRESS, not as a failure.
 */
package com.telvavik.deliveryguru.data.api.models

data class PaymentStatusResponse(val status: Status = Status.IN_PROGRESS) {
    enum class Status { SUCCESS, IN_PROGRESS, FAILED }
}
