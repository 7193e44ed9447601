package com.evrario.extmse.driver.location

import android.util.Log

/**
 * Poll hook that calls uploadLocation(true) on each onPoll call, dropping any exception it throws.
 */
internal class PollingUploadTask(period: Long) : PeriodicTask(period) {
    override fun onPoll(time: Int, action: String, timeStamp: Long) {
        Log.d("jdoe", "polling:$time--$action")
        try {
                LocationUploadManager.uploadLocation(true)
        } catch (e: Exception) {
        }
    }
}
