package com.evrario.extmse.driver.manager

import android.content.Context
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.TaskResult
import com.evrario.extmse.driver.base.TaskResultMapper
import com.evrario.extmse.driver.extension.showToast
import com.evrario.extmse.driver.usercenter.message.MessageReadTask
import com.evrario.extmse.driver.usercenter.message.MessageUnreadCountTask
import com.evrario.lib.multithreading.MultiThreadManager
import toolkit.ui.common.base.resource.ResourceText
import toolkit.ui.common.widget.toast.ToastUtils

object MessageManager {
    /**
     * complete may be null. On failure, a toast shows the server errmsg or a generic network
     * error, and false is passed.
     */
    fun readAllMessage(context: Context, complete: ((Boolean) -> Unit)?) {
        MultiThreadManager.with(context).execute(
            MessageReadTask.Params(),
            MessageReadTask::class.java
        ) { task ->
            when (val result = TaskResultMapper.map(task)) {
                is TaskResult.Success -> {
                    complete?.invoke(true)
                }
                is TaskResult.Failure -> {
                    // Falls back to the generic text when the response or errmsg is null.
                    ToastUtils.showToast(task.response?.errmsg ?: ResourceText.getString(R.string.network_request_error))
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
            when (val result = TaskResultMapper.map(task)) {
                is TaskResult.Success -> {
                    // True only when data reports unread messages. A null response or null data
                    // gives false.
                    complete?.invoke(task.response?.data?.hasUnreadMsg == true)
                }
                is TaskResult.Failure -> {
                    ToastUtils.showToast(task.response?.errmsg ?: ResourceText.getString(R.string.network_request_error))
                    // A failure also gives false, the same value as "no unread messages".
                    complete?.invoke(false)
                }
            }
        }
    }
}
