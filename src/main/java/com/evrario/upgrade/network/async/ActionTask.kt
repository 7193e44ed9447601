/*
 * Runs a Transporter's action on an AsyncTask background thread, then hands that same transporter
 * to the callback given at construction once onPostExecute runs on the main thread.
 */
package com.evrario.upgrade.network.async

import com.evrario.upgrade.R
import android.os.AsyncTask
import com.evrario.upgrade.Upgrader

/**
 * 网络请求任务
 */
abstract class ActionTask<TransporterType : Transporter>(private val callback: (transporter: TransporterType) -> Unit) :
    AsyncTask<TransporterType, Void, TransporterType>() {


    override fun doInBackground(vararg params: TransporterType): TransporterType {
        // Only params[0] is executed, and an empty call throws here, so neither onPostExecute nor
        // the callback runs.
        if (params.isEmpty()) {
            throw IllegalArgumentException(Upgrader.application.getString(R.string.lib_android_upgrade_err_msg_require_params))
        }

        params[0].apply {
            executeAction()
            return this
        }
    }

    override fun onPostExecute(result: TransporterType) {
        super.onPostExecute(result)
        callback(result)
    }
}
