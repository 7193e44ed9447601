package com.evrario.extmse.driver.cache

import com.evrario.extmse.driver.SfApplication
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.home.tasklist.FetchToScanEnableTask
import com.evrario.extmse.driver.home.tasklist.UserAbilityModel
import com.evrario.lib.multithreading.MultiThreadManager

object ScanEnableManager {
  interface ScanEnableListener {
    fun onChanged()
  }

  private val listeners = mutableListOf<ScanEnableListener>()
  var scanEnable: UserAbilityModel? = null

  fun addListener(listener: ScanEnableListener) {
    if (listeners.contains(listener).not()) listeners.add(listener)
  }

  fun removeListener(listener: ScanEnableListener) {
    if (listeners.contains(listener)) listeners.remove(listener)
  }

  fun fetchScanEnable() {
    val r = MultiThreadManager.with(SfApplication.instance)
    r.execute(FetchToScanEnableTask.Parameters(), FetchToScanEnableTask::class.java) { task ->
      val status = task.extStatus()
      if (status is ApiResult.Success) {
        val data = task.response?.data
        task.response?.data
        scanEnable = data
        listeners.forEach {
          it.onChanged()
        }
      } else if (status is ApiResult.Failure) {
      }
    }
  }
}
