/*
 * Stores batches of Uatu2UELog records as text files in a Uatu2log folder under the app cache
 * directory, each named by a millisecond timestamp. write() claims the newest appendable file by
 * renaming it to the WRITING extension, appends entries joined by "|", then renames it back to
 * NORMAL. writeSync() instead always creates a fresh NORMAL file. validLogFiles() and read() serve
 * the reading side and skip files being written. renameMutex serializes renames across coroutines.
 */
package com.evrario.uatu2.helper

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheExtName
import com.evrario.uatu2.model.uelog.Uatu2UELog
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// 文件操作工具
object Uatu2FileUtil {

    /**
     * If two write() calls pick the same target file, the second finds the old path gone once it
     * holds the lock, gets null back, and falls back to a new file.
     */
    private val renameMutex = Mutex()

    /**
     * Creates the folder on each call when it is missing or is not a directory.
     */
    private fun getCacheDirectory(): File {
        return File("${Uatu2.application.cacheDir.absolutePath}/Uatu2log")
            .apply {
                if (exists().not() || isDirectory.not()) {
                    mkdirs()
                }
            }
    }

    const val LOG_SEPARATION = "|"

    /**
     * 创建一个新的缓存文件
     */
    private fun createNewLogFile(): File {
        // The name is the current epoch milliseconds plus the WRITING extension, for example
        // 1700000000000 followed by that extension.
        return File("${getCacheDirectory().absolutePath}/${Calendar.getInstance(Locale.CHINA).timeInMillis}.${Uatu2FileCacheExtName.WRITING.extName}").apply {
            createNewFile()
        }
    }

    /**
     * 找到目标文件
     * 可以继续写入的文件中修改时间最近的一个
     */
    private fun findTargetLogFile(): File? {
        // Keeps only files passing isValid and canWriteAgain, then picks the one with the latest
        // lastModified.
        return getCacheDirectory()
            .listFiles { file -> file.isValid() }
            ?.filter { it.canWriteAgain() }
            ?.maxBy { it.lastModified() }
    }


    /**
     * 改名
     * 通过修改扩展名实现
     */
    suspend fun changeLogFileExtName(file: File?, targetExtensionName: Uatu2FileCacheExtName): File? {
        renameMutex.withLock {
            if (file != null && file.exists()) {
                // replaceAfterLast swaps only the text after the last dot, so a file named 123
                // with extension A becomes 123 with extension B in the same folder.
                val newFile = File(file.absolutePath.replaceAfterLast(".", targetExtensionName.extName))
                val result = file.renameTo(newFile)
                // Null covers a null file, a missing file and a failed rename, and write() treats
                // all three as no file claimed.
                return if (result) {
                    newFile
                } else {
                    null
                }
            } else return null
        }
    }


    /**
     * 清空所有缓存文件
     */
    fun clearAllLogFile() {
        // Deletes every entry regardless of extension, including a file still marked WRITING.
        getCacheDirectory().listFiles()?.forEach { it.delete() }
    }

    /**
     * 清空所有过期缓存文件
     */
    fun clearExpiredLogFile() {
        getCacheDirectory().listFiles { file -> file.isValid().not() }?.forEach { it.delete() }
    }

    /**
     * 读取文件内容
     */
    fun read(logFile: File): String {
        var listContentStr = ""
        try {
            // On any exception the result stays empty, so an unreadable file looks the same as an
            // empty one.
            listContentStr = FileReader(logFile.absolutePath).use { it.readText() }
            log("读取缓存文件${logFile.name}: $listContentStr")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return listContentStr
    }

    /**
     * 获取当前有效的日志文件
     * 去除扩展名为"writing"的
     */
    fun validLogFiles(): List<File>? {
        return getCacheDirectory()
            .listFiles { file -> file.isValid() }
            ?.filter { it.extension != Uatu2FileCacheExtName.WRITING.extName }
    }

    /**
     * 写入文件
     * 将数据加到缓存文件中
     */
    suspend fun write(list: List<Uatu2UELog>?) {
        // Null or empty input creates and touches no file.
        if (list.isNullOrEmpty()) return
        val targetFile = findTargetLogFile()
        val file = changeLogFileExtName(targetFile , Uatu2FileCacheExtName.WRITING) ?: createNewLogFile()
        log("存入文件 ${file.name}")
        // The separator is prepended only to non-empty files, so entries A and B appended to a
        // file holding X give X|A|B.
        val newStr = "${if (file.length() == 0L) "" else LOG_SEPARATION}${list.joinToString(LOG_SEPARATION)}"
        log("存入内容 $newStr")
        val fileWrite = FileWriter(file, true)
        try {
            fileWrite.write(newStr)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fileWrite.close()
            // The rename back runs in finally, so the file leaves the WRITING state even when the
            // write throws.
            changeLogFileExtName(file , Uatu2FileCacheExtName.NORMAL)
        }
    }

    /**
     * 同步写入文件
     * 将数据加到缓存文件中
     */
    fun writeSync(list: List<Uatu2UELog>?) {
        if (list.isNullOrEmpty()) return
        // Takes no lock and reuses no file, so it can be called from non-suspending code.
        val file = File("${getCacheDirectory().absolutePath}/${Calendar.getInstance(Locale.CHINA).timeInMillis}.${Uatu2FileCacheExtName.NORMAL.extName}").apply {
            createNewFile()
        }
        log("存入文件 ${file.name}")
        val newStr = "${if (file.length() == 0L) "" else LOG_SEPARATION}${list.joinToString(LOG_SEPARATION)}"
        log("存入内容 $newStr")
        val fileWrite = FileWriter(file, true)
        try {
            fileWrite.write(newStr)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fileWrite.close()
        }
    }
}
