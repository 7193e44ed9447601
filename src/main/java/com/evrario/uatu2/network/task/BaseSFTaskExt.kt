/*
 * Turns a finished task's response into a SealedResponseStatus. A missing status gives the network
 * error code with a resource message. A non-zero status gives an Error with that status and the
 * server message, or a default. Status 0 gives Success.
 */
@file:JvmName("BaseSFTaskKt")

package com.evrario.uatu2.network.task

import com.evrario.uatu2.R
import com.evrario.uatu2.network.model.MotherResultModel

import app.resources.ResourceUtils

fun <T : MotherResultModel<*>> BaseSFTask<*, T>.extStatus(): SealedResponseStatus<T> {
    return when {
        response?.status == null ->
            SealedResponseStatus.Error(BaseSFTask.ERR_NET_ERROR, ResourceUtils.getString(R.string.network_request_error))
        this.response == null ->
            SealedResponseStatus.Error(BaseSFTask.ERR_DATA_ERROR, ResourceUtils.getString(R.string.failed_to_analyze_data))
        response!!.status != 0 ->
            SealedResponseStatus.Error(response!!.status!!, response!!.message ?: ResourceUtils.getString(R.string.network_request_error))
        else ->
            SealedResponseStatus.Success(response!!)
    }
}
