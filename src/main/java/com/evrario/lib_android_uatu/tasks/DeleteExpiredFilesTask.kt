/*
 * Deletes expired log files on the IO dispatcher from a GlobalScope coroutine, so execute returns
 * at once and is tied to no lifecycle.
 */
package com.evrario.lib_android_uatu.tasks

import com.evrario.lib_android_uatu.file.LogFileOperator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class DeleteExpiredFilesTask {
    fun execute() {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                // Any exception here surfaces in the enclosing coroutine, not to execute's caller.
                LogFileOperator.deleteExpiredFile()
            }.await()
        }
    }
}
