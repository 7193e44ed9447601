/*
 * Shrinks image files for upload and mounts the picker, uploader and preview screens as fragments
 * inside a host activity or fragment. compressImage decodes the file at a reduced sample size,
 * re-encodes it as JPEG at quality 60, turns it upright from its EXIF orientation and hands it to
 * BitmapFileWriter. The picker fragment is tagged with its container id as a string, so
 * getSelectedUris, getSelectedUrisFromFragment and getPicViews only find it after a start call on
 * the same manager and container id. The preview and uploader fragments use their class name as
 * both tag and back-stack name, which is what handleBackPress matches against.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesignx.imguploader.upload.PictureListPreviewFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object NXImageUploader {

    /**
     * One instance, shared as the default by every start call that passes no option.
     */
    private val defaultOption = UploaderOption()

    // Chooses the sample size from the aspect ratio and the longer side of the image.
    private fun calculateInSampleSize(options: BitmapFactory.Options): Int {
        // These come from the bounds-only decode in decodeSampledBitmap, so no pixels have been
        // loaded yet.
        var height = options.outHeight
        var width = options.outWidth
        var inSampleSize = 1
        // Odd sides are rounded up to even before the ratio and the longer side are taken, e.g.
        // 3001x4000 becomes 3002x4000.
        if (width % 2 == 1) width += 1
        if (height % 2 == 1) height += 1
        val maxSize = Math.max(width, height)
        val minSize = Math.min(width, height)
        val fraction = minSize.toFloat() / maxSize

        // Ratios from 9:16 (exclusive) up to square use fixed steps of the longer side, e.g.
        // 3000x4000 gives fraction 0.75 and maxSize 4000 < 4990, so the sample size is 2, while
        // 12000x12000 gives 12000 / 1280 = 9.
        if (fraction <= 1f && fraction > 0.5625f) {
            if (maxSize < 1664) inSampleSize = 1 else if (maxSize < 4990) inSampleSize = 2
            else if (maxSize >= 4990 && maxSize < 10240) inSampleSize = 4
            else inSampleSize = maxSize / 1280
            if (inSampleSize == 0) inSampleSize = 1
        } else if (fraction <= 0.5625 && fraction > 0.5) {
            inSampleSize = maxSize / 1280
            // Keeps the sample size at least 1 when the longer side is under 1280, e.g. 600x1100
            // gives 0 here, which becomes 1.
            if (inSampleSize == 0) inSampleSize = 1
        } else {
            // For long images, maxSize / (1280 / fraction) works out to minSize / 1280 rounded up,
            // so the shorter side drives the result: 3000x9000 gives ceil(2.34) = 3, and 1000x3000
            // gives 1.
            val base = 1280.0
            val multiplier = base / fraction
            inSampleSize = Math.ceil((maxSize / (multiplier))).toInt()
        }
        return inSampleSize
    }

    /**
     * Two passes over the file: a bounds pass to size the sample, then the real decode. The result
     * is then round-tripped through a JPEG at quality 60, so it keeps the decoded dimensions but
     * carries that compression. It returns null when the file can't be decoded.
     */
    private fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // Without resetting this flag, the second decode would again fill in only the bounds and
        // give back no bitmap.
        options.inJustDecodeBounds = false
        // BitmapFactory uses powers of two for sampling, so a computed 9 decodes as 8 and a 3
        // decodes as 2.
        options.inSampleSize = calculateInSampleSize(options)
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
        val bytes = baos.toByteArray()
        // The returned bitmap is a fresh decode of the compressed bytes, not the bitmap decoded
        // from the file.
        val smallBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        baos.close()
        return smallBitmap
    }

    /**
     * Returns null when decoding fails. Otherwise the return inside let exits compressImage with
     * whatever BitmapFileWriter.saveBitmap gives back for the rotated bitmap.
     */
    fun compressImage(originFilePath: String, outDirPath: String, outFileName: String, reqWidth: Int, reqHeight: Int): File? {
        return decodeSampledBitmap(originFilePath, reqWidth, reqHeight)?.let {
            // Rotate the bitmap back upright according to the EXIF orientation.
            var degree = 0
            // If the EXIF data can't be read, degree stays 0 and the image is saved without
            // rotation. Flip and transpose orientations also map to 0.
            try {
                val exifInterface = ExifInterface(originFilePath)
                val orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                )
                degree = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val matrix = Matrix()
            matrix.setRotate(degree.toFloat())
            // For 90 and 270 degrees the result has width and height swapped relative to the
            // decoded bitmap.
            val rotateBitmap = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, false)
            return BitmapFileWriter.saveBitmap(
                    outDirPath,
                    outFileName,
                    rotateBitmap)
        }
    }

    /**
     * Replaces whatever sits in the container, without adding to the back stack, so a back press
     * does not remove the picker. pictureListCallback reaches the fragment as onPermissionDenied.
     */
    fun startImagePickerInActivity(
        appCompatActivity: AppCompatActivity,
        containerId: Int = android.R.id.content,
        pictureListCallback: ((List<String>) -> Unit)?,
        option: UploaderOption = defaultOption,
        sealedUriList: ArrayList<out SealedUri>? = null,
        callback: ImageUploadCallback? = null
    ) {
        val imagePickerFragment =
            PicViewContainerFragment.newInstance(
                primaryVision = option.primaryVision,
                visionSwitchEnable = option.visionSwitchEnable,
                cameraSwitchEnable = option.cameraSwitchEnable,
                themeColor = option.themeColor,
                picViewStyle = option.picStyle,
                uploadUrl = option.uploadUrl,
                uploadName = option.uploadName,
                requestParams = option.requestParams,
                clazz = option.responseClass,
                maxCount = option.max,
                showCameraPicker = option.showWhenBind,
                onFinish = option.delegateAdditionalInfoClick,
                statusBarHeight = option.statusBarHeightPx,
                savingPath = option.customizeSavingPath,
                tag = containerId.toString(),
                initialUris = sealedUriList,
                onPermissionDenied = pictureListCallback,
                listener = callback,
                showTipText = option.showCameraTipTxt,
                optionResource = option.optionResource
            )
        val fragmentManager = appCompatActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The container id string is the tag that getSelectedUris and getPicViews look up later.
        // commit is asynchronous, so a lookup made before the transaction runs finds nothing.
        transaction.replace(containerId, imagePickerFragment, containerId.toString())
        transaction.commit()
    }

    /** The picker in an activity's container, the form the app's screens call. */
    fun startImagePicker(
        appCompatActivity: AppCompatActivity,
        containerId: Int,
        pictureListCallback: ((List<String>) -> Unit)?,
        option: UploaderOption = defaultOption,
        sealedUriList: ArrayList<out SealedUri>? = null,
        callback: ImageUploadCallback? = null
    ) = startImagePickerInActivity(appCompatActivity, containerId, pictureListCallback, option, sealedUriList, callback)

    /**
     * Same picker, but placed in the fragment's child manager. It must be queried with
     * getSelectedUrisFromFragment, because getSelectedUris and getPicViews search only the
     * activity's manager.
     */
    fun startImagePickerInFragment(
        fragment: Fragment,
        containerId: Int,
        pictureListCallback: ((List<String>) -> Unit)?,
        option: UploaderOption = defaultOption,
        sealedUriList: ArrayList<out SealedUri>? = null,
        callback: ImageUploadCallback? = null
    ) {
        val imagePickerFragment =
            PicViewContainerFragment.newInstance(
                primaryVision = option.primaryVision,
                visionSwitchEnable = option.visionSwitchEnable,
                cameraSwitchEnable = option.cameraSwitchEnable,
                themeColor = option.themeColor,
                picViewStyle = option.picStyle,
                uploadUrl = option.uploadUrl,
                uploadName = option.uploadName,
                requestParams = option.requestParams,
                clazz = option.responseClass,
                maxCount = option.max,
                showCameraPicker = option.showWhenBind,
                onFinish = option.delegateAdditionalInfoClick,
                statusBarHeight = option.statusBarHeightPx,
                savingPath = option.customizeSavingPath,
                tag = containerId.toString(),
                initialUris = sealedUriList,
                onPermissionDenied = pictureListCallback,
                listener = callback,
                showTipText = option.showCameraTipTxt,
                optionResource = option.optionResource
            )
        val transaction = fragment.childFragmentManager.beginTransaction()
        transaction.replace(containerId, imagePickerFragment, containerId.toString())
        transaction.commit()
    }

    fun showPreviewInFragment(
        fragment: Fragment,
        containerId: Int = android.R.id.content,
        currentIndex: Int,
        uriList: ArrayList<out SealedUri>,
        offset: Int = 0
    ) {
        // This is the manager the fragment itself lives in. When the fragment is not attached it
        // is null, and the safe calls then make the whole method do nothing.
        val fragmentManager = fragment.fragmentManager
        val ft = fragmentManager?.beginTransaction()
        ft?.setCustomAnimations(
                R.anim.bottom_translate_in,
                R.anim.bottom_translate_out,
                R.anim.bottom_translate_in,
                R.anim.bottom_translate_out
        )
        // add keeps the existing content under the preview. The back-stack name below is what
        // handleBackPress recognises when the top entry belongs to the activity's manager.
        ft?.add(
                containerId,
                PictureListPreviewFragment.newInstance(currentIndex, uriList, offset),
                PictureListPreviewFragment::class.java.name
        )
        ft?.addToBackStack(PictureListPreviewFragment::class.java.name)
        ft?.commit()
    }

    /**
     * Asks for storage and camera permission first. Only when nothing is denied does it stack the
     * uploader fragment on top, under its class name. Otherwise permissionRequestFailedListener
     * receives the denied permissions and no fragment is added.
     */
    fun startImagePicker(
        appCompatActivity: AppCompatActivity,
        primaryVision: PrimaryVision,
        pictureListCallback: (List<String>) -> Unit,
        containerId: Int,
        maxNum: Int,
        minNum: Int,
        additionalMessageClickDelegate: (() -> Unit)?,
        optionResource: OptionResource?,
        themeColor: Int,
        statusBarHeightPx: Int,
        visionSwitchEnable: Boolean,
        cameraSwitchEnable: Boolean,
        savingPath: String?,
        showCameraTipTxt: String?,
        permissionRequestFailedListener: (List<String>) -> Unit
    ) {
        SFPermission.requestPermissions(
                appCompatActivity,
                listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) { rst ->
            if (rst.getDeniedPermissions().isEmpty()) {
                appCompatActivity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                                R.anim.bottom_translate_in,
                                R.anim.bottom_translate_out,
                                R.anim.bottom_translate_in,
                                R.anim.bottom_translate_out
                        )
                        .add(
                                containerId,
                                NXImageUploaderFragment.create(
                                        primaryVision,
                                        pictureListCallback,
                                        maxNum,
                                        minNum,
                                        optionResource,
                                        themeColor,
                                        additionalMessageClickDelegate,
                                        statusBarHeightPx,
                                        visionSwitchEnable,
                                        cameraSwitchEnable,
                                        savingPath,
                                        showCameraTipTxt
                                ),
                                NXImageUploaderFragment::class.java.name
                        )
                        .addToBackStack(NXImageUploaderFragment::class.java.name)
                        .commit()
            } else permissionRequestFailedListener(rst.getDeniedPermissions())
        }
    }

    fun showPreview(
        appCompatActivity: AppCompatActivity,
        containerId: Int,
        currentIndex: Int,
        uriList: ArrayList<out SealedUri>,
        offset: Int
    ) {
        // Unlike showPreviewInFragment this uses replace, so the container's current fragments are
        // removed while the preview shows and come back when the back stack is popped.
        appCompatActivity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.bottom_translate_in,
                        R.anim.bottom_translate_out,
                        R.anim.bottom_translate_in,
                        R.anim.bottom_translate_out
                )
                .replace(
                        containerId,
                        PictureListPreviewFragment.newInstance(currentIndex, uriList, offset),
                        PictureListPreviewFragment::class.java.name
                )
                .addToBackStack(PictureListPreviewFragment::class.java.name)
                .commit()
    }

    /**
     * Never returns null: an empty list means no PicViewContainerFragment carries this container's
     * tag in the activity's manager.
     */
    fun getSelectedUris(appCompatActivity: AppCompatActivity, containerId: Int): ArrayList<SealedUri> {
        (appCompatActivity.supportFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.let {
            return it.getSelectedUris()
        } ?: return arrayListOf()
    }

    /**
     * Searches the child manager used by startImagePickerInFragment; the result is empty when
     * nothing matches.
     */
    fun getSelectedUrisFromFragment(fragment: Fragment, containerId: Int): ArrayList<SealedUri> {
        (fragment.childFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.let {
            return it.getSelectedUris()
        } ?: return arrayListOf()
    }

    /**
     * Returns true only when the top back-stack entry is a preview that was popped, or an uploader
     * whose onBackPressed consumed the press. A false result, including when the tagged fragment
     * is missing, leaves default back handling to the caller.
     */
    fun handleBackPress(activity: AppCompatActivity): Boolean {
        val backstackCount = activity.supportFragmentManager.backStackEntryCount
        if (backstackCount == 0) return false
        // Only the newest entry is checked, so a preview or uploader lower in the stack is
        // ignored.
        val top = activity.supportFragmentManager.getBackStackEntryAt(backstackCount - 1)
        if (top.name == PictureListPreviewFragment::class.java.name) {
            val previewFragment =
                activity.supportFragmentManager.findFragmentByTag(PictureListPreviewFragment::class.java.name) as? PictureListPreviewFragment
                    ?: return false
            previewFragment.pop()
            return true
        } else if (top.name == NXImageUploaderFragment::class.java.name) {
            val vision =
                activity.supportFragmentManager.findFragmentByTag(NXImageUploaderFragment::class.java.name) as? NXImageUploaderFragment
                    ?: return false
            return vision.onBackPressed()
        }
        return false
    }


    /**
     * Returns null when no picker is tagged with this container id in the activity's manager, or
     * when its container is not available.
     */
    fun getPicViews(appCompatActivity: AppCompatActivity, containerId: Int): MutableList<PicView>? {
        (appCompatActivity.supportFragmentManager.findFragmentByTag(containerId.toString()) as? PicViewContainerFragment)?.let {
            return it.getPicViewContainer()?.picViewList
        } ?: return null
    }
}
