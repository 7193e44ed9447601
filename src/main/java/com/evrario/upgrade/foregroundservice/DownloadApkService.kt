/*
 * Runs an apk download as a started service and reports on it through broadcasts and the upgrade
 * notification. start either launches the service with its arguments as intent extras or, when an
 * instance is already held in current, hands the arguments to it directly. onStartCommand reads
 * the extras, registers retryReceiver and calls startDownload, which posts an ApkDownloadTask
 * whose listener broadcasts UPDATE_DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS or DOWNLOAD_FAIL and
 * updates the notification. The downloading flag keeps one task at a time, and a failure posts a
 * DOWNLOAD_RETRY notification that the receiver turns into a new startDownload.
 */
package com.evrario.upgrade.foregroundservice

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.apkstorage.ApkStorage
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.request.download.ApkDownloadTask
import com.evrario.upgrade.ui.UpgradeManager
import com.evrario.upgrade.util.getAppName
import java.io.File

class DownloadApkService : Service() {

    private lateinit var upgrade: Upgrade
    private lateinit var url: String
    private lateinit var fileName: String
    private lateinit var filePath: String
    /**
     * Starts below 0 so the first report, even 0%, passes the strictly-increasing check in
     * onProgress; it is reset to -1 after a failure.
     */
    private var progress = -1
    /**
     * Set when a download begins and cleared only in onError, so a second startDownload is ignored
     * while one is running.
     */
    private var downloading = false
    /**
     * Nulled in onDestroy, so a startDownload after that posts nothing.
     */
    private var handler: Handler? = DownloadHandler()

    companion object {
        // Set only after onStartCommand has registered the receiver and begun a download, and
        // cleared in onDestroy.
        private var current: DownloadApkService? = null

        fun start(
            context: Context,
            upgrade: Upgrade,
            downloadUrl: String,
            downloadFilePath: String,
            downloadFileName: String
        ) {
            // A running service takes the new arguments and restarts its download instead of being
            // started again; a download still running goes on
            if (current != null) {
                current?.takeUnless { it.downloading }?.apply {
                    this.upgrade = upgrade
                    url = downloadUrl
                    filePath = downloadFilePath
                    fileName = downloadFileName
                }
                current?.startDownload()
                return
            }
            // The extra keys here must match the ones onStartCommand reads back.
            val serviceIntent = Intent(context, DownloadApkService::class.java)
            serviceIntent.putExtra("DATA", upgrade)
            serviceIntent.putExtra("DOWNLOAD_URL", downloadUrl)
            serviceIntent.putExtra("DOWNLOAD_FILE_NAME", downloadFileName)
            serviceIntent.putExtra("DOWNLOAD_FILE_PATH", downloadFilePath)
            context.startService(serviceIntent)
        }
    }

