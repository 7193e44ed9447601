/*
 * Shows an update prompt as an alert dialog inside its own activity and reports the user's answer
 * through one stored callback. The companion's startActivity stores the callback and launches the
 * activity with the warn level and message as extras. onCreate then picks the forced or the
 * optional dialog from the warn extra, and dismissing either dialog finishes the activity. Callers
 * must go through startActivity so the callback is in place before any button can answer.
 */
package com.evrario.lib.support.websdk

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class DialogActivity: AppCompatActivity() {

    companion object {
        /**
         * Holds only the latest callback, so a second startActivity before the first dialog
         * answers replaces it.
         */
        private var callback: ((result: Boolean) -> Unit)? = null
        fun startActivity(context: Context, warn: Int, content: String, callback: (result: Boolean) -> Unit) {
            DialogActivity.callback = callback
            val intent = Intent(context, DialogActivity::class.java).apply {
                // NEW_TASK lets the caller pass a non-activity context, such as the application
                // context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("warn", warn)
                putExtra("content", content)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A warn of 1 gives the non-cancelable dialog; 0, which is also the default when the extra
        // is absent, or any other value gives the optional one.
        when (intent.getIntExtra("warn", 0)) {
            1 -> showForceDialog()
            else -> showRestartDialog()
        }
    }

    private fun showRestartDialog() {
        val builder = AlertDialog.Builder(this@DialogActivity)
            .setTitle("有更新下载完成，是否立即更新")
            .setMessage(intent?.getStringExtra("content"))
            .setPositiveButton("确定") { di, _ ->
                callback?.invoke(true)
                di.dismiss()
            }
            .setNegativeButton("取消") { di, _ ->
                callback?.invoke(false)
                di.dismiss()
            }.setOnDismissListener {
                finish()
            }
        builder.create().apply {
            // Cancelable, so back press dismisses without invoking the callback, though the
            // dismiss listener still finishes the activity.
            setCancelable(true)
        }.show()
    }

    private fun showForceDialog() {
        val builder = AlertDialog.Builder(this@DialogActivity)
            .setTitle("有更新下载完成，请立即更新")
            .setMessage(intent?.getStringExtra("content"))
            .setPositiveButton("确定") { di, _ ->
                callback?.invoke(true)
                di.dismiss()
            }
            .setOnDismissListener {
                finish()
            }
        builder.create().apply {
            // Not cancelable, so the positive button is the only way out and the callback always
            // gets true.
            setCancelable(false)
        }.show()
    }

}
