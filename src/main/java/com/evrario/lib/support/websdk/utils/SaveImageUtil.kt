/*
 * Saves a base64-encoded image as a PNG in the public DCIM folder after asking for read/write
 * permission through BluetoothStateChecker. save requests the permission, compress2BitmapAndSave
 * decodes the text into a Bitmap, and saveImage writes it on an IO coroutine and asks the media
 * scanner to index it. Outcomes go through the result callback: PermissionException,
 * DecodeException or WriteException on failure, and success otherwise. When the write step is
 * reached, the callback runs on a background thread rather than the caller's.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Base64
import androidx.fragment.app.Fragment
import com.evrario.lib.support.websdk.exception.SaveImageException
import com.evrario.lib_androidx_permission2.BluetoothStateChecker
import com.evrario.lib_androidx_permission2.PermissionResult
import com.evrario.lib_androidx_permission2.SFPermissionType
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SaveImageUtil {
    /**
     * A data-URI prefix is dropped by keeping the segment after the first comma, so
     * "data:image/png;base64,AAAA" becomes "AAAA". The DEFAULT, NO_WRAP and URL_SAFE decodings are
     * then tried in turn, and an exception from the last attempt reaches the caller.
     */
    private fun base64Decode(source: String): ByteArray {
        val data = if (source.contains(","))
            source.split(",")[1]
        else
            source
        return try {
            Base64.decode(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                Base64.decode(data, Base64.NO_WRAP)
            } catch (e: Exception) {
                e.printStackTrace()
                Base64.decode(data, Base64.URL_SAFE)
            }
        }
    }

    private fun compress2BitmapAndSave(
        context: Context,
        source: String,
        fileName: String,
        result: (Result<Unit>) -> Unit
    ) {
        // Any decoding exception, or a null from decodeByteArray when the bytes are not an image,
        // leaves bitmap null and is reported as DecodeException.
        val bitmap = try {
            val data = base64Decode(source)
            val option: BitmapFactory.Options =
                BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
            BitmapFactory.decodeByteArray(data, 0, data.size, option)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        bitmap?.let {
            saveImage(context, it, fileName, result)
        } ?: result(Result.failure(SaveImageException.DecodeException()))
    }

    private fun saveImage(
        context: Context,
        map: Bitmap,
        fileName: String,
        result: (Result<Unit>) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            var flag = false
            val path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))
            // The millisecond suffix makes repeated saves with the same fileName produce separate
            // files, such as photo_<millis>.png, instead of overwriting each other.
            val file = File(path, "${fileName}_${System.currentTimeMillis()}.png")
            var bos: OutputStream? = null
            try {
                if (!file.exists()) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }
                bos = BufferedOutputStream(FileOutputStream(file))
                // flag is compress's own success result, and PNG ignores the quality of 100
                // because it is lossless. The bitmap is recycled right afterwards, so callers must
                // not use it once it has been handed to saveImage.
                flag = map.compress(Bitmap.CompressFormat.PNG, 100, bos)
                if (!map.isRecycled) {
                    map.recycle()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                flag = false
            } finally {
                try {
                    bos?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // The scan runs even after a failed write, its completion callback does nothing, and
            // the result below does not wait for it.
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                arrayOf("image/*"),
            ) { _, _ -> }
            if (flag)
                result(Result.success(Unit))
            else
                result(Result.failure(SaveImageException.WriteException()))
        }
    }

    fun save(
        fragment: Fragment,
        source: String,
        fileName: String,
        result: (Result<Unit>) -> Unit
    ) {
        // The permission callback decides the path: Granted goes on to decoding with the
        // fragment's context, and any Denied value reports PermissionException without touching
        // storage.
        BluetoothStateChecker.requestPermission(
            fragment.requireActivity(),
            listOf(SFPermissionType.ReadWrite)
        ) {
            when (it) {
                PermissionResult.Granted -> {
                    compress2BitmapAndSave(
                        fragment.requireContext(),
                        source,
                        fileName,
                        result
                    )
                }
                is PermissionResult.Denied -> {
                    result(Result.failure(SaveImageException.PermissionException()))
                }
            }
        }
    }
}
