package com.evrario.extmse.driver.cache

import android.content.Context
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.usercenter.message.MessageReadTask
import com.evrario.extmse.driver.usercenter.message.MessageUnreadCountTask
import com.evrario.lib.multithreading.MultiThreadManager
import app.toast.ToastFacade
import app.resources.ResourceUtils

object MessageRepository {
  fun markMessagesRead(context: Context, callback: ((Boolean) -> Unit)?) {
    val r = MultiThreadManager.with(context)
    r.execute(MessageReadTask.Params(), MessageReadTask::class.java) {
      val status = it.extStatus()
      if (status is ApiResult.Success) {
        callback?.invoke(true)
      } else if (status is ApiResult.Failure) {
        val errMsg = it.response?.errmsg ?: ResourceUtils.getString(R.string.network_request_error)
        ToastFacade.showToast(errMsg)
        callback?.invoke(false)
      }
    }
  }

  fun fetchUnreadCount(context: Context, callback: ((Boolean) -> Unit)?) {
    val r = MultiThreadManager.with(context)
    r.execute(MessageUnreadCountTask.Params(), MessageUnreadCountTask::class.java) {
      val status = it.extStatus()
      if (status is ApiResult.Success) {
        callback?.invoke(it.response?.data?.hasUnreadMsg ?: false)
      } else if (status is ApiResult.Failure) {
        val errMsg = it.response?.errmsg ?: ResourceUtils.getString(R.string.network_request_error)
        ToastFacade.showToast(errMsg)
        callback?.invoke(false)
      }
    }
  }

}
