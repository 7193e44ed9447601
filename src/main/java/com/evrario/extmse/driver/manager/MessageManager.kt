/*
 * Runs the read-all and unread-count message requests on MultiThreadManager bound to the given
 * context, reporting a Boolean through an optional callback. On failure both show a toast with the
 * server's errmsg, or a fallback network error string, then report false.
 */
package com.evrario.extmse.driver.manager

import android.content.Context
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.usercenter.message.MessageReadTask
import com.evrario.extmse.driver.usercenter.message.MessageUnreadCountTask
import com.evrario.lib.multithreading.MultiThreadManager
import app.resources.ResourceUtils
import app.toast.ToastFacade

object MessageManager {
    fun readAllMessage(context: Context, complete: ((Boolean) -> Unit)?) {
        MultiThreadManager.with(context).execute(
            MessageReadTask.Params(),
            MessageReadTask::class.java
        ) { task ->
            when (val result = task.extStatus()) {
                is ApiResult.Success -> {
                    // Success alone reports true; the response body is not checked.
                    complete?.invoke(true)
                }
                is ApiResult.Failure -> {
                    ToastFacade.showToast(task.response?.errmsg ?: ResourceUtils.getString(R.string.network_request_error))
                    complete?.invoke(false)
                }
            }
        }
    }

    fun unreadMessage(context: Context, complete: ((Boolean) -> Unit)?) {
        MultiThreadManager.with(context).execute(
            MessageUnreadCountTask.Params(),
            MessageUnreadCountTask::class.java
        ) { task ->
            when (val result = task.extStatus()) {
                is ApiResult.Success -> {
                    // Reports true only when hasUnreadMsg is exactly true; a null response, data
                    // or field gives false.
                    complete?.invoke(task.response?.data?.hasUnreadMsg == true)
                }
                is ApiResult.Failure -> {
                    ToastFacade.showToast(task.response?.errmsg ?: ResourceUtils.getString(R.string.network_request_error))
                    complete?.invoke(false)
                }
            }
        }
    }
}
