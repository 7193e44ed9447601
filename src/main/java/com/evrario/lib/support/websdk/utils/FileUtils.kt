/*
 * File helpers for plugin packages: recursive delete, MD5 hex digest, reading a text file into one
 * string, and extracting a zip archive into a directory. The object keeps no state beyond two
 * constants. The helpers catch their own I/O errors and report them through the return value
 * (null, a possibly empty string or false) instead of throwing. deleteFileRecursive only prints
 * them.
 */
package com.evrario.lib.support.websdk.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object FileUtils {
    private const val TAG = "FileUtils"
    /**
     * Size in bytes of both the output stream buffer and the copy array in unzip.
     */
    private const val ZIP_BUFFER_SIZE = 2048

    // 删除文件或文件夹
    fun deleteFileRecursive(fileOrDirectory: File) {
        try {
            // Children go first because File.delete does not remove a non-empty directory.
            if (fileOrDirectory.isDirectory) {
                for (child in fileOrDirectory.listFiles()) {
                    deleteFileRecursive(child)
                }
            }
            // A failed delete is not reported. Any exception is printed and stops work on this
            // entry only.
            fileOrDirectory.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null for anything that is not a regular file, including a missing path, and when
     * reading fails.
     */
    fun getFileMD5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest? = null
        var fis: FileInputStream? = null
        var buffer = ByteArray(1024)
        var len = 0
        try {
            digest = MessageDigest.getInstance("MD5")
            fis = FileInputStream(file)
           // Reads 1024-byte chunks and feeds only the len bytes actually read to the digest,
           // until read returns -1 at end of file.
           len = fis.read(buffer, 0, 1024)
            while (len != -1) {
                digest!!.update(buffer, 0, len)
               len = fis.read(buffer, 0, 1024)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                fis?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // BigInteger drops leading zero digits, so a digest starting with byte 0x0f prints as 31
        // hex digits. The loop pads it back to 32 characters.
        var md5 = BigInteger(1, digest!!.digest()).toString(16)
        while (md5.length < 32) {
            md5 = "0$md5"
        }
        return md5
    }

    /**
     * With isAddEnter each line gets "\r\n" appended; without it the lines are joined directly. A
     * missing or unreadable file gives an empty string, or whatever was read before the error.
     */
    @JvmOverloads
    fun read(fileFullName: String, isAddEnter: Boolean = true): String {
        val sb = StringBuilder()
        try {
            var line: String?
            val br: BufferedReader = BufferedReader(FileReader(fileFullName))
            do {
                line = br.readLine()
                if (line == null) {
                    break
                } else {
                    sb.append(if (isAddEnter) line + "\r\n" else line)
                }
            } while (true)
            br.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Trimming every char up to the space character removes the final "\r\n" and any outer
        // whitespace. For example "a\r\nb\r\n" becomes "a\r\nb".
        return sb.toString().trim { it <= ' ' }
    }

    /**
     * 解压压缩文件
     *
     * @param sourceZipFilePath 压缩文件路径
     * @param destDir           解压缩目录
     * @return 是否解压及成功
     */
    fun unzip(sourceZipFilePath: String, destDir: String): Boolean {
        var isSuccess = false // 默认是失败的
        var file: ZipFile? = null // 创建压缩文件实例
        val dir = destDir + File.separator
        try {
            file = ZipFile(sourceZipFilePath)
            val entries = file.entries() // 获取全部实体内容
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement() as ZipEntry
                var entryName = entry.name
                // 去掉第一个分隔符及其之前的部分
                entryName = entryName.substringAfter(File.separator)
                // For example "pkg/index.html" becomes "index.html", and a name with no separator
                // is kept whole. The top folder "pkg/" becomes empty and is skipped here.
                if (entryName.isEmpty()) {
                    continue
                }
                // 跳过会解压到目标目录之外的条目
                if (!File(dir + entryName).canonicalPath.startsWith(File(dir).canonicalPath + File.separator)) {
                    // The canonical path must lie strictly below destDir, so a name like "../x" or
                    // one resolving to destDir itself is not written.
                    continue
                }
                if (entry.isDirectory) { // 判断是否为文件夹
                    File(dir + entryName).mkdirs() // 新建文件夹,mkdirs的包含新建多个文件夹，mkdir只能新建一个，所以在这里用mkdirs
                } else {
                    BufferedInputStream(file
                            .getInputStream(entry)).use { bufins ->
                        val outputFile = File(dir + entryName)
                        // Parent folders are created for files whose directory entry is absent
                        // from the archive or comes later in it.
                        if (outputFile.parentFile != null && !outputFile.parentFile.exists()) {
                            outputFile.parentFile.mkdirs()
                        }
                        BufferedOutputStream(
                                FileOutputStream(outputFile),
                                ZIP_BUFFER_SIZE).use { bufout ->
                            val data = ByteArray(ZIP_BUFFER_SIZE)
                            var length = 0
                            // The lambda assigns and returns length, so the loop stops when read
                            // returns -1. Each pass writes only length bytes.
                            while ({ length = bufins.read(data, 0, ZIP_BUFFER_SIZE);length }() != -1) {
                                bufout.write(data, 0, length)
                            }
                            bufout.flush()
                            bufout.close()
                            bufins.close()
                        }
                    }
                }
            }
            // Success means the loop finished without an exception; skipped entries still count as
            // success.
            isSuccess = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closing in finally releases the archive on both the success and the failure
                // path.
                file?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isSuccess
    }
}
