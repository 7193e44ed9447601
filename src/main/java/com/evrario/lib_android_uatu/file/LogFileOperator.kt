/*
 * Keeps batches of log entries as files in the app cache directory, with separate info and error
 * subfolders. writeLog splits a batch by level. Each part is appended to the most recently
 * modified file of that level that is under 256 KB, or to a new file if none qualifies. While
 * being written, a file carries the "writing" extension and is then renamed back to "log". Listing
 * works by extension and age, so only finished, unexpired files are offered for upload. One mutex
 * serializes whole writes and another serializes every rename.
 */
package com.evrario.lib_android_uatu.file

import com.evrario.lib_android_uatu.EnumLogLevel
import com.evrario.lib_android_uatu.Uatu
import com.evrario.lib_android_uatu.UatuUtils
import com.evrario.lib_android_uatu.joinLogListToString
import com.evrario.lib_android_uatu.model.UatuLogModel
import java.io.File
import java.io.FileWriter
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object LogFileOperator {

    enum class EnumLogFileStatus(val extName: String) {
        WRITING("writing"),
        UPLOADING("uploading"),
        NORMAL("log")
    }

    enum class EnumLogFileFetchLevel {
        INFO, ERROR, ALL
    }

    private fun lastModifyAvailableLogFileForWrite(level: EnumLogFileFetchLevel): File? {
        val availableFiles = fetchAvailableLogFiles(level)
        // Only files in the "log" state qualify. Files marked "writing" or "uploading" are never
        // picked for appending.
        val canWriteFiles = availableFiles.filter { it.extension == EnumLogFileStatus.NORMAL.extName && it.length() < 256 * 1024 }//小于256kb
        if (canWriteFiles.isNullOrEmpty()) {
            return null
        }
        val sortedFiles = canWriteFiles.sortedByDescending { it.lastModified() }
        return sortedFiles.first()
    }

    private val writeLogMutex = Mutex()
    private val renameMutex = Mutex()

    suspend fun writeLog(list: List<UatuLogModel>) {
        writeLogMutex.withLock {
            UatuUtils.testLog("writeLog: ${list.size}")
            // Entries whose level text matches neither INFO nor ERROR end up in neither list and
            // are not written.
            val infoLogList = list.filter { it.getLog_level() == EnumLogLevel.INFO.text }
            val errorLogList = list.filter { it.getLog_level() == EnumLogLevel.ERROR.text }
            UatuUtils.testLog("writeErrorLogToFile: ${errorLogList.size}")
            writeLogToFile(errorLogList, EnumLogFileFetchLevel.ERROR)
            UatuUtils.testLog("writeInfoLogToFile: ${infoLogList.size}")
            writeLogToFile(infoLogList, EnumLogFileFetchLevel.INFO)
        }
    }

    private suspend fun writeLogToFile(list: List<UatuLogModel>, level: EnumLogFileFetchLevel) {
        if (list.isNullOrEmpty()) {
            return
        }
        val dr = when (level) {
            EnumLogFileFetchLevel.ERROR -> errorLogDirectory
            else -> infoLogDirectory
        }
        val lastModifyFile = lastModifyAvailableLogFileForWrite(level)
        // If there is no candidate file or the rename fails, a new empty file is created instead,
        // named with the current epoch milliseconds and the "writing" extension.
        val file = changeLogFileExtName(lastModifyFile, EnumLogFileStatus.WRITING) ?: File("${dr.absolutePath}/${Calendar.getInstance(Locale.CHINA).timeInMillis}.${EnumLogFileStatus.WRITING.extName}").apply { createNewFile() }
        UatuUtils.testLog("存入文件 ${file.name}")
        // The "||" prefix separates this batch from content already in the file, since the writer
        // appends.
        val content = "||${list.joinLogListToString()}"
        val fileWriter = FileWriter(file, true)
        try {
            fileWriter.write(content)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing and renaming back to "log" happen even if the write throws. This keeps the
            // file from staying in the "writing" state, where it would never be appended to or
            // uploaded.
            fileWriter.close()
            changeLogFileExtName(file, EnumLogFileStatus.NORMAL)
        }
    }

    suspend fun changeLogFileExtName(file: File?, status: EnumLogFileStatus): File? {
        renameMutex.withLock {
            return file?.takeIf { it.exists() }?.let {
                // Only the text after the last dot is swapped, so "/x/123.log" becomes
                // "/x/123.writing".
                val newFile = File(it.absolutePath.replaceAfterLast(".", status.extName))
                // Returns null when the rename fails, and callers fall back accordingly.
                if (it.renameTo(newFile)) {
                    newFile
                } else {
                    null
                }
            }
        }
    }


    fun uploadableFiles(level: EnumLogFileFetchLevel): List<File> {
        val availableFiles = fetchAvailableLogFiles(level)
        // Files still in the "uploading" state are returned along with "log" files. Files in
        // "writing" are left out.
        return availableFiles.filter { it.extension == EnumLogFileStatus.NORMAL.extName || it.extension == EnumLogFileStatus.UPLOADING.extName }
    }

    /**
     * Each access re-checks the folder and creates it if needed. mkdir creates only the last
     * level, and the level getters read this one first so the parent exists.
     */
    val cacheFileDirectory get() = File(Uatu.application.cacheDir.absolutePath + "/uatulog").apply { if (!exists() || !isDirectory) mkdir() }

    val infoLogDirectory get() = File(cacheFileDirectory.absolutePath + "/info").apply { if (!exists() || !isDirectory) mkdir() }

    val errorLogDirectory get() = File(cacheFileDirectory.absolutePath + "/error").apply { if (!exists() || !isDirectory) mkdir() }

    fun fetchAvailableLogFiles(level: EnumLogFileFetchLevel): List<File> {
        // Age is compared strictly, so a file exactly as old as the expiration interval is neither
        // listed here nor deleted by deleteExpiredFile.
        val infoFiles: List<File>? = infoLogDirectory.listFiles { pathname -> Calendar.getInstance(Locale.CHINA).timeInMillis - pathname.lastModified() < Uatu.config.expirationInterval }?.toList()
        val errorFiles: List<File>? = errorLogDirectory.listFiles { pathname -> Calendar.getInstance(Locale.CHINA).timeInMillis - pathname.lastModified() < Uatu.config.expirationInterval }?.toList()
        return when (level) {
            // listFiles returns null if the directory cannot be read, and that case yields an
            // empty list.
            EnumLogFileFetchLevel.INFO -> infoFiles ?: arrayListOf()
            EnumLogFileFetchLevel.ERROR -> errorFiles ?: arrayListOf()
            EnumLogFileFetchLevel.ALL -> {
                arrayListOf<File>().apply {
                    addAll(infoFiles ?: arrayListOf())
                    addAll(errorFiles ?: arrayListOf())
                }
            }
        }
    }

    fun deleteFile(file: File) {
        file.delete()
    }

    fun deleteExpiredFile() {
        // Expired files are deleted whatever their extension, including ones still marked
        // "writing".
        val infoExpiredFiles = infoLogDirectory.listFiles { pathname -> Calendar.getInstance(Locale.CHINA).timeInMillis - pathname.lastModified() > Uatu.config.expirationInterval }
        val errorExpiredFiles = errorLogDirectory.listFiles { pathname -> Calendar.getInstance(Locale.CHINA).timeInMillis - pathname.lastModified() > Uatu.config.expirationInterval }
        infoExpiredFiles?.forEach {
            it.takeIf { it.exists() }?.delete()
        }
        errorExpiredFiles?.forEach {
            it.takeIf { it.exists() }?.delete()
        }
    }

    /**
     * Removes every file in both folders regardless of age or state.
     */
    fun deleteAllLogs() {
        infoLogDirectory.listFiles()?.forEach {
            it.delete()
        }
        errorLogDirectory.listFiles()?.forEach {
            it.delete()
        }
    }

}
