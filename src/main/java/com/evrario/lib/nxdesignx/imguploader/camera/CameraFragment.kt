package com.evrario.lib.nxdesignx.imguploader.camera

import android.content.ContentValues
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.album.AlbumImageThumbnailModel
import com.evrario.lib.nxdesignx.imguploader.album.AlbumType
import com.evrario.lib.nxdesignx.imguploader.view.GarbageCollectionView
import com.evrario.lib.nxdesignx.imguploader.view.RoundedSelectableImageView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import resources.ResourceIds
import resources.StringRes
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class CameraFragment : Fragment() {

    private object EmptyGarbageViewHandler : Function1<GarbageCollectionView, Unit> {
        override fun invoke(view: GarbageCollectionView) {
        }
    }

    private object EmptyGarbageViewAction : Function1<GarbageCollectionView, Unit> {
        override fun invoke(view: GarbageCollectionView) {
        }
    }

    private class GarbageModeToggle(private val view: RoundedSelectableImageView)
        : Function1<GarbageCollectionView.GarbageCollectionMode, Unit> {
        override fun invoke(mode: GarbageCollectionView.GarbageCollectionMode) {
            // A thumbnail shows as removable only while garbage mode is MODE_OPEN.
            this.view.setTobeRemove(mode == GarbageCollectionView.GarbageCollectionMode.MODE_OPEN)
        }
    }

    private object TrackingClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    private object CancelAutoFocusCallback : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            // Autofocus is released after each attempt, whether or not it succeeded.
            camera?.cancelAutoFocus()
        }
    }

    private object DescendingWidthComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size, o2: Camera.Size): Int {
            // Widths are non-negative, so the subtraction cannot overflow; 1920 vs 1280 gives
            // -640, putting 1920 first.
            return o2.width - o1.width
        }
    }

    private object DescendingSizeComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size, o2: Camera.Size): Int {
            return o2.width - o1.width
        }
    }

    private inner class ImageAlbumLoader(private val albumMap: LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>,
                                         private val onLoaded: (LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) :
            Runnable {

        /***
         * 扫描图片，存入map。每一个目录一个类别。
         */
        override fun run() {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN)
            // Rows come newest first, so directory albums enter the map in the order of their most
            // recent photo. A null cursor leaves only the empty all-images album.
            val cursor = activity?.contentResolver?.query(uri,
                projection,
                null,
                null,
                "${MediaStore.Images.Media.DATE_TAKEN} DESC")
            val imgList = arrayListOf<AlbumImageThumbnailModel>()
            // The "all images" album has an empty path and is inserted first, so the LinkedHashMap
            // always lists it before any directory album.
            val albumType = AlbumType(getString(StringRes.all_images), "")
            albumMap[albumType] = imgList
            cursor?.let {
                while (it.moveToNext()) {
                    val idIndex = it.getColumnIndex(MediaStore.Images.Media._ID)
                    val id = it.getInt(idIndex)

                    val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                    val path = it.getString(dataIndex)

                    val sizeIndex = it.getColumnIndex(MediaStore.Images.Media.SIZE)
                    val size = it.getInt(sizeIndex) / 1024  // 转为 kb

                    val displayNameIndex = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    val displayName = it.getString(displayNameIndex)

                    val imgUri = Uri.withAppendedPath(uri, "$id")
                    val file = File(path)
                    val albumPath = file.parentFile?.absolutePath
                    val img = AlbumImageThumbnailModel(id, id, path, imgUri)
                    imgList.add(img)

                    albumPath?.let {
                        // Album name is the last path segment, e.g. "/sdcard/DCIM/Camera" gives
                        // "Camera". Each image lands twice: once in the all-images list and once
                        // under its parent directory.
                        val albumType = AlbumType(albumPath.split("/").last(), albumPath)
                        if (albumMap.containsKey(albumType)) {
                            albumMap[albumType]?.add(AlbumImageThumbnailModel(id,
                                id,
                                path,
                                imgUri))
                        } else {
                            albumMap[albumType] = arrayListOf(AlbumImageThumbnailModel(
                                id, id, path, imgUri
                            ))
                        }
                    }
                }
                it.close()
            }
            // The result goes back on the UI thread. If the fragment has lost its activity,
            // onLoaded is never called.
            activity?.runOnUiThread {
                onLoaded(albumMap)
            }
        }

    }

    private inner class PictureTakenCallback : Camera.PictureCallback {
        override fun onPictureTaken(bytes: ByteArray, takenCamera: Camera) {
            // The thumbnail placeholder is added before the bytes are saved, so it appears at
            // once. It is filled only in the multi-picture branch below.
            val view = createPicView()
            addPicView(view)
            val path = savingPath + "/original_" + System.currentTimeMillis() + ".jpg"
            // A new HandlerThread is started for every picture, keeping file writing, gallery
            // insertion and compression off the callback thread.
            HandlerThread("background").let { thread ->
                thread.start()
                Handler(thread.looper).post {
                    val f = File(path)
                    val fos = FileOutputStream(f)
                    fos.write(bytes)
                    fos.close()
                    // A failure to register with the gallery is only logged; the compressed copy
                    // is still produced.
                    try {
                        val cv = ContentValues()
                        cv.put(MediaStore.Images.Media.DATE_TAKEN, Date().toString())
                        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        cv.put(MediaStore.Images.Media.DATA, path)
                        requireContext().contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cv
                        )
                        MediaScannerConnection.scanFile(
                            context,
                            arrayOf(f.parentFile.absolutePath),
                            null,
                            null
                        )
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                    // The compressed copy, not the original, is what goes into pictureFiles and
                    // previews.
                    val file = ImagePicker.saveRotatedImage(
                        f.absolutePath,
                        savingPath,
                        "compress_" + System.currentTimeMillis() + ".jpg",
                        1200,
                        900
                    )
                    // On a null result nothing on the UI changes, and setCanTakePicture(true) is
                    // skipped as well.
                    if (file != null) {
                        activity?.runOnUiThread {
                            // With a limit of one picture, the shot is previewed immediately.
                            // Otherwise the preview restarts for the next shot and the shot goes
                            // into the placeholder thumbnail.
                            if (maxPicNumber == 1) {
                                pictureFiles.addLast(file)
                                highlightPicture(file)
                                showPreviewFile(file, CameraId, true)
                                updateButtonState(3)
                            } else {
                                val camera = getCameraHolder().camera
                                val sf = requireView().findViewById<SurfaceView>(ResourceIds.surfaceView)
                                startPreview(camera, sf.holder)
                                Glide.with(this@CameraFragment).load(file).into(view)
                                pictureFiles.addLast(file)
                                view.setTag(ResourceIds.TAG_FILE, file)
                                updateButtonState(2)
                                // Tapping a thumbnail while the live preview runs only swaps the
                                // previewed file. Otherwise it also reports state 1.
                                view.setOnClickListener {
                                    highlightPicture(file)
                                    if (isPreviewing) {
                                        showPreviewFile(file)
                                    } else {
                                        showPreviewFile(file, CameraId)
                                        updateButtonState(1)
                                    }
                                    UatuViewTrackingManager.trackViewOnClick(it)
                                }
                            }
                            setCanTakePicture(true)
                        }
                    }
                }
            }
        }
    }
}