    private fun startDownload() {
        if (downloading) {
            return
        }
        downloading = true
        // Creates the target folder and removes any earlier file of the same name, so the task
        // writes to a fresh file.
        val dir = File(filePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val apkFile = File("$filePath/$fileName")
        if (apkFile.exists()) {
            apkFile.delete()
        }

        val broadcastIntent = Intent()
        broadcastIntent.action = "UPDATE_DOWNLOAD_PROGRESS"
        broadcastIntent.putExtra("DOWNLOAD_PROGRESS", 0)
        sendBroadcast(broadcastIntent)

        UpgradeManager.updateNotification(
            0,
            "${getAppName()}v${upgrade.r_version} 下载中",
            "0%",
            null
        )
        // The task is created after a 400 ms delay on the handler's thread; the flag is already
        // set, so calls in that gap return at once.
        handler?.postDelayed(object : Runnable {
            override fun run() {
                ApkDownloadTask(
                    url,
                    apkFile,
                    object : ApkDownloadTask.DownloadListener {
                        override fun onSuccess() {
                            // Renames the downloaded file to its final name in
                            // ApkStorage.downloadDir before the success broadcast and the install
                            // step.
                            ApkStorage.saveApk(upgrade, apkFile)
                            val broadcastIntent = Intent()
                            broadcastIntent.action = "DOWNLOAD_SUCCESS"
                            sendBroadcast(broadcastIntent)
                            val pendingIntent = PendingIntent.getActivity(
                                this@DownloadApkService,
                                0,
                                Upgrader.getInstallIntent(this@DownloadApkService, upgrade),
                                PendingIntent.FLAG_CANCEL_CURRENT
                            )
                            UpgradeManager.updateNotification(
                                100,
                                "${this@DownloadApkService.getAppName()}v${upgrade.r_version} 下载成功，点击安装",
                                null,
                                pendingIntent
                            )
                            startActivity(Upgrader.getInstallIntent(this@DownloadApkService, upgrade))
                            // Stopping leads to onDestroy, which unregisters the receiver and
                            // clears current.
                            stopSelf()
                        }

                        override fun onProgress(progress: Int) {
                            // Drops repeats and lower values, e.g. reports 5, 5, 4, 6 broadcast
                            // only 5 and 6.
                            if (progress <= this@DownloadApkService.progress) {
                                return
                            }
                            this@DownloadApkService.progress = progress
                            val broadcastIntent = Intent()
                            broadcastIntent.action = "UPDATE_DOWNLOAD_PROGRESS"
                            broadcastIntent.putExtra("DOWNLOAD_PROGRESS", progress)
                            sendBroadcast(broadcastIntent)

                            UpgradeManager.updateNotification(
                                progress,
                                "${this@DownloadApkService.getAppName()}v${upgrade.r_version} 下载中",
                                "$progress%",
                                null
                            )
                        }

                        override fun onError(e: Exception) {
                            // Removes the partial file and resets the flag and progress, so a
                            // retry starts from 0 again.
                            apkFile.delete()
                            downloading = false
                            val broadcastIntent = Intent()
                            broadcastIntent.action = "DOWNLOAD_FAIL"
                            sendBroadcast(broadcastIntent)

                            progress = -1
                            val intent = Intent()
                            intent.action = "DOWNLOAD_RETRY"
                            // Tapping the notification sends DOWNLOAD_RETRY, which retryReceiver
                            // turns into a new startDownload while this service is alive.
                            val pendIntent = PendingIntent.getBroadcast(this@DownloadApkService, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                            UpgradeManager.updateNotification(
                                titleText = "${this@DownloadApkService.getAppName()}v${upgrade.r_version} 下载失败，点击重试",
                                contentText = null,
                                intent = pendIntent
                            )
                        }
                    }
                ).execute()
            }
        }, 400)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // current is set once the retry receiver is registered in onStartCommand
        if (current == this) {
            unregisterReceiver(retryReceiver)
        }
        handler = null
        current = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // The extras are set by start, which puts all four; a missing string extra throws
            // here.
            upgrade = it.getParcelableExtra<Parcelable>("DATA") as Upgrade
            url = it.getStringExtra("DOWNLOAD_URL")!!
            // An empty URL returns before the receiver is registered and before current is set, so
            // the service stays started but idle.
            if (url.isEmpty()) {
                return START_STICKY
            }
            filePath = it.getStringExtra("DOWNLOAD_FILE_PATH")!!
            fileName = it.getStringExtra("DOWNLOAD_FILE_NAME")!!

            val intentFilter = IntentFilter()
            intentFilter.addAction("DOWNLOAD_RETRY")
            registerReceiver(retryReceiver, intentFilter)

            startDownload()
            // Set after startDownload, so later calls to start reach this instance instead of
            // sending a new intent.
            current = this
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may bring a null intent, which the let skips.
        return START_STICKY
    }

    private val retryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "DOWNLOAD_RETRY" -> {
                    startDownload()
                }
            }
        }
    }
}
