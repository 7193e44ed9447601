/*
 * Small Android helpers for resources, dp-to-pixel conversion, the external storage path and
 * writing a Bitmap as a JPEG file. An object exposes them as members.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

fun getDrawable3(context: Context, drawableId: Int): Drawable {
    return context.resources.getDrawable(drawableId)
}

fun getColor3(context: Context, id: Int): Int {
    return context.resources.getColor(id)
}

fun dpToPx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

fun Context.dpToPx(dpValue: Number): Int = dpToPx(this, dpValue.toFloat())

fun getExternalStoragePath(): String {
    // Returns an empty string when no external storage directory is available.
    return Environment.getExternalStorageDirectory()?.absolutePath ?: ""
}

/**
 * Returns null only when the directory is missing and cannot be created. Write errors are printed
 * and the file is still returned, and a null bitmap leaves an empty file.
 */
fun saveBitmap(dirPath: String, filenamepath: String, bm: Bitmap?): File? {
    val path = File(dirPath)
    if (!path.exists() && !(path.mkdirs())) {
        return null
    }
    val file = File(dirPath + "/" + filenamepath)
    var out: FileOutputStream? = null
    try {
        out = FileOutputStream(file)
        bm?.compress(Bitmap.CompressFormat.JPEG, 100, out)
        out.flush()
        out.close()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        if (out != null) {
            out.close()
        }
    }
    return file
}

/** The helpers above as one object, the form most callers use (ImageUtils.x, BitmapFileWriter.x). */
object ImageUtils {
    /**
     * The fully qualified names are needed because inside the object an unqualified name would
     * resolve to the member itself and recurse.
     */
    fun dpToPx(context: Context, dpValue: Float): Int = com.evrario.lib.nxdesignx.imguploader.dpToPx(context, dpValue)
    fun getExternalStoragePath(): String = com.evrario.lib.nxdesignx.imguploader.getExternalStoragePath()
    fun saveBitmap(dirPath: String, filenamepath: String, bm: Bitmap?): File? = com.evrario.lib.nxdesignx.imguploader.saveBitmap(dirPath, filenamepath, bm)
    fun getDrawable(context: Context, drawableId: Int): Drawable = getDrawable3(context, drawableId)
    fun getDrawable3(context: Context, drawableId: Int): Drawable = com.evrario.lib.nxdesignx.imguploader.getDrawable3(context, drawableId)
}

typealias BitmapFileWriter = ImageUtils
