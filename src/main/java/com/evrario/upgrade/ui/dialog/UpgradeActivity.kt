/*
 * Shows the upgrade dialog in its own activity and passes download broadcasts on to it. The
 * Launcher companion starts the activity in a new task, with a parcelable Upgrade stored under
 * "DATA". onCreate reads that Upgrade and registers a receiver for four download actions, which
 * onDestroy unregisters. onResume builds and shows the dialog only once, picking the install
 * prompt when an APK for the cached response is already stored and the confirm step otherwise.
 * Dialog callbacks lead to download, install, background or cancel; the last two dismiss the
 * dialog and finish after the hide animation's duration.
 */
package com.evrario.upgrade.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.evrario.upgrade.R
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.cache.UpgradeResponseStore
import com.evrario.upgrade.apkstorage.ApkStorage
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.ui.UpgradeManager

class UpgradeActivity : AppCompatActivity() {
    /**
     * handleMessage only defers to the default, so this handler serves just to post the delayed
     * finish calls on the thread that created it.
     */
    @SuppressLint("HandlerLeak")
    internal class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    private var shown = false
    private lateinit var upgrade: Upgrade
    private var dialog: UpgradeDialog? = null

    /**
     * Each action maps to one dialog state, and a missing progress extra shows 0. Broadcasts that
     * arrive before showUpdateDialog creates the dialog are dropped, because dialog is still null
     * then.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "UPDATE_DOWNLOAD_PROGRESS" -> dialog?.showDownloadProgress(
                    intent.getIntExtra(
                        "DOWNLOAD_PROGRESS", 0
                    )
                )
                "DOWNLOAD_FAIL" -> dialog?.showDownloadFailed()
                "DOWNLOAD_SUCCESS" -> dialog?.showInstallPrompt()
                "DOWNLOAD_RETRY" -> dialog?.showDownloadProgress(0)
            }
        }

    }

    private val handler = MessageHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onResume, since showUpdateDialog and the callbacks read the
        // lateinit upgrade.
        upgrade = intent.getParcelableExtra("DATA")
        val intentFilter = IntentFilter()
        intentFilter.addAction("UPDATE_DOWNLOAD_PROGRESS")
        intentFilter.addAction("DOWNLOAD_FAIL")
        intentFilter.addAction("DOWNLOAD_SUCCESS")
        intentFilter.addAction("DOWNLOAD_RETRY")
        // From Android 13 on, the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadCastReceiver, intentFilter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadCastReceiver)

    }

    override fun onResume() {
        super.onResume()

        // shown keeps the dialog from being rebuilt and shown again on every later resume, for
        // example after returning from the installer.
        if (shown) {
            return
        }
        shown = true
        showUpdateDialog()
    }

    private fun showUpdateDialog() {
        if (dialog == null) {
            dialog = UpgradeDialog(
                this,
                upgrade,
                ::cancel,
                ::doDownload,
                ::doBackground,
                ::doInstall
            )
        }

        // If the cached response has no update_info, the confirm step is shown even when an APK
        // exists.
        if (UpgradeResponseStore.getResponse()?.data?.update_info != null && ApkStorage.hasApk(
                UpgradeResponseStore.getResponse()?.data?.update_info!!
            )
        ) {
            dialog?.showInstallPrompt()
        } else {
            dialog?.showUpgradeConfirm()
        }
        dialog?.show()
    }

    private fun cancel(dialog: Dialog) {
        // Unlike doBackground, cancel also calls UpgradeManager.dismiss() before closing.
        UpgradeManager.dismiss()
        this.dialog?.dismiss()
        // Finishing is delayed by the hide animation's duration so the dialog can animate out
        // before the activity closes.
        val animation = AnimationUtils.loadAnimation(this, R.anim.lib_upgrade_bottom_in_out_hide)
        handler.postDelayed(
            { finish() },
            animation.duration
        )
    }

    private fun doDownload(dialog: Dialog) {
        // Starts the download for the same Upgrade; this activity follows it only through the
        // receiver above.
        Upgrader.downloadUpgrade(this, upgrade)
    }

    private fun doBackground(dialog: Dialog) {
        this.dialog?.dismiss()
        val animation = AnimationUtils.loadAnimation(this, R.anim.lib_upgrade_bottom_in_out_hide)
        handler.postDelayed(
            { finish() },
            animation.duration
        )
    }

    private fun doInstall(dialog: Dialog) {
        //==== Launch install activity of upgrade
        startActivity(Upgrader.getInstallIntent(this, upgrade))
    }

    companion object Launcher {
        fun start(
            context: Context,
            model: Upgrade
        ) {
            val intent = Intent(context, UpgradeActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("DATA", model)
            intent.putExtras(bundle)
            // NEW_TASK lets start be called from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
