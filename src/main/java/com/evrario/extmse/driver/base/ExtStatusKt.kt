/*
 * Turns a finished request's response into an ApiResult, mapping a missing response or a non-zero
 * errno to Failure.
 */
package com.evrario.extmse.driver.base

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.pass.DriverSession
import app.resources.ResourceUtils

fun <T : MotherResultModel<*>> BaseHttpRequest<*, T>.extStatus(): ApiResult<T> {
    val responseTpl = this.response

    // A null response becomes a Failure with code Int.MAX_VALUE - 2 and a network error message.
    if (responseTpl == null)
        return ApiResult.Failure(
                Int.MAX_VALUE - 2,
                ResourceUtils.getString(R.string.network_request_error)
            )

    if (this.response == null) {
        return ApiResult.Failure(
            Int.MAX_VALUE - 1,
            ResourceUtils.getString(R.string.failed_to_analyze_data)
        )
    }

    // Any non-zero errno is a failure. Errno 110003 or 110004 also logs the driver session out
    // before the Failure is returned, and a null errmsg falls back to a generic text.
    if (responseTpl.errno != 0) {
        when (responseTpl.errno) {
            110003 -> DriverSession.logout()
            110004 -> DriverSession.logout()
        }

        val errMsg = responseTpl.errmsg ?: ResourceUtils.getString(R.string.unknown_mistake)
        return ApiResult.Failure(responseTpl.errno, errMsg)
    }

    return ApiResult.Success(responseTpl)
}

fun <T : MotherResultModel<*>> BaseHttpRequest<*, T>.toExtStatus(): ApiResult<T> = extStatus()
